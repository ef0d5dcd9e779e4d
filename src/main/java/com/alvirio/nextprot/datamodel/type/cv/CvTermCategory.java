package com.alvirio.nextprot.datamodel.type.cv;

import com.alvirio.nextprot.datamodel.type.IntegerEnum;
import com.alvirio.nextprot.datamodel.type.IntegerEnumReflect;

/**
 * Category (vocabulary) of a CV term.
 * <p>
 * The label is the category name used in the CV files (resolved by getTypeByLabel); the display
 * label is the text shown to users (e.g. by the search filters). Terms of an indexed category are
 * put in the full-text index; these are the vocabularies that have a search filter on CvTerm.
 * </p>
 */
public enum CvTermCategory implements IntegerEnum<CvTermCategory> {

	/**
	 * The integers are stored in the database: keep each one unique and unchanged.
	 */
	BIO_SEQUENCE_ANNOTATION(1, "Bio sequence annotations", "Annotation type", false),
	ECO(2, "Evidence codes", "Evidence code", false),
	ENZYME(3, "Enzyme classification", "Enzyme", true),
	GO_MOLECULAR_FUNCTION(4, "Go molecular function", "GO molecular function", true),
	GO_BIOLOGICAL_PROCESS(5, "Go biological process", "GO biological process", true),
	GO_CELLULAR_COMPONENT(6, "Go cellular component", "GO cellular component", true),
	MESH(7, "MeSH", "MeSH", true),
	MESH_ANATOMY(8, "MeSH anatomy", "MeSH anatomy", false),
	NEXTPROT_FAMILY(9, "Nextprot families", "Family", true),
	NEXTPROT_TISSUE(10, "Nextprot tissues", "Tissue", true),
	UNIPROT_CELL_LINE(11, "Uniprot cell lines", "Cell line", true),
	UNIPROT_DISEASE(12, "Uniprot diseases", "Disease", true),
	UNIPROT_DOMAIN(13, "Uniprot domains", "Domain", true),
	UNIPROT_KW(14, "Uniprot keywords", "Keyword", true),
	UNIPROT_METAL(15, "Uniprot metals", "Metal", true),
	UNIPROT_PTM(16, "Uniprot post translational modifications", "PTM", true),
	UNIPROT_PW(17, "Uniprot pathways", "Pathway", true),
	UNIPROT_SUBCELL_LOC(18, "Uniprot subcellular locations", "Subcellular location", true),
	UNIPROT_SUBCELL_ORIENTATION(19, "Uniprot subcellular orientations", "Subcellular orientation", false),
	UNIPROT_SUBCELL_TOPO(20, "Uniprot subcellular topologies", "Subcellular topology", false),
	UNIPROT_TOPOLOGY(21, "Uniprot topological domains", "Topological domain", false);

	private final Integer integerValue;
	private final String label;
	private final String displayLabel;
	private final boolean indexed;

	CvTermCategory(Integer integerValue, String label, String displayLabel, boolean indexed) {
		this.integerValue = integerValue;
		this.label = label;
		this.displayLabel = displayLabel;
		this.indexed = indexed;
	}

	@Override
	public Integer getIntegerValue() {
		return integerValue;
	}

	public String getLabel() {
		return label;
	}

	public String getDisplayLabel() {
		return displayLabel;
	}

	/**
	 * True when the terms of this category go into the full-text index.
	 */
	public static boolean isIndexed(CvTermCategory category) {
		return category.indexed;
	}

	public static CvTermCategory getTypeByIntegerValue(Integer integerValue) {
		return IntegerEnumReflect.getEnumFromIntegerValue(CvTermCategory.class, integerValue);
	}

	/**
	 * Exact, case-sensitive match on the label; null when no constant has it.
	 */
	public static CvTermCategory getTypeByLabel(String label) {
		return IntegerEnumReflect.getEnumFromLabel(CvTermCategory.class, label);
	}
}
