package com.alvirio.nextprot.datamodel.type.cv;

import com.alvirio.nextprot.datamodel.type.IntegerEnum;
import com.alvirio.nextprot.datamodel.type.IntegerEnumReflect;

/**
 * Role of an annotation in the annotation integration: SUPER for the integrated annotation,
 * CHILD for a source annotation merged into one, SINGLE for a source annotation integrated alone.
 */
public enum IntegratedAnnotationType implements IntegerEnum<IntegratedAnnotationType> {

	/**
	 * The integers are stored in the database: keep each one unique and unchanged.
	 */
	SUPER(1, "super"),
	CHILD(2, "child"),
	SINGLE(3, "single");

	private final Integer integerValue;
	private final String label;

	IntegratedAnnotationType(Integer integerValue, String label) {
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

	public static IntegratedAnnotationType getTypeByIntegerValue(Integer integerValue) {
		return IntegerEnumReflect.getEnumFromIntegerValue(IntegratedAnnotationType.class, integerValue);
	}
}
