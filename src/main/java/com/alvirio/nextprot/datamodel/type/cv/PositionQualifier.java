package com.alvirio.nextprot.datamodel.type.cv;

import com.alvirio.nextprot.datamodel.type.IntegerEnum;
import com.alvirio.nextprot.datamodel.type.IntegerEnumReflect;

/**
 * Qualifier of a sequence position bound: KNOWN or UNKNOWN.
 */
public enum PositionQualifier implements IntegerEnum<PositionQualifier> {

	/**
	 * The integers are stored in the database: keep each one unique and unchanged.
	 */
	KNOWN(1, "known"),
	UNKNOWN(2, "unknown");

	private final Integer integerValue;
	private final String label;

	PositionQualifier(Integer integerValue, String label) {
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

	public static PositionQualifier getTypeByIntegerValue(Integer integerValue) {
		return IntegerEnumReflect.getEnumFromIntegerValue(PositionQualifier.class, integerValue);
	}
}
