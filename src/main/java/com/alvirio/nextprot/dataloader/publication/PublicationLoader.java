/*
 * Writes publications into the database through the base loader's hooks. It finds an existing
 * publication by cross-reference or by type and checksum, and sets defaults and checksums on
 * insert and update. It then makes the stored publication's cross-references, cited and mapped
 * cross-references, authors, journal and properties match the incoming wrapper. Each collection is
 * synced the same way: entries found only in the database are removed, and entries found only in
 * the input are added.
 */
package com.alvirio.nextprot.dataloader.publication;

import com.alvirio.nextprot.dao.cv.CvJournalDAO;
import com.alvirio.nextprot.dao.resource.PublicationDAO;
import com.alvirio.nextprot.dataloader.AbstractDBLoader;
import com.alvirio.nextprot.dataloader.CollectionComparator;
import com.alvirio.nextprot.datamodel.cv.CvDatasource;
import com.alvirio.nextprot.datamodel.cv.CvJournal;
import com.alvirio.nextprot.datamodel.resource.DbXref;
import com.alvirio.nextprot.datamodel.resource.Pubauthor;
import com.alvirio.nextprot.datamodel.resource.Publication;
import com.alvirio.nextprot.datamodel.resource.ResourceProperty;
import com.alvirio.nextprot.datamodel.type.cv.PublicationType;
import com.alvirio.nextprot.exception.LoaderException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataRetrievalFailureException;
import org.springframework.stereotype.Service;

