/*
 * Links two ObjectiveTags as subject and object. The convenience constructor wires both sides: it
 * copies each tag's subtype and registers the relationship in each tag's relationship set.
 * Equality is directional and depends only on the two tags.
 */
package com.alvirio.nextprot.datamodel.tag;

import com.alvirio.nextprot.datamodel.tag.gen.ObjectiveTagRelationshipGen;
import com.alvirio.nextprot.datamodel.util.BeanUtils;
import com.alvirio.nextprot.datamodel.util.ProxyHelper;

/** 
 * Objective Relationship class
 */

public class ObjectiveTagRelationship extends ObjectiveTagRelationshipGen {
	private static final long serialVersionUID = 7776789625477155371L;
	
	public ObjectiveTagRelationship() {		
	}

	public ObjectiveTagRelationship(Long id) {
		super();
		this.id = id;
	}

	/**
	 * convenience constructor for initializing a relationship
	 */
	public ObjectiveTagRelationship(ObjectiveTag subject, ObjectiveTag object) {
		this();
		this.setSubject(subject);
		// Copies the subtype into the relationship's own field at construction time.
		this.setSubjectSubtype(subject.getEntitySubtype());
		this.setObject(object);
		this.setObjectSubtype(object.getEntitySubtype());
		// Runs only after subject and object are set, because hashCode reads both when the
		// relationship is added to a set.
		BeanUtils.addToSet(subject, "subjectRelationships", this);
		BeanUtils.addToSet(object, "objectRelationships", this);
	}
	
	public boolean equals(Object o) {
		if (o == null) return false;
		if (!ProxyHelper.getClassWithoutInitializingProxy(this).equals(ProxyHelper.getClassWithoutInitializingProxy(o))) return false;
		
		ObjectiveTagRelationship rel = (ObjectiveTagRelationship)ProxyHelper.getObjectImplementation(o);

		// The id and subtypes are ignored; tag equality goes through ObjectiveTag.equals, so
		// proxied and loaded tags compare the same.
		if (!this.getObject().equals(rel.getObject())) return false;
		if (!this.getSubject().equals(rel.getSubject())) return false;
		return true;
	}				   

	public int hashCode() {
		int result = 17;
		
		// Object is hashed before subject, so swapping the two tags usually gives a different
		// hash, matching the directional equals.
		result = 37 * result + this.getObject().hashCode();
		result = 37 * result + this.getSubject().hashCode();

		return result;   		
	}
}
