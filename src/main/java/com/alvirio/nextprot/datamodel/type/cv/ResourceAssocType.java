/*
 * Lists resource association kinds, each pairing an integer code with a lowercase label;
 * getIntegerValue exposes the code under the IntegerEnum contract and getTypeByIntegerValue maps a
 * code back to a constant.
 */
package com.alvirio.nextprot.datamodel.type.cv;

import com.alvirio.nextprot.datamodel.type.IntegerEnum;
import com.alvirio.nextprot.datamodel.type.IntegerEnumReflect;

/**
 * Generic resource association types.
 * <p/>
 */
public enum ResourceAssocType implements IntegerEnum<ResourceAssocType> {

	SOURCE(1, "source"),
	RELATIVE(2, "relative"),
	EVIDENCE(3, "evidence"),
	MAPPING(4, "mapping"),
	DOCUMENT(5, "document"),
	SECONDARY(6, "secondary"),
	;

	private final Integer integerValue;
	private final String label;

	ResourceAssocType(Integer integerValue, String label) {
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
	 * Lookup is delegated to the shared reflective helper, keyed by this class.
	 */
	public static ResourceAssocType getTypeByIntegerValue(Integer integerValue) {
		return IntegerEnumReflect.getEnumFromIntegerValue(ResourceAssocType.class, integerValue); 
	}

}
