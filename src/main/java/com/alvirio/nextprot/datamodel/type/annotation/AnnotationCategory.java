package com.alvirio.nextprot.datamodel.type.annotation;

import com.alvirio.nextprot.datamodel.type.IntegerEnum;
import com.alvirio.nextprot.datamodel.type.IntegerEnumReflect;

import java.util.Arrays;
import java.util.List;

/**
 * Category of an annotation, one per CV term of the BIO_SEQUENCE_ANNOTATION vocabulary.
 * <p>
 * The label is the cv_name of that term (an annotation's category is looked up from the name of
 * its annotation type term) and the integer value is its cv term id. The categories form a tree
 * through getParent(): ANNOTATION is the root, GENERAL_ANNOTATION, ONTOLOGY_ANNOTATION and FEATURE
 * the annotation classes, and below FEATURE the feature roots MOLECULE_PROCESSING,
 * REGION_OF_INTEREST, SITE, AMINO_ACID_MODIF, SECONDARY_STRUCTURE, VARIANT and MISDEFINED_REGION.
 * </p>
 * <p>
 * AnnotationFactory walks up the terms until it reaches an id of at most 100 and picks the bean
 * class from that root, so these roots have ids 1 to 11 and every category below one of them has
 * an id above 100. Declare a parent before its children.
 * </p>
 */
public enum AnnotationCategory implements IntegerEnum<AnnotationCategory> {

	// Roots (ids up to 100): the annotation classes and the feature roots
	ANNOTATION(1, "annotation", "Annotation", null),
	GENERAL_ANNOTATION(2, "general annotation", "General annotation", ANNOTATION),
	ONTOLOGY_ANNOTATION(3, "ontology annotation", "Ontology annotation", ANNOTATION),
	FEATURE(4, "feature", "Feature", ANNOTATION),
	MOLECULE_PROCESSING(5, "molecule processing", "Molecule processing", FEATURE),
	REGION_OF_INTEREST(6, "region of interest", "Region", FEATURE),
	SITE(7, "site", "Site", FEATURE),
	/**
	 * Amino-acid modifications (this category and its children) are not integrated: integrated
	 * annotations keep their links to the source modification.
	 */
	AMINO_ACID_MODIF(8, "modified residue", "Modified residue", FEATURE, false),
	SECONDARY_STRUCTURE(9, "secondary structure", "Secondary structure", FEATURE),
	VARIANT(10, "variant", "Variant", FEATURE),
	MISDEFINED_REGION(11, "misdefined region", "Misdefined region", FEATURE),

	// General annotations
	FUNCTION(101, "function", "Function", GENERAL_ANNOTATION),
	CATALIYTIC_ACTIVITY(102, "catalytic activity", "Catalytic activity", GENERAL_ANNOTATION),
	COFACTOR(103, "cofactor", "Cofactor", GENERAL_ANNOTATION),
	ENZYME_REGULATION(104, "enzyme regulation", "Enzyme regulation", GENERAL_ANNOTATION),
	PATHWAY(105, "pathway", "Pathway", GENERAL_ANNOTATION),
	SUBUNIT(106, "subunit", "Subunit", GENERAL_ANNOTATION),
	SELF_ASSOCIATION(107, "self association", "Self association", GENERAL_ANNOTATION),
	BINARY(108, "binary interaction", "Binary interaction", GENERAL_ANNOTATION),
	COMPLEX(109, "complex", "Complex", GENERAL_ANNOTATION),
	EXPRESSION_INFO(110, "expression info", "Expression", GENERAL_ANNOTATION),
	INDUCTION(111, "induction", "Induction", GENERAL_ANNOTATION),
	DEVELOPMENTAL_STAGE(112, "developmental stage", "Developmental stage", GENERAL_ANNOTATION),
	SUBCELLULAR_LOCATION(113, "subcellular location", "Subcellular location", GENERAL_ANNOTATION),
	SUBCELLULAR_LOCATION_INFO(114, "subcellular location info", "Subcellular location note", GENERAL_ANNOTATION),
	DOMAIN_INFO(115, "domain info", "Domain", GENERAL_ANNOTATION),
	FAMILY_NAME(116, "family name", "Family", GENERAL_ANNOTATION),
	PTM(117, "PTM info", "PTM", GENERAL_ANNOTATION),
	POLYMORPHISM(118, "polymorphism", "Polymorphism", GENERAL_ANNOTATION),
	DISEASE(119, "disease", "Disease", GENERAL_ANNOTATION),
	ALLERGEN(120, "allergen", "Allergen", GENERAL_ANNOTATION),
	BIOTECHNOLOGY(121, "biotechnology", "Biotechnology", GENERAL_ANNOTATION),
	PHARMACEUTICAL(122, "pharmaceutical", "Pharmaceutical", GENERAL_ANNOTATION),
	TOXIC_DOSE(123, "toxic dose", "Toxic dose", GENERAL_ANNOTATION),
	CAUTION(124, "caution", "Caution", GENERAL_ANNOTATION),
	SEQUENCE_CAUTION(125, "sequence caution", "Sequence caution", GENERAL_ANNOTATION),
	MISCELLANEOUS(126, "miscellaneous", "Miscellaneous", GENERAL_ANNOTATION),

	// Ontology annotations
	UNIPROT_KW(127, "uniprot keyword", "Keyword", ONTOLOGY_ANNOTATION),
	GO_FUNCTION(128, "go molecular function", "GO molecular function", ONTOLOGY_ANNOTATION),
	GO_PROCESS(129, "go biological process", "GO biological process", ONTOLOGY_ANNOTATION),
	GO_LOCATION(130, "go cellular component", "GO cellular component", ONTOLOGY_ANNOTATION),
	EC(131, "enzyme classification", "Enzyme classification", ONTOLOGY_ANNOTATION),
	TISSUE(132, "tissue", "Tissue expression", ONTOLOGY_ANNOTATION),

