/*
 * Holds the publication-specific state on top of Resource as plain fields with pass-through
 * accessors, and carries the Hibernate Search markings that decide how a publication is indexed.
 * Title, abstract text and authors are marked for the PUBLICATION quick-search topic, and the
 * cross-reference set for the XREF topic. The date and first page are indexed untokenized, and the
 * journal is indexed as an embedded object. No accessor checks or converts anything: setters store
 * the given reference and getters hand it back, so a set taken from a getter is the bean's own
 * set.
 */
package com.alvirio.nextprot.datamodel.resource.gen;

import com.alvirio.nextprot.datamodel.cv.CvDatasource;
import com.alvirio.nextprot.datamodel.cv.CvJournal;
import com.alvirio.nextprot.datamodel.resource.DbXref;
import com.alvirio.nextprot.datamodel.resource.Pubauthor;
import com.alvirio.nextprot.datamodel.resource.Resource;
import com.alvirio.nextprot.datamodel.search.QuickSearchTopic;
import com.alvirio.nextprot.datamodel.search.Topic;
import com.alvirio.nextprot.datamodel.type.cv.DatePrecision;
import com.alvirio.nextprot.datamodel.type.cv.PublicationType;

import java.util.Date;
import java.util.Set;

import org.hibernate.search.annotations.Field;
import org.hibernate.search.annotations.Index;
import org.hibernate.search.annotations.IndexedEmbedded;

/**
 * Base state of Publication (table publications, keyed by resource_id). md5 is computed by
 * Publication.computeMd5. dbXrefs is kept in step with each DbXref's "publications" by
 * Publication.addDbXref / removeDbXref; mappedDbXrefs and citedDbXrefs are one-sided.
 * <p>
 * publicationDate, firstPage and the journal name are the sort fields named by Publication's
 * SearchSort; title, abstract and authors feed the "publication" topic, the xrefs the "xref" topic.
 */
public abstract class PublicationGen extends Resource {

	/**
	 * Like textDate, datePrecision, md5 and datasource, this field carries no search annotation,
	 * so it is not indexed through this class.
	 */
	protected PublicationType publicationType;

	@Topic(topicName = QuickSearchTopic.PUBLICATION)
	protected String title;

	@Topic(topicName = QuickSearchTopic.PUBLICATION)
	protected String abstractText;

	/**
	 * The date as given by the source, e.g. "unknown" for online publications.
	 */
	protected String textDate;

	/**
	 * UN_TOKENIZED indexes the bridged date without an analyzer, as a single term, so it can be
	 * matched or sorted on exactly rather than split into words.
	 */
	@Field(index = Index.UN_TOKENIZED)
	protected Date publicationDate;

	protected DatePrecision datePrecision;

	/**
	 * The page is held as text and indexed as one untokenized term, so sorting on it compares
	 * strings: "10" comes before "9".
	 */
	@Field(index = Index.UN_TOKENIZED)
	protected String firstPage;

	protected String md5;

	/**
	 * The journal's own indexed fields are added to this publication's document under names
	 * starting with "journal.", which is how the journal name can serve as a sort field here.
	 */
	@IndexedEmbedded(prefix = "journal.")
	protected CvJournal cvJournal;

	protected CvDatasource datasource;

	@Topic(topicName = QuickSearchTopic.PUBLICATION)
	protected Set<Pubauthor> pubauthors;

	@Topic(topicName = QuickSearchTopic.XREF)
	protected Set<DbXref> dbXrefs;

	/**
	 * Neither of these two sets has a topic annotation, so unlike dbXrefs they add nothing to the
	 * xref topic.
	 */
	protected Set<DbXref> mappedDbXrefs;
	protected Set<DbXref> citedDbXrefs;

	public PublicationType getPublicationType() {
		return publicationType;
	}

	public void setPublicationType(PublicationType publicationType) {
		this.publicationType = publicationType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAbstractText() {
		return abstractText;
	}

	public void setAbstractText(String abstractText) {
		this.abstractText = abstractText;
	}

	public String getTextDate() {
		return textDate;
	}

	public void setTextDate(String textDate) {
		this.textDate = textDate;
	}

	public Date getPublicationDate() {
		return publicationDate;
	}

	public void setPublicationDate(Date publicationDate) {
		this.publicationDate = publicationDate;
	}

	public DatePrecision getDatePrecision() {
		return datePrecision;
	}

	public void setDatePrecision(DatePrecision datePrecision) {
		this.datePrecision = datePrecision;
	}

	public String getFirstPage() {
		return firstPage;
	}

	public void setFirstPage(String firstPage) {
		this.firstPage = firstPage;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public CvJournal getCvJournal() {
		return cvJournal;
	}

	public void setCvJournal(CvJournal cvJournal) {
		this.cvJournal = cvJournal;
	}

	public CvDatasource getDatasource() {
		return datasource;
	}

	public void setDatasource(CvDatasource datasource) {
		this.datasource = datasource;
	}

	public Set<Pubauthor> getPubauthors() {
		return pubauthors;
	}

	public void setPubauthors(Set<Pubauthor> pubauthors) {
		this.pubauthors = pubauthors;
	}

	public Set<DbXref> getDbXrefs() {
		return dbXrefs;
	}

	/**
	 * Replaces the set reference only; the xrefs' own publication sets are not touched here, so a
	 * caller using this directly must keep both sides consistent.
	 */
	public void setDbXrefs(Set<DbXref> dbXrefs) {
		this.dbXrefs = dbXrefs;
	}

	public Set<DbXref> getMappedDbXrefs() {
		return mappedDbXrefs;
	}

	public void setMappedDbXrefs(Set<DbXref> mappedDbXrefs) {
		this.mappedDbXrefs = mappedDbXrefs;
	}

	public Set<DbXref> getCitedDbXrefs() {
		return citedDbXrefs;
	}

	public void setCitedDbXrefs(Set<DbXref> citedDbXrefs) {
		this.citedDbXrefs = citedDbXrefs;
	}
}
