/*
 * Classifies a resource as a database, publication or program, each with an integer code (1 to 3)
 * and a lowercase label; getTypeByIntegerValue maps a stored code back to its constant.
 */
package com.alvirio.nextprot.datamodel.type.cv;

import com.alvirio.nextprot.datamodel.type.IntegerEnum;
import com.alvirio.nextprot.datamodel.type.IntegerEnumReflect;

/**
 * Type of resource: database, publication or program.
 * <p/>
 */
public enum ResourceType implements IntegerEnum<ResourceType> {

	DATABASE(1, "database"),
	PUBLICATION(2, "publication"),
	PROGRAM(3, "program")
	;

	private final Integer integerValue;
	private final String label;

	ResourceType(Integer integerValue, String label) {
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
	 * Delegates to the shared reflective helper, keyed by this class.
	 */
	public static ResourceType getTypeByIntegerValue(Integer integerValue) {
		return IntegerEnumReflect.getEnumFromIntegerValue(ResourceType.class, integerValue); 
	}

}
