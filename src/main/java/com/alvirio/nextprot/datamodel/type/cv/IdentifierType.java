package com.alvirio.nextprot.datamodel.type.cv;

import com.alvirio.nextprot.datamodel.type.IntegerEnum;
import com.alvirio.nextprot.datamodel.type.IntegerEnumReflect;

/**
 * Type of a sequence identifier; it discriminates the SequenceIdentifier subclasses in the
 * database. MASTER_SEQUENCE must stay 1: native SQL selects masters with cv_type_id = 1.
 * MappingAnnotation builds MappingAnnotationType names from these constant names.
 */
public enum IdentifierType implements IntegerEnum<IdentifierType> {

	/**
	 * The integers are stored in the database: keep each one unique and unchanged.
	 */
	MASTER_SEQUENCE(1, "master sequence"),
	PROTEIN_ISOFORM(2, "protein isoform"),
	TRANSCRIPT(3, "transcript"),
	GENE(4, "gene"),
	EXON(5, "exon"),
	ANTIBODY(6, "antibody"),
	PEPTIDE(7, "peptide");

	private final Integer integerValue;
	private final String label;

	IdentifierType(Integer integerValue, String label) {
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

	public static IdentifierType getTypeByIntegerValue(Integer integerValue) {
		return IntegerEnumReflect.getEnumFromIntegerValue(IdentifierType.class, integerValue);
	}
}
