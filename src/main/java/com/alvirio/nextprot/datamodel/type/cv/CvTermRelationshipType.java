package com.alvirio.nextprot.datamodel.type.cv;

import com.alvirio.nextprot.datamodel.type.IntegerEnum;
import com.alvirio.nextprot.datamodel.type.IntegerEnumReflect;

/**
 * Type of a relationship between two CV terms or two annotations. The labels are the relationship
 * names of the CV files (resolved by getTypeByLabel).
 */
public enum CvTermRelationshipType implements IntegerEnum<CvTermRelationshipType> {

	/**
	 * The integers are stored in the database: keep each one unique and unchanged.
	 */
	IS_A(1, "is_a"),
	PART_OF(2, "part_of"),
	DERIVES_FROM(3, "derives_from"),
	DERIVED_INTO(4, "derived_into");

	private final Integer integerValue;
	private final String label;

	CvTermRelationshipType(Integer integerValue, String label) {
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

	public static CvTermRelationshipType getTypeByIntegerValue(Integer integerValue) {
		return IntegerEnumReflect.getEnumFromIntegerValue(CvTermRelationshipType.class, integerValue);
	}

	/**
	 * Exact, case-sensitive match on the label; null when no constant has it.
	 */
	public static CvTermRelationshipType getTypeByLabel(String label) {
		return IntegerEnumReflect.getEnumFromLabel(CvTermRelationshipType.class, label);
	}
}
