/*
 * Lists the kinds of synonym, each carrying an integer code and a readable label; a constant can
 * be recovered from its stored code through getTypeByIntegerValue or from its label text through
 * getTypeByLabel.
 */
package com.alvirio.nextprot.datamodel.type.cv;

import com.alvirio.nextprot.datamodel.type.IntegerEnum;
import com.alvirio.nextprot.datamodel.type.IntegerEnumReflect;

/**
 * Synonym types for the relation between protein and synonym.
 */
public enum SynonymType implements IntegerEnum<SynonymType> {

	NAME (1, "name"),
	IDENTIFIER (10, "identifier"),
	ACCESSION_CODE (20, "accession code"),
	ALLERGEN (30, "allergen"),
	CD_ANTIGEN (40, "CD antigen"),
	INN (50, "International Nonproprietary Name"),
	REGION_NAME (60, "region name"),
	ORF_NAME (70, "open reading frame"),
	CLONE_NAME (80, "clone name"),
	EC (90, "enzyme name"),
	GENE_NAME (100, "gene name"),
	CONTEXT_SIGNATURE (110, "context signature"),
	HGVS(120, "HGVS variant nomenclature"),
	IPI(130, "International Protein Index");

	private final Integer integerValue;
	private final String label;

	SynonymType(final Integer integerValue, String label) {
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

	public static SynonymType getTypeByIntegerValue(final Integer integerValue) {
		return IntegerEnumReflect.getEnumFromIntegerValue(SynonymType.class, integerValue);
	}

	/**
	 * Returns the type whose label matches, ignoring case, or null if none does.
	 */
	public static SynonymType getTypeByLabel(final String label){
		// Scans constants in declaration order and returns the first whose label equals the
		// argument ignoring case; "Gene Name" gives GENE_NAME, while "orf name" gives null because
		// ORF_NAME's label is "open reading frame". A null argument matches no label.
		for (SynonymType type: SynonymType.values()) {
			if (type.getLabel().equalsIgnoreCase(label)) {
				return type;
			}
		}
		return null;
	}

}
