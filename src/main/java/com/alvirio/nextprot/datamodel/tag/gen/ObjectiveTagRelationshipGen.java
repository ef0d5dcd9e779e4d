package com.alvirio.nextprot.datamodel.tag.gen;

import com.alvirio.nextprot.datamodel.BaseBean;
import com.alvirio.nextprot.datamodel.tag.ObjectiveTag;
import com.alvirio.nextprot.datamodel.type.tag.EntityType;

/** 
 * Objective Relationship class
 */

public abstract class ObjectiveTagRelationshipGen extends BaseBean {

	/** 
	 * the unique ID from the database
 	 **/
	@org.hibernate.search.annotations.Field
	protected Long id;

	/** 
	 * The objectiveTag that is the subject entity for this relationship
 	 **/
	protected ObjectiveTag subject;
	/**
	 * Copied from subject.getEntitySubtype() by the ObjectiveTagRelationship constructor;
	 * setSubject does not update it, and no setter here validates parent or child types.
	 */
	protected EntityType subjectSubtype;
	/** 
	 * The ObjectiveTag that is the object entity for this relationship
 	 **/
	protected ObjectiveTag object;
	/**
	 * Same rule for the object tag; this can differ from the object's current subtype if either is
	 * changed later.
	 */
	protected EntityType objectSubtype;
	/** 
	 * Hibernate Version Number used for optimistic locking
 	 **/
	protected Integer hbnVersion;

	/**
	 * @see com.alvirio.nextprot.datamodel.BaseBean#getId()
	 */
	@Override
	public Long getId() {
		return this.id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public ObjectiveTag getSubject() {
		return subject;
	}
	public EntityType getSubjectSubtype() {
		return subjectSubtype;
	}

	public void setSubjectSubtype(EntityType subjectSubtype) {
		this.subjectSubtype = subjectSubtype;
	}

	public EntityType getObjectSubtype() {
		return objectSubtype;
	}

	public void setObjectSubtype(EntityType objectSubtype) {
		this.objectSubtype = objectSubtype;
	}

	public void setSubject(ObjectiveTag subject) {
		this.subject = subject;
	}

	public ObjectiveTag getObject() {
		return object;
	}

	public void setObject(ObjectiveTag object) {
		this.object = object;
	}
	
	public Integer getHbnVersion() {
		return hbnVersion;
	}

	public void setHbnVersion(Integer hbnVersion) {
		this.hbnVersion = hbnVersion;
	}



}
