package com.alvirio.nextprot.datamodel.type.cv;

import com.alvirio.nextprot.datamodel.type.IntegerEnum;
import com.alvirio.nextprot.datamodel.type.IntegerEnumReflect;

/**
 * Type of a mapping between two sequence identifiers. Each name is the mapped identifier's
 * IdentifierType name, an underscore, then the reference identifier's IdentifierType name
 * (MappingAnnotation looks the constant up with valueOf).
 */
public enum MappingAnnotationType implements IntegerEnum<MappingAnnotationType> {

	/**
	 * The integers are stored in the database: keep each one unique and unchanged.
	 */
	PROTEIN_ISOFORM_MASTER_SEQUENCE(1, "protein isoform on master sequence"),
	PROTEIN_ISOFORM_TRANSCRIPT(2, "protein isoform on transcript"),
	PROTEIN_ISOFORM_GENE(3, "protein isoform on gene"),
	ANTIBODY_PROTEIN_ISOFORM(4, "antibody on protein isoform"),
	PEPTIDE_PROTEIN_ISOFORM(5, "peptide on protein isoform"),
	ANTIBODY_MASTER_SEQUENCE(6, "antibody on master sequence"),
	PEPTIDE_MASTER_SEQUENCE(7, "peptide on master sequence"),
	TRANSCRIPT_GENE(8, "transcript on gene"),
	EXON_TRANSCRIPT(9, "exon on transcript"),
	MASTER_SEQUENCE_GENE(10, "master sequence on gene"),
	EXON_GENE(11, "exon on gene");

	private final Integer integerValue;
	private final String label;

	MappingAnnotationType(Integer integerValue, String label) {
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

	public static MappingAnnotationType getTypeByIntegerValue(Integer integerValue) {
		return IntegerEnumReflect.getEnumFromIntegerValue(MappingAnnotationType.class, integerValue);
	}
}