@Service("publicationLoader")
public class PublicationLoader extends
AbstractDBLoader<Publication, PublicationWrapper> {

	/**
	 * Name of the property that holds the journal abbreviation when no vocabulary journal matches
	 * it.
	 */
	private static final String JOURNAL_PROPERTY_NAME = "journal";

	@Autowired
	private PublicationDAO publicationDAO;

	@Autowired
	private CvJournalDAO cvJournalDAO;

	/**
	 * md5 is recomputed by this class on insert and update, and is handed to the base loader as an
	 * extra property to ignore.
	 */
	protected List<String> additionalPropertiesToIgnore = Arrays.asList(
			"md5");

	@Override
	protected Class<Publication> getLoadedClass() {
		return Publication.class;
	}

	/**
	 * Resolves the wrapper's datasource name to its stored entry and gives each author without an
	 * editor flag the value false. It computes the cross-reference checksum from the resolved
	 * xrefs before the publication checksum; each xref map key is a database name and its value an
	 * accession.
	 */
	@Override
	protected void setDefaultValuesUponInsert(PublicationWrapper wrapper) {

		CvDatasource datasource = this.getCvDatasourceFromDb(wrapper
				.getDatasource());
		for (Pubauthor auth : wrapper.getWrappedBean().getPubauthors()) {
			this.setDefaultValue(auth);
		}

		Publication publi = wrapper.getWrappedBean();
		publi.setDatasource(datasource);

		Set<DbXref> dbXrefs = new HashSet<DbXref>();
		for (Map.Entry<String, String> e : wrapper.getXrefs().entrySet()) {
			DbXref xref = this.getDbXrefFromDb(e.getValue(), e.getKey());
			dbXrefs.add(xref);
		}

		publi.computeDbXrefMd5(dbXrefs);
		publi.computeMd5();
	}


	@Override
	protected void setDefaultValuesUponUpdate(Publication dbPubli,
			PublicationWrapper wrapper) {
		// The stored publication's checksum is recomputed from its current fields.
		dbPubli.computeMd5();
	}

	/**
	 * A publication that is not an online one and carries xrefs is matched only by xref: the first
	 * xref found in the database wins, and if none is found the result is null with no checksum
	 * lookup. Online publications, and those without xrefs, are matched by type and by a checksum
	 * computed here first.
	 */
	@Override
	protected Publication getBeanFromDb(PublicationWrapper wrapper) {

		if (!wrapper.getWrappedBean().getPublicationType()
				.equals(PublicationType.ONLINE_PUBLICATION)) {
			if ((wrapper.getXrefs() != null) && !wrapper.getXrefs().isEmpty()) {
				for (Map.Entry<String, String> e : wrapper.getXrefs().entrySet()) {

					Publication publication = this.getPublicationFromDbByXref(
							e.getValue(), e.getKey(), wrapper.getDatasource());
					if (publication != null) {
						return publication;
					}
				}
				return null;
			}
		}

		wrapper.getWrappedBean().computeMd5();
		return this.getPublicationFromDbByTypeAndMd5(wrapper);
	}

	/**
	 * Returns null when the DAO signals no row with DataRetrievalFailureException, and throws
	 * LoaderException when the match belongs to a datasource with a different name.
	 */
	protected Publication getPublicationFromDbByXref(String accession,
			String cvDatabaseName, String datasource) {
		try {
			Publication publication = this.publicationDAO.findByDbXref(
					accession, cvDatabaseName);
			if (!publication.getDatasource().getCvName().equals(datasource)) {
				throw new LoaderException(
						"publication already in db from another datasource. "
								+ publication.toString());
			}
			return publication;
		} catch (DataRetrievalFailureException exc) {
			return null;
		}
	}

	protected Publication getPublicationFromDbByTypeAndMd5(
			PublicationWrapper wrapper) {
		try {
			Publication publi = wrapper.getWrappedBean();

			Publication dbPubli = this.publicationDAO.findByTypeAndMd5(
					publi.getPublicationType(), publi.getMd5());

			return dbPubli;
		} catch (DataRetrievalFailureException e) {
			return null;
		}
	}

	@Override
	protected String getCvDatabaseName() {
		return null;
	}

	/**
	 * processCvJournal runs before processProperties. When no vocabulary journal matches, the
	 * journal property it adds or updates exists only in the database set, and processProperties
	 * keeps it because the journal entry is null.
	 */
	@Override
	protected void processAssociations(Publication dbBean,
			PublicationWrapper wrapper) {

		this.processDbXref(dbBean, wrapper.buildDbXrefs());
		this.processCitedDbXref(dbBean, wrapper.getCitedDbXrefs());
		this.processMappedDbXref(dbBean, wrapper.getMappedDbXrefs());
		this.processAuthors(dbBean, wrapper.getWrappedBean().getPubauthors());
		this.processCvJournal(dbBean, wrapper.getJournalISOAbbreviation(),
				wrapper.getWrappedBean());
		this.processProperties(dbBean, wrapper.getWrappedBean()
				.getResourceProperties());
	}

	/**
	 * Compares the stored xrefs with the ones built from the wrapper; input-only xrefs are swapped
	 * for their database copies before being added.
	 */
	private void processDbXref(Publication dbBean, Set<DbXref> xrefs) {
		CollectionComparator<DbXref> comparator = new CollectionComparator<DbXref>(
				dbBean.getDbXrefs(), xrefs);

		for (DbXref xref : comparator.getOnlyInFirstCollection()) {
			dbBean.removeDbXref(xref);
		}

		for (DbXref xref : comparator.getOnlyInSecondCollection()) {
			DbXref dbXref = this.getDbXrefFromDb(xref);
			dbBean.addDbXref(dbXref);
		}
		this.updateDbAction(comparator);
	}

	private void processCitedDbXref(Publication dbBean, Set<DbXref> xrefs) {

		// Null or empty input leaves the stored cited xrefs untouched instead of clearing them.
		if (xrefs == null || xrefs.size() == 0) {
			return;
		}

		// Xrefs are resolved to database copies before comparing, so both the comparison and the
		// added objects use stored instances.
		Set<DbXref> dbXrefs = new HashSet<DbXref>();

		for (DbXref xref : xrefs) {
			dbXrefs.add(this.getDbXrefFromDb(xref));
		}

		CollectionComparator<DbXref> comparator = new CollectionComparator<DbXref>(
				dbBean.getCitedDbXrefs(), dbXrefs);

		for (DbXref xref : comparator.getOnlyInFirstCollection()) {
			dbBean.removeCitedDbXref(xref);
		}

		for (DbXref xref : comparator.getOnlyInSecondCollection()) {
			dbBean.addCitedDbXref(xref);
		}
		this.updateDbAction(comparator);
	}

	private void processMappedDbXref(Publication dbBean, Set<DbXref> xrefs) {

		// Same rule as for cited xrefs: null or empty input keeps the stored mapped xrefs.
		if (xrefs == null || xrefs.size() == 0) {
			return;
		}

		Set<DbXref> dbXrefs = new HashSet<DbXref>();

		for (DbXref xref : xrefs) {
			dbXrefs.add(this.getDbXrefFromDb(xref));
		}

		CollectionComparator<DbXref> comparator = new CollectionComparator<DbXref>(
				dbBean.getMappedDbXrefs(), dbXrefs);

		for (DbXref xref : comparator.getOnlyInFirstCollection()) {
			dbBean.removeMappedDbXref(xref);
		}

		for (DbXref xref : comparator.getOnlyInSecondCollection()) {
			dbBean.addMappedDbXref(xref);
		}

		this.updateDbAction(comparator);
	}

	private void processAuthors(Publication dbBean, Set<Pubauthor> authors) {
		CollectionComparator<Pubauthor> comparator = new CollectionComparator<Pubauthor>(
				dbBean.getPubauthors(), authors);

		for (Pubauthor auth : comparator.getOnlyInFirstCollection()) {
			dbBean.removeAuthor(auth);
		}

		// New authors get the editor default before they are attached.
		for (Pubauthor auth : comparator.getOnlyInSecondCollection()) {
			this.setDefaultValue(auth);
			dbBean.addAuthor(auth);
		}
		this.updateDbAction(comparator);
	}

	private void processProperties(Publication dbBean,
			Set<ResourceProperty> properties) {
		CollectionComparator<ResourceProperty> comparator = new CollectionComparator<ResourceProperty>(
				dbBean.getResourceProperties(), properties);

		for (ResourceProperty property : comparator.getOnlyInFirstCollection()) {
			// A stored journal property missing from the input is kept while the publication has
			// no vocabulary journal, for example when the abbreviation matched nothing; every
			// other stored-only property is removed.
			if (dbBean.getCvJournal() == null
					&& property.getPropertyName().equals(
							PublicationLoader.JOURNAL_PROPERTY_NAME)) {
				// keep this property
			} else {
				dbBean.removeProperty(property);
			}
		}

		for (ResourceProperty property : comparator
				.getOnlyInSecondCollection()) {
			dbBean.addProperty(property);
		}
		this.updateDbAction(comparator);
	}

	/**
	 * A null or empty abbreviation changes nothing. A matched vocabulary journal is set on the
	 * stored publication; otherwise the abbreviation is written to the existing journal property,
	 * or to a new one.
	 */
	public void processCvJournal(Publication dbBean, String journalAbbrev,
			Publication bean) {

		if (journalAbbrev == null || journalAbbrev.length() == 0) {
			return;
		}

		CvJournal cvJournal = this.getCvJournalFromDb(journalAbbrev);

		if (cvJournal != null) {
			dbBean.setCvJournal(cvJournal);
		} else {
			ResourceProperty journalProp = dbBean.retrievePropertyByName(
					PublicationLoader.JOURNAL_PROPERTY_NAME);
			if (journalProp != null) {
				journalProp.setPropertyValue(journalAbbrev);
			} else {
				dbBean.addProperty(new ResourceProperty(
						PublicationLoader.JOURNAL_PROPERTY_NAME,
						journalAbbrev));
			}
		}
	}

	private void setDefaultValue(Pubauthor author) {
		if (author.getIsEditor() == null) {
			author.setIsEditor(false);
		}
	}

	/**
	 * Tries the value as ISO abbreviation, then MED abbreviation, then ISSN, then ESSN, and
	 * returns the first lookup that does not throw DataRetrievalFailureException; returns null
	 * when all four throw.
	 */
	private CvJournal getCvJournalFromDb(String abbrev) {
		try {
			return this.cvJournalDAO.findByIsoAbbrev(abbrev);
		} catch (DataRetrievalFailureException e1) {
			try {
				return this.cvJournalDAO.findByMedAbbrev(abbrev);
			} catch (DataRetrievalFailureException e2) {
				try {
					return this.cvJournalDAO.findByISSN(abbrev);
				} catch (DataRetrievalFailureException e3) {
					try {
						return this.cvJournalDAO.findByESSN(abbrev);
					} catch (DataRetrievalFailureException e4) {
						return null;
					}
				}
			}
		}
	}

	@Override
	protected List<String> getAdditionalPropertiesToIgnore() {
		return this.additionalPropertiesToIgnore;
	}

}
