package com.alvirio.nextprot.datamodel.cv.gen;

import com.alvirio.nextprot.datamodel.BaseBean;
import com.alvirio.nextprot.datamodel.InternalDateInfo;
import com.alvirio.nextprot.datamodel.cv.CvTerm;
import com.alvirio.nextprot.datamodel.cv.CvTermPath;
import com.alvirio.nextprot.datamodel.cv.CvTermProperty;
import com.alvirio.nextprot.datamodel.cv.CvTermRelationship;
import com.alvirio.nextprot.datamodel.cv.CvTermSynonym;
import com.alvirio.nextprot.datamodel.resource.DbXref;
import com.alvirio.nextprot.datamodel.search.QuickSearchTopic;
import com.alvirio.nextprot.datamodel.search.Topic;
import com.alvirio.nextprot.datamodel.type.cv.CvTermCategory;
import com.alvirio.nextprot.datamodel.type.cv.Status;

import java.util.Set;

import org.hibernate.search.annotations.DocumentId;

/**
 * Base state for CvTerm: a term of a controlled vocabulary (cvTermCategory), named cvName, whose
 * accession is held by dbXref. The collections start null and their setters only replace the
 * reference; the back references of the elements are set by the callers (CvTerm, BeanUtils).
 */
public abstract class CvTermGen extends BaseBean {

	/**
	 * id is the search document id.
	 */
	@DocumentId
	protected Long id;
	protected Integer hbnVersion;
	protected InternalDateInfo internalDateInfo;

	/**
	 * The name is indexed in every quick-search topic the term takes part in, both in the term's
	 * own document and where a term is embedded (e.g. the annotations of a master identifier).
	 */
	@Topic
	protected String cvName;
	protected CvTermCategory cvTermCategory;
	/**
	 * The definition is searchable in the ontology topic of the term's own document.
	 */
	@Topic(topicName = QuickSearchTopic.ONTOLOGY, indexClass = CvTerm.class)
	protected String description;
	protected Status status;

	/**
	 * The xref holding the term accession.
	 */
	protected DbXref dbXref;

	@Topic
	protected Set<CvTermSynonym> cvTermSynonyms;
	protected Set<CvTermProperty> cvTermProperties;

	/**
	 * Relationships where this term is the subject (links to its parents) or the object (links
	 * to its children).
	 */
	protected Set<CvTermRelationship> subjectRelationships;
	protected Set<CvTermRelationship> objectRelationships;

	/**
	 * Transitive closure rows where this term is the subject (paths to its ancestors) or the
	 * object (paths from its descendants).
	 */
	protected Set<CvTermPath> subjectPaths;
	protected Set<CvTermPath> objectPaths;

	protected Set<DbXref> secondaryDbXrefs;
	/**
	 * Many-to-many with DbXref.mappedCvTerms.
	 */
	protected Set<DbXref> mappedDbXrefs;
	protected Set<DbXref> externalDbXrefs;
	protected Set<DbXref> documentDbXrefs;

	@Override
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Integer getHbnVersion() {
		return hbnVersion;
	}

	public void setHbnVersion(Integer hbnVersion) {
		this.hbnVersion = hbnVersion;
	}

	public InternalDateInfo getInternalDateInfo() {
		return internalDateInfo;
	}

	public void setInternalDateInfo(InternalDateInfo internalDateInfo) {
		this.internalDateInfo = internalDateInfo;
	}

	public String getCvName() {
		return cvName;
	}

	public void setCvName(String cvName) {
		this.cvName = cvName;
	}

	public CvTermCategory getCvTermCategory() {
		return cvTermCategory;
	}

	public void setCvTermCategory(CvTermCategory cvTermCategory) {
		this.cvTermCategory = cvTermCategory;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public DbXref getDbXref() {
		return dbXref;
	}

	public void setDbXref(DbXref dbXref) {
		this.dbXref = dbXref;
	}

	public Set<CvTermSynonym> getCvTermSynonyms() {
		return cvTermSynonyms;
	}

	public void setCvTermSynonyms(Set<CvTermSynonym> cvTermSynonyms) {
		this.cvTermSynonyms = cvTermSynonyms;
	}

	public Set<CvTermProperty> getCvTermProperties() {
		return cvTermProperties;
	}

	public void setCvTermProperties(Set<CvTermProperty> cvTermProperties) {
		this.cvTermProperties = cvTermProperties;
	}

	public Set<CvTermRelationship> getSubjectRelationships() {
		return subjectRelationships;
	}

	public void setSubjectRelationships(Set<CvTermRelationship> subjectRelationships) {
		this.subjectRelationships = subjectRelationships;
	}

	public Set<CvTermRelationship> getObjectRelationships() {
		return objectRelationships;
	}

	public void setObjectRelationships(Set<CvTermRelationship> objectRelationships) {
		this.objectRelationships = objectRelationships;
	}

	public Set<CvTermPath> getSubjectPaths() {
		return subjectPaths;
	}

	public void setSubjectPaths(Set<CvTermPath> subjectPaths) {
		this.subjectPaths = subjectPaths;
	}

	public Set<CvTermPath> getObjectPaths() {
		return objectPaths;
	}

	public void setObjectPaths(Set<CvTermPath> objectPaths) {
		this.objectPaths = objectPaths;
	}

	public Set<DbXref> getSecondaryDbXrefs() {
		return secondaryDbXrefs;
	}

	public void setSecondaryDbXrefs(Set<DbXref> secondaryDbXrefs) {
		this.secondaryDbXrefs = secondaryDbXrefs;
	}

	public Set<DbXref> getMappedDbXrefs() {
		return mappedDbXrefs;
	}

	public void setMappedDbXrefs(Set<DbXref> mappedDbXrefs) {
		this.mappedDbXrefs = mappedDbXrefs;
	}

	public Set<DbXref> getExternalDbXrefs() {
		return externalDbXrefs;
	}

	public void setExternalDbXrefs(Set<DbXref> externalDbXrefs) {
		this.externalDbXrefs = externalDbXrefs;
	}

	public Set<DbXref> getDocumentDbXrefs() {
		return documentDbXrefs;
	}

	public void setDocumentDbXrefs(Set<DbXref> documentDbXrefs) {
		this.documentDbXrefs = documentDbXrefs;
	}
}
