package com.alvirio.nextprot.datamodel.cv.gen;

import com.alvirio.nextprot.datamodel.BaseBean;
import com.alvirio.nextprot.datamodel.cv.CvTerm;
import com.alvirio.nextprot.datamodel.type.cv.CvTermCategory;
import com.alvirio.nextprot.datamodel.type.cv.CvTermRelationshipType;

/**
 * Base state for CvTermPath: one row of the transitive closure of the term relationships, from
 * a subject term to one of its ancestors (object) at pathDistance steps. The setters do not
 * update the terms' path sets.
 */
public abstract class CvTermPathGen extends BaseBean {

	protected Long id;
	protected Integer hbnVersion;
	protected CvTerm subject;
	protected CvTerm object;
	protected CvTermCategory cvTermCategory;
	protected CvTermRelationshipType cvTermRelationshipType;
	protected Integer pathDistance;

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

	public CvTermCategory getCvTermCategory() {
		return cvTermCategory;
	}

	public void setCvTermCategory(CvTermCategory cvTermCategory) {
		this.cvTermCategory = cvTermCategory;
	}

	public CvTermRelationshipType getCvTermRelationshipType() {
		return cvTermRelationshipType;
	}

	public void setCvTermRelationshipType(CvTermRelationshipType cvTermRelationshipType) {
		this.cvTermRelationshipType = cvTermRelationshipType;
	}

	public Integer getPathDistance() {
		return pathDistance;
	}

	public void setPathDistance(Integer pathDistance) {
		this.pathDistance = pathDistance;
	}
}
