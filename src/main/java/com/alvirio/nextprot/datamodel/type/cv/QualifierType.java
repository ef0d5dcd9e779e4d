package com.alvirio.nextprot.datamodel.type.cv;

import com.alvirio.nextprot.datamodel.type.IntegerEnum;
import com.alvirio.nextprot.datamodel.type.IntegerEnumReflect;

/**
 * Type of qualifier for any terminological entities.
 * <p/>
 */
public enum QualifierType implements IntegerEnum<QualifierType> {

	/**
	 * The first four entries carry no ECO code, and their abbreviation and display label share the
	 * same text. UNKNOWN is shown as "Curated", so anything user-facing should read displayLabel
	 * rather than the constant name.
	 */
	POTENTIAL(1, "POTENTIAL", "Potential", "Potential", "There is some logical or conclusive evidence that the given annotation could apply. Often used to present results from protein sequence analysis software tools.", null),
	PROBABLE(2, "PROBABLE", "Probable", "Probable", "Stronger evidence than the qualifier Potential: there must be at least some experimental evidence.", null),
	BY_SIMILARITY(3, "BY_SIMILARITY", "By similarity", "By similarity", "Information propagated from other organisms.", null),
	/**
	 * getTypeByIntegerValue resolves constants by these integers, so each must stay unique and
	 * must not be reassigned. A new entry takes the next free number after the highest, e.g. 27.
	 */
	UNKNOWN(4, "UNKNOWN", "Curated", "Curated", "Not applicable or not known.", null),

	// | EXP | Inferred from Experiment |
	// | IDA | Inferred from Direct Assay |
	// | IPI | Inferred from Physical Interaction |
	// | IMP | Inferred from Mutant Phenotype |
	// | IGI | Inferred from Genetic Interaction |
	// | IEP | Inferred from Expression Pattern |
	// | ISS | Inferred from Sequence or Structural Similarity |
	// | ISO | Inferred from Sequence Orthology |
	// | ISA | Inferred from Sequence Alignment |
	// | ISM | Inferred from Sequence Model |
	// | IGC | Inferred from Genomic Context |
	// | RCA | Inferred from Reviewed Computational Analysis |
	// | TAS | Traceable Author Statement |
	// | NAS | Non-traceable Author Statement |
	// | IC | Inferred by Curator |
	// | ND | No biological Data available |
	// | IEA | Inferred from Electronic Annotation |
	// | NR | Not Recorded |
	//
	EXP(5, "EXP", "EXP", "Inferred from Experiment", "Inferred from Experiment", "ECO:0000269"),
	/**
	 * From the evidence codes on, abbreviation is the code itself and displayLabel equals
	 * definition. eco holds the matching ECO identifier, or null as for NR.
	 */
	IDA(6, "IDA", "IDA", "Inferred from Direct Assay", "Inferred from Direct Assay", "ECO:0000314"),
	IPI(7, "IPI", "IPI", "Inferred from Physical Interaction", "Inferred from Physical Interaction", "ECO:0000353"),
	IMP(8, "IMP", "IMP", "Inferred from Mutant Phenotype", "Inferred from Mutant Phenotype", "ECO:0000315"),
	IGI(9, "IGI", "IGI", "Inferred from Genetic Interaction", "Inferred from Genetic Interaction", "ECO:0000316"),
	IEP(10, "IEP", "IEP", "Inferred from Expression Pattern", "Inferred from Expression Pattern", "ECO:0000270"),
	ISS(11, "ISS", "ISS", "Inferred from Sequence or Structural Similarity", "Inferred from Sequence or Structural Similarity", "ECO:0000250"),
	ISO(12, "ISO", "ISO", "Inferred from Sequence Orthology", "Inferred from Sequence Orthology", "ECO:0000266"),
	ISA(13, "ISA", "ISA", "Inferred from Sequence Alignment", "Inferred from Sequence Alignment", "ECO:0000247"),
	ISM(14, "ISM", "ISM", "Inferred from Sequence Model", "Inferred from Sequence Model", "ECO:0000255"),
	IGC(15, "IGC", "IGC", "Inferred from Genomic Context", "Inferred from Genomic Context", "ECO:0000317"),
	RCA(16, "RCA", "RCA", "Inferred from Reviewed Computational Analysis", "Inferred from Reviewed Computational Analysis", "ECO:0000245"),
	TAS(17, "TAS", "TAS", "Traceable Author Statement", "Traceable Author Statement", "ECO:0000304"),
	NAS(18, "NAS", "NAS", "Non-traceable Author Statement", "Non-traceable Author Statement", "ECO:0000303"),
	IC(19, "IC", "IC", "Inferred by Curator", "Inferred by Curator", "ECO:0000305"),
	ND(20, "ND", "ND", "No biological Data available", "No biological Data available", "ECO:0000307"),
	IEA(21, "IEA", "IEA", "Inferred from Electronic Annotation", "Inferred from Electronic Annotation", "ECO:0000501"),
	NR(22, "NR", "NR", "Not Recorded", "Not Recorded", null),
	IBA(23, "IBA", "IBA", "Inferred from Biological aspect of Ancestor", "Inferred from Biological aspect of Ancestor", "ECO:0000318"),
	IBD(24, "IBD", "IBD", "Inferred from Biological aspect of Descendant", "Inferred from Biological aspect of Descendant", "ECO:0000319"),
	IKR(25, "IKR", "IKR", "Inferred from Key Residues", "Inferred from Key Residues", "ECO:0000320"),
	IRD(26, "IRD", "IRD", "Inferred from Rapid Divergence", "Inferred from Rapid Divergence", "ECO:0000321"),
	;

	private final Integer integerValue;
	private final String label;
	private final String abbreviation;
	private final String displayLabel;
	private final String definition;
	private final String eco;

	/**
	 * Argument order is integer value, label, abbreviation, display label, definition, ECO id.
	 * Swapping two of the strings still compiles, so check the order when adding entries.
	 */
	QualifierType(Integer integerValue, String label, String abbreviation, String displayLabel, String definition, String eco) {
		this.integerValue = integerValue;
		this.label = label;
		this.abbreviation = abbreviation;
		this.displayLabel = displayLabel;
		this.definition = definition;
		this.eco = eco;
	}

	@Override
	public Integer getIntegerValue() {
		return integerValue;
	}

	public String getLabel() {
		return label;
	}

	public String getAbbreviation(){ return abbreviation; }

	public String getDisplayLabel(){ return displayLabel; }

	public String getDefinition() { return definition; }

	public String getEco() { return eco; }

	/**
	 * Maps a stored integer back to its constant through IntegerEnumReflect, matching on
	 * getIntegerValue.
	 */
	public static QualifierType getTypeByIntegerValue(Integer integerValue) {
		return IntegerEnumReflect.getEnumFromIntegerValue(QualifierType.class, integerValue); 
	}

}
