package com.alvirio.nextprot.datamodel.type.cv;

import com.alvirio.nextprot.datamodel.type.IntegerEnum;
import com.alvirio.nextprot.datamodel.type.IntegerEnumReflect;

/**
 * Type of qualifier for any ontological terms and peptide mapping.
 * <p/>
 */
public enum QualityQualifier implements IntegerEnum<QualityQualifier> {

	/**
	 * Ranking follows these integer values, not declaration order. The gaps leave room for grades
	 * in between.
	 */
	GOLD(10, "GOLD"),
	SILVER(50, "SILVER"),
	BRONZE(100, "BRONZE"),
	UNDETERMINED(200, "UNDETERMINED");

	private final Integer integerValue;
	private final String label;

	QualityQualifier(Integer integerValue, String label) {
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
	 * Compares by the order of this enumeration: a qualifier with a lower integer value ranks higher.
	 * @param qualifier the qualifier to be compared.
	 * @return a negative integer, zero, or a positive integer as this qualifier ranks lower than,
	 * equal to, or higher than the specified one.
	 */
	public int compare(QualityQualifier qualifier) {
		// The operands are reversed so that lower integers rank higher: GOLD.compare(BRONZE)
		// compares 100 with 10 and is positive. A null argument throws NullPointerException.
		return qualifier.getIntegerValue().compareTo(this.getIntegerValue());
	}

	public static QualityQualifier getTypeByIntegerValue(Integer integerValue) {
		return IntegerEnumReflect.getEnumFromIntegerValue(QualityQualifier.class, integerValue); 
	}

}
