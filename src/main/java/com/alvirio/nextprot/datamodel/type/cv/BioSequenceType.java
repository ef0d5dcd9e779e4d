package com.alvirio.nextprot.datamodel.type.cv;

import com.alvirio.nextprot.datamodel.type.IntegerEnum;
import com.alvirio.nextprot.datamodel.type.IntegerEnumReflect;

/**
 * Type of a biological sequence. RawVariant resolves its biosequence type through valueOf, so
 * the constant names are the values written in the input files.
 */
public enum BioSequenceType implements IntegerEnum<BioSequenceType> {

	/**
	 * The integers are stored in the database: keep each one unique and unchanged.
	 */
	PROTEIN(1, "protein"),
	DNA(2, "dna");

	private final Integer integerValue;
	private final String label;

	BioSequenceType(Integer integerValue, String label) {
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

	public static BioSequenceType getTypeByIntegerValue(Integer integerValue) {
		return IntegerEnumReflect.getEnumFromIntegerValue(BioSequenceType.class, integerValue);
	}
}
