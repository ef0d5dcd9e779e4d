/*
 * Records a typed, directed link from a subject annotation to an object annotation, with the data
 * source that asserted it. The subject lists the link in its subjectRelationships and the object
 * in its objectRelationships; nothing in this class adds to those sets.
 */
package com.alvirio.nextprot.datamodel.annotation.gen;

import com.alvirio.nextprot.datamodel.BaseBean;
import com.alvirio.nextprot.datamodel.annotation.Annotation;
import com.alvirio.nextprot.datamodel.cv.CvDatasource;
import com.alvirio.nextprot.datamodel.type.cv.CvTermRelationshipType;

public abstract class AnnotationRelationshipGen extends BaseBean {

	/**
	 * Fields are private, unlike most of the sibling beans, so subclasses reach them only through
	 * the accessors.
	 */
	private Long id;
	private CvTermRelationshipType cvTermRelationshipType;
	private CvDatasource datasource;
	private Annotation subject;
	private Annotation object;
	private Integer hbnVersion;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public CvTermRelationshipType getCvTermRelationshipType() {
		return cvTermRelationshipType;
	}

	public void setCvTermRelationshipType(CvTermRelationshipType relationshipType){
		this.cvTermRelationshipType = relationshipType;
	}
	
	public Annotation getSubject() {
		return subject;
	}
	
	public void setSubject(Annotation subject) {
		this.subject = subject;
	}
	public Annotation getObject() {
		return object;
	}
	public void setObject(Annotation object) {
		this.object = object;
	}
	
	public Integer getHbnVersion() {
		return hbnVersion;
	}
	
	public void setHbnVersion(Integer hbnVersion) {
		this.hbnVersion = hbnVersion;
	}
	
	public CvDatasource getDatasource() {
		return datasource;
	}

	public void setDatasource(CvDatasource datasource) {
		this.datasource = datasource;
	}

}
