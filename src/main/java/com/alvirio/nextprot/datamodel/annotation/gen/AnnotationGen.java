/*
 * Holds the stored state of an annotation as plain fields with getter and setter pairs, for a
 * concrete subclass to extend. An annotation ties a description and vocabulary terms to a sequence
 * identifier, and to sets of feature positions, protein and resource associations, synonyms,
 * properties and relationships with other annotations. The one derived value is the annotation
 * category, worked out on each call from the name of the annotation-type term, so cvAnnotationType
 * must be set before that getter is used. Collection setters keep the Set passed in, so the caller
 * and the bean share one instance.
 */
package com.alvirio.nextprot.datamodel.annotation.gen;

import com.alvirio.nextprot.datamodel.BaseBean;
import com.alvirio.nextprot.datamodel.InternalDateInfo;
import com.alvirio.nextprot.datamodel.annotation.AnnotationProperty;
import com.alvirio.nextprot.datamodel.annotation.AnnotationProteinAssoc;
import com.alvirio.nextprot.datamodel.annotation.AnnotationRelationship;
import com.alvirio.nextprot.datamodel.annotation.AnnotationResourceAssoc;
import com.alvirio.nextprot.datamodel.annotation.AnnotationSynonym;
import com.alvirio.nextprot.datamodel.annotation.IdentifierFeaturePosition;
import com.alvirio.nextprot.datamodel.cv.CvDatasource;
import com.alvirio.nextprot.datamodel.cv.CvTerm;
import com.alvirio.nextprot.datamodel.identifier.SequenceIdentifier;
import com.alvirio.nextprot.datamodel.search.QuickSearchTopic;
import com.alvirio.nextprot.datamodel.search.Topic;
import com.alvirio.nextprot.datamodel.type.annotation.AnnotationCategory;
import com.alvirio.nextprot.datamodel.type.cv.IntegratedAnnotationType;
import com.alvirio.nextprot.datamodel.type.cv.QualityQualifier;

import java.util.Set;

import org.hibernate.search.annotations.Field;
import org.hibernate.search.annotations.Index;
import org.hibernate.search.annotations.Store;

/**
 * Abstract, so only subclasses are created; every field is protected, so subclasses can read and
 * write fields directly without going through the accessors below.
 */
public abstract class AnnotationGen extends BaseBean{
	
	protected Long id;
	protected Integer hbnVersion;
	protected String uniqueName;
	protected InternalDateInfo internalDateInfo;
	
	/**
	 * Hibernate Search indexes the description split into tokens, so single words in it can match.
	 * Store.NO keeps the text itself out of the index, so the index can find the annotation but
	 * cannot return the description.
	 */
	@Field(index=Index.TOKENIZED, store=Store.NO)
	@Topic
	protected String description;
	protected String md5;
	protected IntegratedAnnotationType integrationType;

	protected CvTerm cvAnnotationType;
	@Topic
	protected CvTerm cvTerm;
	
	protected CvDatasource datasource;
	protected QualityQualifier qualityQualifier;
	
	protected SequenceIdentifier sequenceIdentifier;
	
	/**
	 * Each IdentifierFeaturePosition holds its own annotation back-reference, and each
	 * AnnotationProteinAssoc below does the same; these setters only replace the set, so the
	 * back-references must be set separately to agree.
	 */
	protected Set<IdentifierFeaturePosition> identifierFeaturePositions;
	protected Set<AnnotationProteinAssoc> annotationProteinAssocs;
	protected Set<AnnotationResourceAssoc> annotationResourceAssocs;
	protected Set<AnnotationSynonym> annotationSynonyms;
	@Topic(topicName = QuickSearchTopic.LOCALISATION)
	protected Set<AnnotationProperty> annotationProperties;
	/**
	 * Relationships where this annotation is the subject; the next field holds those where it is
	 * the object. Each AnnotationRelationship links one subject to one object, and these setters
	 * do not touch the other annotation's set, so both ends must be filled by the caller.
	 */
	protected Set<AnnotationRelationship> subjectRelationships;
	protected Set<AnnotationRelationship> objectRelationships;

  
	public Long getId() {
		return id;
	}
	
	public void setId(Long id) {
		this.id = id;
	}

	public String getUniqueName() {
		return uniqueName;
	}
	public void setUniqueName(String uniqueName) {
		this.uniqueName = uniqueName;
	}
	

