package com.alvirio.nextprot.datamodel.annotation.gen;

import com.alvirio.nextprot.datamodel.annotation.Annotation;
import com.alvirio.nextprot.datamodel.common.BaseProperty;

/**
 * A BaseProperty attached to one Annotation. Setting the annotation does not add this property
 * to the annotation's annotationProperties set.
 */
public abstract class AnnotationPropertyGen extends BaseProperty {

	protected Annotation annotation;

	public Annotation getAnnotation() {
		return annotation;
	}

	public void setAnnotation(Annotation annotation) {
		this.annotation = annotation;
	}
}