	// Features
	INITIATOR_METHIONINE(133, "initiator methionine", "Initiator methionine", MOLECULE_PROCESSING),
	SIGNAL_PEPTIDE(134, "signal peptide", "Signal peptide", MOLECULE_PROCESSING),
	TRANSIT_PEPTIDE(135, "transit peptide", "Transit peptide", MOLECULE_PROCESSING),
	MATURATION_PEPTIDE(136, "maturation peptide", "Maturation peptide", MOLECULE_PROCESSING),
	MATURE_PROTEIN(137, "mature protein", "Mature protein", MOLECULE_PROCESSING),
	DOMAIN(138, "domain", "Domain", REGION_OF_INTEREST),
	ZINC_FINGER(139, "zinc finger region", "Zinc finger", REGION_OF_INTEREST),
	DNA_BINDING(140, "DNA-binding region", "DNA binding", REGION_OF_INTEREST),
	NUC_PHOSPHATE_BINDING(141, "nucleotide phosphate-binding region", "Nucleotide binding", REGION_OF_INTEREST),
	TRANSMEMBRANE(142, "transmembrane region", "Transmembrane", REGION_OF_INTEREST),
	TOPO_DOMAIN(143, "topological domain", "Topological domain", REGION_OF_INTEREST),
	CODING_SEQUENCE(144, "coding sequence", "Coding sequence", REGION_OF_INTEREST),
	ACTIVE_SITE(145, "active site", "Active site", SITE),
	GLYCO_SITE(146, "glycosylation site", "Glycosylation", AMINO_ACID_MODIF, false),
	CROSS_LINK(147, "cross-link", "Cross-link", AMINO_ACID_MODIF, false),
	LIPID_BINDING(148, "lipid moiety-binding region", "Lipidation", AMINO_ACID_MODIF, false),
	DISULFIDE_BOND(149, "disulfide bond", "Disulfide bond", AMINO_ACID_MODIF, false),
	/**
	 * Not integrated: integrated annotations keep their links to the source variant.
	 */
	SEQ_VARIANT(150, "sequence variant", "Sequence variant", VARIANT, false),
	MUTAGENESIS(151, "mutagenesis site", "Mutagenesis", VARIANT),
	SEQ_CONFLICT(152, "sequence conflict", "Sequence conflict", VARIANT),
	ALIGNMENT_CONFLICT(153, "alignment conflict", "Alignment conflict", VARIANT);

	private final Integer integerValue;
	private final String label;
	private final String displayLabel;
	private final AnnotationCategory parent;
	private final boolean integrable;

	AnnotationCategory(Integer integerValue, String label, String displayLabel, AnnotationCategory parent) {
		this(integerValue, label, displayLabel, parent, true);
	}

	AnnotationCategory(Integer integerValue, String label, String displayLabel, AnnotationCategory parent, boolean integrable) {
		this.integerValue = integerValue;
		this.label = label;
		this.displayLabel = displayLabel;
		this.parent = parent;
		this.integrable = integrable;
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
	 * The direct parent; null only for ANNOTATION.
	 */
	public AnnotationCategory getParent() {
		return parent;
	}

	/**
	 * Whether annotations of this category take part in the annotation integration.
	 */
	public boolean isIntegrable() {
		return integrable;
	}

	/**
	 * True when the given category is this one or one of its ancestors, so
	 * FEATURE.isChildOf(FEATURE) and SIGNAL_PEPTIDE.isChildOf(FEATURE) are both true.
	 */
	public boolean isChildOf(AnnotationCategory category) {
		for (AnnotationCategory c = this; c != null; c = c.parent) {
			if (c == category) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Feature categories propagated to the isoforms before the others: the mature protein
	 * postprocessor and the propagation of modified residues read them on the isoforms.
	 */
	public static List<AnnotationCategory> categoriesToProcessFirst() {
		return Arrays.asList(INITIATOR_METHIONINE, SIGNAL_PEPTIDE, TRANSIT_PEPTIDE, MATURATION_PEPTIDE,
				MATURE_PROTEIN, TRANSMEMBRANE, TOPO_DOMAIN);
	}

	/**
	 * Categories whose annotations are skipped (null) rather than failing the load when they
	 * cannot be built, e.g. GO annotations citing an unknown GO evidence code or term.
	 */
	public static List<AnnotationCategory> getAnnotationCategoriesWithErrorsTolerance() {
		return Arrays.asList(GO_FUNCTION, GO_PROCESS, GO_LOCATION);
	}

	/**
	 * Categories whose annotations may name a CV term missing from the database: the annotation is
	 * then built without its term instead of failing.
	 */
	public static List<AnnotationCategory> getAnnotationCategoriesWithIncompleteCVs() {
		return Arrays.asList(DOMAIN, ZINC_FINGER, DNA_BINDING, NUC_PHOSPHATE_BINDING, MATURE_PROTEIN);
	}

	public static AnnotationCategory getTypeByIntegerValue(Integer integerValue) {
		return IntegerEnumReflect.getEnumFromIntegerValue(AnnotationCategory.class, integerValue);
	}

	/**
	 * Exact, case-sensitive match on the label (the cv_name of the annotation type term); null when
	 * no constant has it.
	 */
	public static AnnotationCategory getTypeByLabel(String label) {
		return IntegerEnumReflect.getEnumFromLabel(AnnotationCategory.class, label);
	}
}
