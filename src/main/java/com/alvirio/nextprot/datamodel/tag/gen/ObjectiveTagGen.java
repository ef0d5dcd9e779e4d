package com.alvirio.nextprot.datamodel.tag.gen;

import com.alvirio.nextprot.datamodel.BaseBean;
import com.alvirio.nextprot.datamodel.tag.ObjectiveTagCount;
import com.alvirio.nextprot.datamodel.tag.ObjectiveTagRelationship;
import com.alvirio.nextprot.datamodel.type.tag.EntityType;

import java.util.Set;

import org.hibernate.search.annotations.Index;

/** 
 * Tag class
 */

public abstract class ObjectiveTagGen extends BaseBean {

	/** 
	 * The unique ID from the database.
 	 **/
	@org.hibernate.search.annotations.Field(store=org.hibernate.search.annotations.Store.NO, index=Index.UN_TOKENIZED)
	protected Long id;

	/** 
	 * Hibernate Version Number used for optimistic locking
 	 **/
	protected Integer hbnVersion;

	/** 
	 * the main entityType for the tag
 	 **/
	protected EntityType entityType;

	/** 
	 * a subtype for the tag that distinguishes between subcategories of objects.
 	 **/
	protected EntityType entitySubtype;

	/** 
	 * the identifier of the tagged entity, corresponding to the type of tag.
 	 **/
	protected Long entityId;

	/** 
	 * the display name of the entityID
 	 **/	
	protected String entityName;
	/** 
	 * Each objectiveTag contains a list of tagCounts.
<br>Each tagCount is used to count the total number of times this objectiveTag is associated to another data object
	 **/
	protected Set<ObjectiveTagCount> tagCounts;
	/** 
	 * Contains a list of all relationships for this tag where this tag is the subject
 	 **/
	protected Set<ObjectiveTagRelationship> subjectRelationships;
	/** 
	 * Contains a list of all relationships for this tag where this tag is the object
 	 **/
	protected Set<ObjectiveTagRelationship> objectRelationships;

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
	
	public Integer getHbnVersion() {
		return hbnVersion;
	}

	public void setHbnVersion(Integer hbnVersion) {
		this.hbnVersion = hbnVersion;
	}

	public EntityType getEntityType() {
		return entityType;
	}

	/**
	 * Only top-level types are accepted. The current entitySubtype is not rechecked, so changing
	 * entityType afterwards can leave a subtype with another parent. Null throws
	 * NullPointerException.
	 */
	public void setEntityType(EntityType entityType) {
		if (entityType.getParent() != null) {
			throw new IllegalArgumentException("Error entityType must NOT have a parent entityType");
		}
		this.entityType = entityType;
	}

	public EntityType getEntitySubtype() {
		return entitySubtype;
	}

	/**
	 * The subtype must have a parent. When entityType is already set, that parent must equal it;
	 * while entityType is null any child type passes, so setting entityType first gives the full
	 * check.
	 */
	public void setEntitySubtype(EntityType entitySubtype) {
		if (entitySubtype.getParent() == null) {
			throw new IllegalArgumentException("Error entitySubtype must have a parent entityType");
		} else if (this.getEntityType() != null && !this.getEntityType().equals(entitySubtype.getParent())) {
			throw new IllegalArgumentException("Error entitySubtype ["+entitySubtype+"] is not a child of ["+this.getEntityType()+"]");
		}
		this.entitySubtype = entitySubtype;
	}

	public Long getEntityId() {
		return entityId;
	}

	public void setEntityId(Long entityId) {
		this.entityId = entityId;
	}

	/**
	 * Returns the stored value as is; ObjectiveTag overrides this to capitalize it.
	 */
	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	/**
	 * The collections start as null here and stay null until a set is supplied.
	 */
	public Set<ObjectiveTagCount> getTagCounts() {
		return tagCounts;
	}

	public void setTagCounts(Set<ObjectiveTagCount> tagCounts) {
		this.tagCounts = tagCounts;
	}

	public Set<ObjectiveTagRelationship> getSubjectRelationships() {
		return subjectRelationships;
	}

	public void setSubjectRelationships(
			Set<ObjectiveTagRelationship> subjectRelationships) {
		this.subjectRelationships = subjectRelationships;
	}

	public Set<ObjectiveTagRelationship> getObjectRelationships() {
		return objectRelationships;
	}

	public void setObjectRelationships(
			Set<ObjectiveTagRelationship> objectRelationships) {
		this.objectRelationships = objectRelationships;
	}


}
