package com.alvirio.nextprot.datamodel.type.cv;

import com.alvirio.nextprot.datamodel.type.IntegerEnum;
import com.alvirio.nextprot.datamodel.type.IntegerEnumReflect;

/**
 * Category of a CV database. CvDatabaseLoader resolves the category label of each database
 * through getTypeByLabelValue and rejects a label that matches no constant.
 */
public enum CvDatabaseCategory implements IntegerEnum<CvDatabaseCategory> {

	/**
	 * The integers are stored in the database: keep each one unique and unchanged.
	 */
	PUBLICATION_DBS(1, "Publication databases"),
	/**
	 * Every database that is not a publication database; the loader needs a category for each.
	 */
	OTHER_DBS(2, "Other databases");

	private final Integer integerValue;
	private final String label;

	CvDatabaseCategory(Integer integerValue, String label) {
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

	public static CvDatabaseCategory getTypeByIntegerValue(Integer integerValue) {
		return IntegerEnumReflect.getEnumFromIntegerValue(CvDatabaseCategory.class, integerValue);
	}

	/**
	 * Exact, case-sensitive match on the label; null when no constant has it.
	 */
	public static CvDatabaseCategory getTypeByLabelValue(String label) {
		return IntegerEnumReflect.getEnumFromLabel(CvDatabaseCategory.class, label);
	}
}
