package com.alvirio.nextprot.datamodel.type.cv;

import com.alvirio.nextprot.datamodel.type.IntegerEnum;
import com.alvirio.nextprot.datamodel.type.IntegerEnumReflect;

/**
 * Precision of a publication date.
 */
public enum DatePrecision implements IntegerEnum<DatePrecision> {

	/**
	 * The integers are stored in the database: keep each one unique and unchanged.
	 */
	UNKNOWN(1, "unknown"),
	YEAR(2, "year"),
	MONTH(3, "month"),
	DAY(4, "day");

	private final Integer integerValue;
	private final String label;

	DatePrecision(Integer integerValue, String label) {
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

	public static DatePrecision getTypeByIntegerValue(Integer integerValue) {
		return IntegerEnumReflect.getEnumFromIntegerValue(DatePrecision.class, integerValue);
	}
}
