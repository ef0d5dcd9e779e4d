/*
 * Pairs each publication type with an integer code and a lowercase label; getTypeByIntegerValue
 * turns a stored code back into its constant through IntegerEnumReflect.
 */
package com.alvirio.nextprot.datamodel.type.cv;

import com.alvirio.nextprot.datamodel.type.IntegerEnum;
import com.alvirio.nextprot.datamodel.type.IntegerEnumReflect;

/**
 * Type of a publication.
 */
public enum PublicationType implements IntegerEnum<PublicationType> {

	/**
	 * The integers are stored in the database: keep each one unique and unchanged.
	 */
	ARTICLE(1, "article"),
	SUBMISSION(2, "submission"),
	DOCUMENT(3, "document"),
	ONLINE_PUBLICATION(4, "online publication"),
	UNPUBLISHED_OBSERVATION(5, "unpublished observation");

	private final Integer integerValue;
	private final String label;

	PublicationType(Integer integerValue, String label) {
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
	 * Reverse of getIntegerValue, for example 4 gives ONLINE_PUBLICATION, so renumbering a
	 * constant changes what already-stored codes resolve to.
	 */
	public static PublicationType getTypeByIntegerValue(Integer integerValue) {
		return IntegerEnumReflect.getEnumFromIntegerValue(PublicationType.class, integerValue);
	}
}
