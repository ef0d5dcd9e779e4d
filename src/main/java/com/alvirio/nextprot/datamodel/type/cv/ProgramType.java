package com.alvirio.nextprot.datamodel.type.cv;

import com.alvirio.nextprot.datamodel.type.IntegerEnum;
import com.alvirio.nextprot.datamodel.type.IntegerEnumReflect;

/**
 * Type of a program resource: the mapping of sequences on the master or a sequence alignment.
 */
public enum ProgramType implements IntegerEnum<ProgramType> {

	/**
	 * The integers are stored in the database: keep each one unique and unchanged.
	 */
	SEQ_MAPPING(1, "sequence mapping"),
	ALIGNMENT(2, "alignment");

	private final Integer integerValue;
	private final String label;

	ProgramType(Integer integerValue, String label) {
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

	public static ProgramType getTypeByIntegerValue(Integer integerValue) {
		return IntegerEnumReflect.getEnumFromIntegerValue(ProgramType.class, integerValue);
	}
}
