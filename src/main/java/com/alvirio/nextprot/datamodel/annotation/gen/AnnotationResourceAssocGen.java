/*
 * Ties one annotation to one resource as a piece of evidence and describes that support: qualifier
 * and association type, an evidence code term, the data source that assigned it, a quality
 * qualifier, an experimental context and a negative-evidence flag. Further detail sits in a set of
 * AnnotationResourceAssocProperty objects, each pointing back here through its own field. Every
 * accessor reads or writes its field directly, with no checks or defaults.
 */
package com.alvirio.nextprot.datamodel.annotation.gen;

import com.alvirio.nextprot.datamodel.BaseBean;
import com.alvirio.nextprot.datamodel.annotation.Annotation;
import com.alvirio.nextprot.datamodel.annotation.AnnotationResourceAssocProperty;
import com.alvirio.nextprot.datamodel.cv.CvDatasource;
import com.alvirio.nextprot.datamodel.cv.CvTerm;
import com.alvirio.nextprot.datamodel.resource.ExperimentalContext;
import com.alvirio.nextprot.datamodel.resource.Resource;
import com.alvirio.nextprot.datamodel.type.cv.QualifierType;
import com.alvirio.nextprot.datamodel.type.cv.QualityQualifier;
import com.alvirio.nextprot.datamodel.type.cv.ResourceAssocType;

import java.util.Set;

/**
 * @see com.alvirio.nextprot.datamodel.annotation.AnnotationResourceAssoc
 */
public abstract class AnnotationResourceAssocGen extends BaseBean {

	/**
	 * Back-reference for this object's entry in the annotation's annotationResourceAssocs set;
	 * setAnnotation does not add it to that set.
	 */
	protected Annotation annotation;
	protected Long id;
	protected Resource resource;
	protected QualifierType qualifierType;
	protected Set<AnnotationResourceAssocProperty> annotationResourceAssocProperties;
	/**
	 * A Boolean object rather than a boolean, so it may be null as well as true or false; unboxing
	 * an unset value, as in if (getIsNegativeEvidence()), throws NullPointerException.
	 */
	protected Boolean isNegativeEvidence;
	protected ResourceAssocType type;
	/**
	 * Same CvDatasource type that the annotation itself uses for its datasource, but kept per
	 * association, so the source that assigned this evidence can differ from the annotation's.
	 */
	protected CvDatasource assignedBy;
	protected QualityQualifier qualityQualifier;
	protected ExperimentalContext experimentalContext;
	protected CvTerm evidenceCode;
	protected Integer hbnVersion;

   public Long getId() {
	   return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Annotation getAnnotation() {
		return annotation;
	}
	public void setAnnotation(Annotation annotation) {
		this.annotation = annotation;
	}
	public Resource getResource() {
		return resource;
	}
	public void setResource(Resource resource) {
		this.resource = resource;
	}

  public QualifierType getQualifierType() {
		return qualifierType;
	}
	public void setQualifierType(QualifierType qualifierType) {
		this.qualifierType = qualifierType;
	}
	public Integer getHbnVersion() {
		return hbnVersion;
	}
	public void setHbnVersion(Integer version) {
		this.hbnVersion = version;
	}
	
	public Set<AnnotationResourceAssocProperty> getAnnotationResourceAssocProperties() {
		return annotationResourceAssocProperties;
	}
	public void setAnnotationResourceAssocProperties(
			Set<AnnotationResourceAssocProperty> annotationResourceAssocProperties) {
		this.annotationResourceAssocProperties = annotationResourceAssocProperties;
	}
	
	public Boolean getIsNegativeEvidence() {
		return isNegativeEvidence;
	}
	public void setIsNegativeEvidence(Boolean isNegativeEvidence) {
		this.isNegativeEvidence = isNegativeEvidence;
	}
	public ResourceAssocType getType() {
		return type;
	}
	public void setType(ResourceAssocType type) {
		this.type = type;
	}
	public CvDatasource getAssignedBy() {
		return assignedBy;
	}
	public void setAssignedBy(CvDatasource assignedBy) {
		this.assignedBy = assignedBy;
	}
	
	public QualityQualifier getQualityQualifier() {
		return qualityQualifier;
	}
	
	public void setQualityQualifier(QualityQualifier qualityQualifier) {
		this.qualityQualifier = qualityQualifier;
	}
	
	public ExperimentalContext getExperimentalContext() {
		return experimentalContext;
	}
	public void setExperimentalContext(ExperimentalContext experimentalContext) {
		this.experimentalContext = experimentalContext;
	}

	public CvTerm getEvidenceCode() {
		return evidenceCode;
	}
	
	public void setEvidenceCode(CvTerm evidenceCode) {
		this.evidenceCode = evidenceCode;
	}
}
