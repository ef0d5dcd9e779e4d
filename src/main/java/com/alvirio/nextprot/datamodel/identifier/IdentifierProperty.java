package com.alvirio.nextprot.datamodel.identifier;

import com.alvirio.nextprot.datamodel.cv.CvPropertyName;
import com.alvirio.nextprot.datamodel.identifier.gen.IdentifierPropertyGen;

/**
 * Name/value property attached to a SequenceIdentifier.
 */
public class IdentifierProperty extends IdentifierPropertyGen {

	private static final long serialVersionUID = 2950376648821349205L;

	public IdentifierProperty() {
	}

	public IdentifierProperty(CvPropertyName propertyName, String propertyValue) {
		init(propertyName, propertyValue);
	}

	@Override
	public boolean equals(Object o) {
		// Equality and hash come unchanged from BasePropertyCv (name and value).
		return super.equals(o);
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}
}
