package com.alvirio.nextprot.datamodel.type.cv;

import com.alvirio.nextprot.datamodel.type.IntegerEnum;
import com.alvirio.nextprot.datamodel.type.IntegerEnumReflect;

/**
 * Type of a status value.
 * <p/>
 * <p>
 * It represents an unordered set of status values.
 * </p>
 * <ul>
 * <li><i>VALID</i>: an object that is valid, acceptable or current.</li>
 * <li><i>OBSOLETE</i>: an object that is out of date or replaced by another,
 * therefore not current.</li>
 * <li><i>EXCLUDED</i>: an object that has been excluded.</li>
 * </ul>
 */
public enum Status implements IntegerEnum<Status> {
	VALID(1, "valid"), OBSOLETE(2, "obsolete"), FAILED(3, "failed"), EXCLUDED(4, "excluded"), RESOLVED(5, "resolved"),
	/**
	 * NP_LOAD sits at 100, outside the 1 to 6 range of the other statuses. Its label marks it as a
	 * placeholder used while loading cvterms.
	 */
	REVIEWED(6, "reviewed"), NP_LOAD(100, "fake status, used to load cvterms");

	/**
	 * Integer for this enumerated value.
	 */
	private final Integer integerValue;

	/**
	 * Label for this enumerated value.
	 */
	private final String label;

	/**
	 * Builds the enumerated value with its corresponding integer value and
	 * label.
	 *
	 * @param integerValue the integer value
	 * @param label        the label
	 */
	Status(Integer integerValue, String label) {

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
	 * Returns the statuses counted as integrated: VALID and FAILED.
	 */
	public static Status[] getIntegratedStatus() {
		// A new array is built on every call, so a caller may modify it without affecting other
		// callers. OBSOLETE, EXCLUDED, RESOLVED, REVIEWED and NP_LOAD are not counted.
		return new Status[] { VALID, FAILED };
	}

	/**
	 * Returns the enumerated value corresponding the given integer value.
	 *
	 * @param integerValue the integer value for requested type
	 * @return the Status for this integer value
	 */
	public static Status getTypeByIntegerValue(Integer integerValue) {
		return IntegerEnumReflect.getEnumFromIntegerValue(Status.class, integerValue);
	}
}
