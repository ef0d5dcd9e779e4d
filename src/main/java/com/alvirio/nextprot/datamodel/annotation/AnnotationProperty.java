/*
 * Holds a name/value property attached to an annotation, added and removed through
 * `Annotation.addProperty` and `removeProperty`. The value can be given as text or as a CV term.
 * Equality and hash use the name and the text value, so both must be non-null when instances are
 * compared or put into hash-based sets.
 */
package com.alvirio.nextprot.datamodel.annotation;

import com.alvirio.nextprot.datamodel.annotation.gen.AnnotationPropertyGen;
import com.alvirio.nextprot.datamodel.cv.CvTerm;

public class AnnotationProperty extends AnnotationPropertyGen {

	private static final long serialVersionUID = 5697517256291192977L;

	public AnnotationProperty() {
		super();
	}

	public AnnotationProperty(Long id) {
		super();
		this.id = id;
	}

	public AnnotationProperty(String propertyName, String propertyValue) {
		super();
		this.propertyName = propertyName;
		this.propertyValue = propertyValue;
	}

	/**
	 * The CV term is stored through `setCvTermValue` rather than written to `propertyValue` here.
	 */
	public AnnotationProperty(String propertyName, CvTerm propertyValue) {
		super();
		this.propertyName = propertyName;
		this.setCvTermValue(propertyValue);
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// `instanceof` lets subclasses compare equal to this class. A null property name or value
		// throws below.
		if (!(o instanceof AnnotationProperty)) {
			return false;
		}

		AnnotationProperty property = (AnnotationProperty) o;
		if (!getPropertyName().equals(property.getPropertyName())) {
			return false;
		}
		if (!getPropertyValue().equals(property.getPropertyValue())) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		int result = 17;
		result = 37 * result + getPropertyName().hashCode();
		result = 37 * result + getPropertyValue().hashCode();
		return result;
	}

}
