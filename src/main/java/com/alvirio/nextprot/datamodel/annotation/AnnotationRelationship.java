/*
 * Directed link from a subject annotation to an object annotation, with a relationship type. The
 * constructor adds it to the subject's `subjectRelationships` and the object's
 * `objectRelationships`, and `detach` removes it from both. `Annotation.removeAssociations` and
 * the `retrieve*` lookups depend on those two sets.
 */
package com.alvirio.nextprot.datamodel.annotation;

import com.alvirio.nextprot.datamodel.annotation.gen.AnnotationRelationshipGen;
import com.alvirio.nextprot.datamodel.type.cv.CvTermRelationshipType;
import com.alvirio.nextprot.datamodel.util.BeanUtils;
import com.alvirio.nextprot.datamodel.util.ProxyHelper;

import java.io.Serializable;

public class AnnotationRelationship extends AnnotationRelationshipGen implements Serializable {

	private static final long serialVersionUID = 862804544298853578L;

	public AnnotationRelationship() {
		super();
	}

	public AnnotationRelationship(Annotation subject, Annotation object, CvTermRelationshipType type) {
		this();
		
		// All three fields are set before the link is added to a set, because `hashCode` reads
		// each of them.
		setSubject(subject);
		setObject(object);
		setCvTermRelationshipType(type);
		
		BeanUtils.addToSet(subject, "subjectRelationships", this);
		BeanUtils.addToSet(object, "objectRelationships", this);		
	}
	
	/**
	 * Both removals always run. The result is true only if the link was removed from both
	 * annotations.
	 */
	public boolean detach() {
		boolean removed = BeanUtils.removeFromSet(getObject(), "objectRelationships", this);
		removed &= BeanUtils.removeFromSet(getSubject(), "subjectRelationships", this);
		return removed;
	}

	@Override
	public boolean equals(Object o) {

		// Classes are compared without initializing proxies, and only then is `o` unwrapped to
		// read its fields.
		if (o == null || !(ProxyHelper.getClassWithoutInitializingProxy(this)
				.equals(ProxyHelper.getClassWithoutInitializingProxy(o)))) {
			return false;
		}

		AnnotationRelationship other = (AnnotationRelationship) ProxyHelper.getObjectImplementation(o);
		if (!getObject().equals(other.getObject())) {
			return false;
		}
		if (!getSubject().equals(other.getSubject())) {
			return false;
		}

		// The type is part of identity, so the same subject and object pair can hold several
		// relationships of different types.
		if (!getCvTermRelationshipType().equals(other.getCvTermRelationshipType())) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {

		int result = 17;
		result = 37 * result + getObject().hashCode();
		result = 37 * result + getSubject().hashCode();
		result = 37 * result + getCvTermRelationshipType().hashCode();
		return result;
	}

}
