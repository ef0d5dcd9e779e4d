package com.alvirio.nextprot.datamodel.resource;

import com.alvirio.nextprot.datamodel.cv.CvDatabase;
import com.alvirio.nextprot.datamodel.cv.CvTerm;
import com.alvirio.nextprot.datamodel.interaction.Interaction;
import com.alvirio.nextprot.datamodel.partnership.PartnershipPartnerAssoc;
import com.alvirio.nextprot.datamodel.search.Topic;
import com.alvirio.nextprot.datamodel.type.cv.ResourceType;
import com.alvirio.nextprot.datamodel.util.BeanUtils;
import com.alvirio.nextprot.datamodel.util.ProxyHelper;
import com.alvirio.nextprot.datamodel.visitor.ResourceVisitor;

import java.util.Date;
import java.util.Set;

import org.hibernate.search.annotations.Field;
import org.hibernate.search.annotations.Index;

/**
 * A cross-reference: an accession in a CV database (table db_xrefs, keyed by resource_id).
 * <p>
 * Identity is the accession, compared ignoring case as the DAO look-ups do, and the database. The
 * sets are inverse sides: cvTerms of CvTerm.dbXref, mappedCvTerms of CvTerm.mappedDbXrefs,
 * publications of Publication.dbXrefs, interactions of Interaction.dbXrefParticipants and
 * partnershipPartnerAssocs of PartnershipPartnerAssoc.dbXref. documents holds the metadata
 * documents (DOCUMENT publications) of the xref.
 */
public class DbXref extends Resource {

	private static final long serialVersionUID = 3287461026853171295L;

	/**
	 * Indexed with the xref (e.g. embedded in a sequence identifier) and taken by any quick-search
	 * topic that embeds the xref.
	 */
	@Field(index = Index.UN_TOKENIZED)
	@Topic
	protected String accession;
	protected CvDatabase cvDatabase;
	protected String version;
	protected Date createDate;
	/**
	 * Written with the current time on every save by the loaders.
	 */
	protected Date updateDate;

	protected Set<CvTerm> cvTerms;
	protected Set<CvTerm> mappedCvTerms;
	protected Set<Publication> publications;
	protected Set<Publication> documents;
	protected Set<Interaction> interactions;
	protected Set<PartnershipPartnerAssoc> partnershipPartnerAssocs;

	/**
	 * Every other constructor runs this one first, so a DbXref always starts with resource type
	 * DATABASE.
	 */
	public DbXref() {
		setResourceType(ResourceType.DATABASE);
	}

	public DbXref(Long id) {
		this();
		this.id = id;
	}

	public DbXref(String accession, CvDatabase cvDatabase) {
		this();
		this.accession = accession;
		this.cvDatabase = cvDatabase;
	}

	@Override
	public void accept(ResourceVisitor visitor) {
		visitor.visit(this);
	}

	/**
	 * The CV term whose xref this is: the first of cvTerms, null when there is none.
	 */
	public CvTerm getCvTerm() {
		if (cvTerms == null || cvTerms.isEmpty()) return null;
		return cvTerms.iterator().next();
	}

	/**
	 * The publication this xref identifies (e.g. the document of a datasource): the first of
	 * publications, null when there is none.
	 */
	public Publication getPublication() {
		if (publications == null || publications.isEmpty()) return null;
		return publications.iterator().next();
	}

	public boolean addDocument(Publication document) {
		return BeanUtils.addToSet(this, "documents", document);
	}

	/**
	 * The metadata document of the xref: the first of documents, null when there is none.
	 */
	@Override
	public Publication getMetadata() {
		if (documents == null || documents.isEmpty()) return null;
		return documents.iterator().next();
	}

	/**
	 * The metadata document of the xref that is identified by the given accession (the value of a
	 * "Metadata" property, the accession of the document's own xref); an xref may carry several
	 * documents. Null when none matches.
	 */
	public Publication getMetadata(String documentAccession) {
		if (documents == null) return null;
		for (Publication document : documents) {
			if (document.getDbXrefs() == null) continue;
			for (DbXref xref : document.getDbXrefs()) {
				if (xref.getAccession().equalsIgnoreCase(documentAccession)) return document;
			}
		}
		return null;
	}

	public String getAccession() {
		return accession;
	}

	public void setAccession(String accession) {
		this.accession = accession;
	}

	public CvDatabase getCvDatabase() {
		return cvDatabase;
	}

	public void setCvDatabase(CvDatabase cvDatabase) {
		this.cvDatabase = cvDatabase;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	public Set<CvTerm> getCvTerms() {
		return cvTerms;
	}

	public void setCvTerms(Set<CvTerm> cvTerms) {
		this.cvTerms = cvTerms;
	}

	public Set<CvTerm> getMappedCvTerms() {
		return mappedCvTerms;
	}

	public void setMappedCvTerms(Set<CvTerm> mappedCvTerms) {
		this.mappedCvTerms = mappedCvTerms;
	}

	public Set<Publication> getPublications() {
		return publications;
	}

	public void setPublications(Set<Publication> publications) {
		this.publications = publications;
	}

	public Set<Publication> getDocuments() {
		return documents;
	}

	public void setDocuments(Set<Publication> documents) {
		this.documents = documents;
	}

	public Set<Interaction> getInteractions() {
		return interactions;
	}

	public void setInteractions(Set<Interaction> interactions) {
		this.interactions = interactions;
	}

	public Set<PartnershipPartnerAssoc> getPartnershipPartnerAssocs() {
		return partnershipPartnerAssocs;
	}

	public void setPartnershipPartnerAssocs(Set<PartnershipPartnerAssoc> partnershipPartnerAssocs) {
		this.partnershipPartnerAssocs = partnershipPartnerAssocs;
	}

	/**
	 * The parent equality (resource type) must hold first; then the accession, ignoring case, and
	 * the database decide. Accession and database must be set.
	 */
	@Override
	public boolean equals(Object o) {
		if (!super.equals(o)) return false;

		DbXref xref = (DbXref) ProxyHelper.getObjectImplementation(o);
		if (!this.getAccession().equalsIgnoreCase(xref.getAccession())) return false;
		if (!this.getCvDatabase().equals(xref.getCvDatabase())) return false;
		return true;
	}

	/**
	 * Hashes the lower-cased accession, as equals ignores its case.
	 */
	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 37 * result + this.getAccession().toLowerCase().hashCode();
		result = 37 * result + this.getCvDatabase().hashCode();
		return result;
	}
}
