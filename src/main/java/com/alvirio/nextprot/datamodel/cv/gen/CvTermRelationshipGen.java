package com.alvirio.nextprot.datamodel.cv.gen;

import com.alvirio.nextprot.datamodel.BaseBean;
import com.alvirio.nextprot.datamodel.cv.CvTerm;
import com.alvirio.nextprot.datamodel.type.cv.CvTermRelationshipType;

/**
 * Base state for CvTermRelationship: a direct typed link from a subject term to an object term
 * (e.g. subject IS_A object). The setters do not update the terms' relationship sets.
 */
public abstract class CvTermRelationshipGen extends BaseBean {

	protected Long id;
	protected Integer hbnVersion;
	protected CvTerm subject;
	protected CvTerm object;
	protected CvTermRelationshipType cvTermRelationshipType;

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

	public CvTerm getSubject() {
		return subject;
	}

	public void setSubject(CvTerm subject) {
		this.subject = subject;
	}

	public CvTerm getObject() {
		return object;
	}

	public void setObject(CvTerm object) {
		this.object = object;
	}

	public CvTermRelationshipType getCvTermRelationshipType() {
		return cvTermRelationshipType;
	}

	public void setCvTermRelationshipType(CvTermRelationshipType cvTermRelationshipType) {
		this.cvTermRelationshipType = cvTermRelationshipType;
	}
}
