package com.alvirio.nextprot.datamodel.type.cv;

import com.alvirio.nextprot.datamodel.type.IntegerEnum;
import com.alvirio.nextprot.datamodel.type.IntegerEnumReflect;

/**
 * Controlled list of values for synonym qualifiers.
 */
public enum SynonymQualifier implements IntegerEnum<SynonymQualifier> {
	/**
	 * Only two qualifiers exist. getTypeByIntegerValue resolves integers 1 and 2 to them, so a new
	 * qualifier needs a fresh, unused integer.
	 */
	FULL(1, "full"), SHORT(2, "short");

	private final Integer integerValue;
	private final String label;

	SynonymQualifier(Integer integerValue, String label) {
		this.integerValue = integerValue;
		this.label = label;
	}

	@Override
	public Integer getIntegerValue() {
		return integerValue;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * Returns the enumerated value corresponding the given integer value.
	 * 
	 * @param integerValue
	 *            the integer value of the requested enumerated value
	 * @return the enumerated value for the given integer value
	 */
	public static SynonymQualifier getTypeByIntegerValue(Integer integerValue) {
		return IntegerEnumReflect.getEnumFromIntegerValue(SynonymQualifier.class, integerValue);
	}

}
