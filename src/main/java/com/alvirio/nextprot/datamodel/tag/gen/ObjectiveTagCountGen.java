package com.alvirio.nextprot.datamodel.tag.gen;

import com.alvirio.nextprot.datamodel.BaseBean;
import com.alvirio.nextprot.datamodel.tag.ObjectiveTag;
import com.alvirio.nextprot.datamodel.type.tag.EntityType;

public abstract class ObjectiveTagCountGen extends BaseBean {

	/** 
	 * The unique ID from the database.
 	 **/
	protected Long id;

	/** 
	 * Hibernate Version Number used for optimistic locking
 	 **/
	protected Integer hbnVersion;

	/** 
	 * the subtype of the Objective Tag this count is associated with
 	 **/
	protected EntityType entitySubtype;

	/** 
	 * The number of annotations or facts this objectiveTag/subtype is associated to.
 	 **/
	protected Integer count;

	/**
	 * The tag whose occurrences this record counts, per entitySubtype.
	 */
	protected ObjectiveTag objectiveTag;


	/**
	 * @see com.alvirio.nextprot.datamodel.BaseBean#getId()
	 */
	public Long getId() {
		return this.id;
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

	public EntityType getEntitySubtype() {
		return entitySubtype;
	}

	/**
	 * Only the presence of a parent is checked; the subtype is not compared with objectiveTag's
	 * entityType. A null argument throws NullPointerException.
	 */
	public void setEntitySubtype(EntityType entitySubtype) {
		if (entitySubtype.getParent() == null){
			throw new IllegalArgumentException("EntitySubtype is NOT a subtype: "+entitySubtype);
		}
		this.entitySubtype = entitySubtype;
	}

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

	public ObjectiveTag getObjectiveTag() {
		return objectiveTag;
	}

	public void setObjectiveTag(ObjectiveTag objectiveTag) {
		this.objectiveTag = objectiveTag;
	}


}
