package com.alvirio.nextprot.datamodel.identifier;

import com.alvirio.nextprot.datamodel.identifier.gen.IdentifierResourceAssocPropertyGen;

/**
 * Name/value property attached to an IdentifierResourceAssoc.
 */
public class IdentifierResourceAssocProperty extends IdentifierResourceAssocPropertyGen {

	private static final long serialVersionUID = -7406322135190584771L;

	public IdentifierResourceAssocProperty() {
	}

	public IdentifierResourceAssocProperty(String propertyName, String propertyValue) {
		init(propertyName, propertyValue);
	}

	/**
	 * Identity is the property name plus the string value. Both must be non-null on this object,
	 * or equals and hashCode throw NullPointerException.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof IdentifierResourceAssocProperty)) return false;

		IdentifierResourceAssocProperty property = (IdentifierResourceAssocProperty) o;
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
