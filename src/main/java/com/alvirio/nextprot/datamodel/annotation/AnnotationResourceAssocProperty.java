package com.alvirio.nextprot.datamodel.annotation;

import com.alvirio.nextprot.datamodel.annotation.gen.AnnotationResourceAssocPropertyGen;
import com.alvirio.nextprot.datamodel.cv.CvTerm;

/**
 * Name/value property attached to an AnnotationResourceAssoc.
 */
public class AnnotationResourceAssocProperty extends AnnotationResourceAssocPropertyGen {

	private static final long serialVersionUID = -3312584917146033508L;

	public AnnotationResourceAssocProperty() {
	}

	public AnnotationResourceAssocProperty(String propertyName, String propertyValue) {
		init(propertyName, propertyValue);
	}

	public AnnotationResourceAssocProperty(String propertyName, CvTerm propertyValue) {
		init(propertyName, propertyValue);
	}

	/**
	 * Identity is the property name plus the string value. Both must be non-null on this object,
	 * or equals and hashCode throw NullPointerException.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof AnnotationResourceAssocProperty)) return false;

		AnnotationResourceAssocProperty property = (AnnotationResourceAssocProperty) o;
		if (!getPropertyName().equals(property.getPropertyName())) return false;
		if (!getPropertyValue().equals(property.getPropertyValue())) return false;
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
