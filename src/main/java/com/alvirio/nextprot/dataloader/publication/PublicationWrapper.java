/*
 * Carries one publication read from XML together with the data the loader needs alongside it: the
 * datasource name, the journal abbreviation, cross-references keyed by database name, and optional
 * cited and mapped cross-reference sets. The loader resolves these against the database and syncs
 * them onto the stored publication.
 */
package com.alvirio.nextprot.dataloader.publication;

import com.alvirio.nextprot.dataloader.Wrapper;
import com.alvirio.nextprot.datamodel.cv.CvDatabase;
import com.alvirio.nextprot.datamodel.identifier.IdentifierResourceAssocProperty;
import com.alvirio.nextprot.datamodel.resource.DbXref;
import com.alvirio.nextprot.datamodel.resource.Publication;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PublicationWrapper implements Wrapper<Publication> {

	private String datasource;
	private String journalISOAbbreviation;
	List<IdentifierResourceAssocProperty> identifierAssocProperties;
	/**
	 * Maps database name to accession, so a wrapper holds at most one accession per database; the
	 * map is created here and is never null.
	 */
	private final Map<String, String> xrefs = new HashMap<String, String>();

	private Set<DbXref> citedDbXrefs;
	private Set<DbXref> mappedDbXrefs;

	private Publication wrappedBean;

	@Override
	public String getBeanId() {
		// Falls back to the title while the publication has no id.
		if (this.getWrappedBean().getId() != null) {
			return this.getWrappedBean().getId().toString();
		} else {
			return this.getWrappedBean().getTitle();
		}
	}

	@Override
	public Publication getWrappedBean() {
		return this.wrappedBean;
	}

	@Override
	public void setWrappedBean(Publication bean) {
		this.wrappedBean = bean;
	}

	public String getJournalISOAbbreviation() {
		return this.journalISOAbbreviation;
	}

	public void setJournalISOAbbreviation(String journalISOAbbreviation) {
		this.journalISOAbbreviation = journalISOAbbreviation;
	}

	public Map<String, String> getXrefs() {
		return this.xrefs;
	}

	/**
	 * Builds a fresh set of new xrefs, one per map entry, each with its database built from the
	 * entry's key.
	 */
	public Set<DbXref> buildDbXrefs() {
		Set<DbXref> xrefs = new HashSet<DbXref>();
		for (Map.Entry<String, String> e : this.getXrefs().entrySet()) {
			DbXref xref = new DbXref(e.getValue(), new CvDatabase(e.getKey()));
			xrefs.add(xref);
		}
		return xrefs;
	}

	public String getDatasource() {
		return this.datasource;
	}

	public void setDatasource(String datasource) {
		this.datasource = datasource;
	}

	public List<IdentifierResourceAssocProperty> getIdentifierAssocProperties() {
		return this.identifierAssocProperties;
	}

	public void setIdentifierAssocProperties(
			List<IdentifierResourceAssocProperty> identifierAssocProperties) {
		this.identifierAssocProperties = identifierAssocProperties;
	}

	/**
	 * The set is created on the first add; until an add or set call, getCitedDbXrefs returns null,
	 * which the loader treats as nothing to sync.
	 */
	public void addCitedDbXref(DbXref xref) {
		if (this.citedDbXrefs == null) {
			this.citedDbXrefs = new HashSet<DbXref>();
		}
		this.citedDbXrefs.add(xref);
	}

	/**
	 * Same lazy creation as for the cited set.
	 */
	public void addMappedDbXref(DbXref xref) {
		if (this.mappedDbXrefs == null) {
			this.mappedDbXrefs = new HashSet<DbXref>();
		}
		this.mappedDbXrefs.add(xref);
	}

	public Set<DbXref> getCitedDbXrefs() {
		return this.citedDbXrefs;
	}

	public void setCitedDbXrefs(Set<DbXref> citedXrefs) {
		this.citedDbXrefs = citedXrefs;
	}

	public Set<DbXref> getMappedDbXrefs() {
		return this.mappedDbXrefs;
	}

	public void setMappedDbXrefs(Set<DbXref> mappedDbXrefs) {
		this.mappedDbXrefs = mappedDbXrefs;
	}

}
