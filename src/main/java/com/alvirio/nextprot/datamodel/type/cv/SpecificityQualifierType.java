/*
 * Enumerates three specificity qualifiers, each holding an integer code and a label equal to its
 * constant name, exposed through the IntegerEnum contract.
 */
package com.alvirio.nextprot.datamodel.type.cv;

import com.alvirio.nextprot.datamodel.type.IntegerEnum;
import com.alvirio.nextprot.datamodel.type.IntegerEnumReflect;

/**
 * Specificity qualifier types.
 */
public enum SpecificityQualifierType implements IntegerEnum<SpecificityQualifierType> {

	/**
	 * Codes 1 to 3 follow declaration order, and each label repeats the constant's own name, as
	 * BY_DEFAULT does.
	 */
	BY_DEFAULT(1, "BY_DEFAULT"),
	SPECIFIC(2, "SPECIFIC"),
	UNKNOWN(3, "UNKNOWN");

	private final Integer integerValue;

	private final String label;

	SpecificityQualifierType(Integer integerValue, String label) {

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

	public static SpecificityQualifierType getTypeByIntegerValue(Integer integerValue) {

		return IntegerEnumReflect.getEnumFromIntegerValue (SpecificityQualifierType.class, integerValue);
	}
}
