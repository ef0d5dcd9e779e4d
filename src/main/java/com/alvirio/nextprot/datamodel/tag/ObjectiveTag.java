/*
 * Tags an entity by its top-level type, subtype and id. A validating constructor checks the type
 * hierarchy, the display name is returned capitalized, and equality and hashing use only those
 * three fields, unwrapping Hibernate proxies.
 */
package com.alvirio.nextprot.datamodel.tag;

import com.alvirio.nextprot.datamodel.tag.gen.ObjectiveTagGen;
import com.alvirio.nextprot.datamodel.type.tag.EntityType;
import com.alvirio.nextprot.datamodel.util.ProxyHelper;

import org.apache.commons.lang.StringUtils;

/** 
 * Tag class
 */

public class ObjectiveTag extends ObjectiveTagGen {
	private static final long serialVersionUID = 936715780563810236L;

	public ObjectiveTag() {		
	}
	
	public ObjectiveTag(Long id) {
		super();
		this.id = id;
	}
	
	/**
	 * Helper constructor that constraints the allowed entityTypes:
	 * entityType must be a top-level type and entitySubtype one of its children.
	 */
	public ObjectiveTag(Long entityId, EntityType entityType,
			EntityType entitySubtype) {
		// Example: a top-level type T with a subtype whose parent is T passes; a subtype under
		// another parent, or a top-level type given as subtype, throws. The fields are then
		// assigned directly, not through the setters.
		if (entityType.getParent() == null && 
				entitySubtype.getParent() != null &&
				entitySubtype.getParent().equals(entityType)) {
			this.entityId = entityId;
			this.entityType = entityType;
			this.entitySubtype = entitySubtype;
		} else {
			throw new IllegalArgumentException("Error in specifying entityType or entitySubtype");
		}
	}
	
	/*
	 * Impl notes: Overriding in order to capitalize values
	 * 
	 * @see com.alvirio.nextprot.datamodel.tag.gen.ObjectiveTagGen#getEntityName()
	 */
	public String getEntityName() {
		// Upper-cases only the first character; a null name stays null.
		return StringUtils.capitalize(this.entityName);
	}

	public boolean equals(Object o) {
		if (o == null) return false;
		// Compares the real classes without initializing proxies, so a proxy and a loaded instance
		// of the same tag can be equal.
		if (!ProxyHelper.getClassWithoutInitializingProxy(this).equals(ProxyHelper.getClassWithoutInitializingProxy(o))) return false;
		
		ObjectiveTag tag = (ObjectiveTag)ProxyHelper.getObjectImplementation(o);
		// The id and name are ignored. Type, subtype and entity id must all be non-null, because
		// equals and hashCode dereference each one.
		if (!this.getEntityType().equals(tag.getEntityType())) return false;
		if (!this.getEntitySubtype().equals(tag.getEntitySubtype())) return false;
		if (!this.getEntityId().equals(tag.getEntityId())) return false;
		return true;
	}

	public int hashCode() {
		// Uses the same three fields as equals, so equal tags hash alike.
		int result = 17;		
		result = 37 * result + this.getEntityType().hashCode();
		result = 37 * result + this.getEntitySubtype().hashCode();
		result = 37 * result + this.getEntityId().hashCode();
		return result;   		
	}

}