    public CvTerm getCvAnnotationType() {
		return cvAnnotationType;
	}
    
	public void setCvAnnotationType(CvTerm cvAnnotationType) {
		this.cvAnnotationType = cvAnnotationType;
	}
	
	
	public CvTerm getCvTerm() {
		return cvTerm;
	}
	public void setCvTerm(CvTerm cvTerm) {
		this.cvTerm = cvTerm;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}

	

	public String getMd5() {
		return md5;
	}
	public void setMd5(String md5) {
		this.md5 = md5;
	}


	public SequenceIdentifier getSequenceIdentifier() {
		return sequenceIdentifier;
	}

	public void setSequenceIdentifier(SequenceIdentifier sequenceIdentifier) {
		this.sequenceIdentifier = sequenceIdentifier;
	}
	
	public Integer getHbnVersion() {
		return hbnVersion;
	}
	

	/**
	 * Derives the category anew on every call by taking the name of cvAnnotationType and looking
	 * it up by label in AnnotationCategory. A null cvAnnotationType throws NullPointerException
	 * here, and replacing that term changes the result at once because no category is stored.
	 */
	public AnnotationCategory getAnnotationCategory() {
		return AnnotationCategory.getTypeByLabel(getCvAnnotationType().getCvName());
	}
	
	public void setHbnVersion(Integer hbnVersion) {
		this.hbnVersion = hbnVersion;
	}

	public Set<IdentifierFeaturePosition> getIdentifierFeaturePositions() {
		return identifierFeaturePositions;
	}

	/**
	 * Stores the given set itself; the parameter name masterFeaturePositions refers to the same
	 * identifierFeaturePositions field.
	 */
	public void setIdentifierFeaturePositions(Set<IdentifierFeaturePosition> masterFeaturePositions) {
		this.identifierFeaturePositions = masterFeaturePositions;
	}
	
	public Set<AnnotationProteinAssoc> getAnnotationProteinAssocs() {
		return annotationProteinAssocs;
	}
	public void setAnnotationProteinAssocs(
			Set<AnnotationProteinAssoc> annotationProteinAssocs) {
		this.annotationProteinAssocs = annotationProteinAssocs;
	}
	
	public Set<AnnotationResourceAssoc> getAnnotationResourceAssocs() {
		return annotationResourceAssocs;
	}
	
	public void setAnnotationResourceAssocs(
			Set<AnnotationResourceAssoc> annotationResourceAssocs) {
		this.annotationResourceAssocs = annotationResourceAssocs;
	}
	
	public Set<AnnotationSynonym> getAnnotationSynonyms() {
		return annotationSynonyms;
	}
	public void setAnnotationSynonyms(Set<AnnotationSynonym> annotationSynonyms) {
		this.annotationSynonyms = annotationSynonyms;
	}
	
	public Set<AnnotationProperty> getAnnotationProperties() {
		return annotationProperties;
	}
	public void setAnnotationProperties(
			Set<AnnotationProperty> annotationProperties) {
		this.annotationProperties = annotationProperties;
	}
	
	public Set<AnnotationRelationship> getSubjectRelationships() {
		return subjectRelationships;
	}
	
	public void setSubjectRelationships(Set<AnnotationRelationship> subjectRelationships) {
		this.subjectRelationships = subjectRelationships;
	}
	
	public Set<AnnotationRelationship> getObjectRelationships() {
		return objectRelationships;
	}
	
	public void setObjectRelationships(Set<AnnotationRelationship> objectRelationships) {
		this.objectRelationships = objectRelationships;
	}
	
	public CvDatasource getDatasource() {
		return datasource;
	}

	public void setDatasource(CvDatasource datasource) {
		this.datasource = datasource;
	}
	
	public QualityQualifier getQualityQualifier() {
		return qualityQualifier;
	}
	
	public void setQualityQualifier(QualityQualifier qualityQualifier) {
		this.qualityQualifier = qualityQualifier;
	}

	public InternalDateInfo getInternalDateInfo() {
		return internalDateInfo;
	}

	public void setInternalDateInfo(InternalDateInfo internalDateInfo) {
		this.internalDateInfo = internalDateInfo;
	}

	public IntegratedAnnotationType getIntegrationType() {
		return integrationType;
	}

	public void setIntegrationType(IntegratedAnnotationType integrationType) {
		this.integrationType = integrationType;
	}	
}
