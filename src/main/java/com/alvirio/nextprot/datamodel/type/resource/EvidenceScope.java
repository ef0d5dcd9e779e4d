/*
 * Maps free-text headings or feature descriptions to evidence scopes by regular expression. Each
 * constant carries an uppercase pattern for the text, an optional pattern for picking a
 * controlled-vocabulary term, the annotation categories it stands for, and a positional flag. The
 * constants form two blocks: category scopes with the flag false, then feature scopes with the
 * flag true. Callers read the patterns through the getters and do the matching themselves.
 */
package com.alvirio.nextprot.datamodel.type.resource;

import com.alvirio.nextprot.datamodel.type.annotation.AnnotationCategory;

/**
 * An evidence is either :
 * <p>
 * <li> a featured region in the protein (interval with one or several positions)
 * <li> a category (ex: "FUNCTION")
 * <li> a generic feature (ex: INTERACTION with PRO_0000220171)
 * <p>
 * <p>
 * A resource entry is at least tagged with one evidence scope.
 * Apart from position, a scope has at least a category scope (a generic feature scope is always also
 * a category scope).
 */
public enum EvidenceScope {

    // FEATURE CATEGORIES
    FUNCTION("^(POSSIBLE|PROBABLE|PUTATIVE|PRELIMINARY)?\\s*FUNCTION\\b.*", null, new AnnotationCategory[] {AnnotationCategory.FUNCTION}, false),
    /**
     * Patterns ending in $ must match the whole heading, so "COFACTOR" matches but "COFACTORS"
     * does not; patterns ending in \b.* accept anything after the keyword.
     */
    COFACTOR("^COFACTOR$", null, new AnnotationCategory[] {AnnotationCategory.COFACTOR}, false),
    /**
     * The optional qualifier prefix recurs in FUNCTION and SUBUNIT: "PROBABLE INTERACTION WITH X"
     * matches, and so does a bare "INTERACTION" since both groups are optional.
     */
    INTERACTION("^(POSSIBLE|PROBABLE|PUTATIVE|PRELIMINARY)?\\s*INTERACTION( (WITH|IN|OF))?.*", null, new AnnotationCategory[] {AnnotationCategory.SUBUNIT}, false),
    /**
     * \S*MERIZATION takes any non-space run before MERIZATION, so "DIMERIZATION" and
     * "HOMODIMERIZATION" both match; INTERACTION and SUBUNIT share the SUBUNIT category.
     */
    SUBUNIT("^(POSSIBLE|PROBABLE|PUTATIVE|PRELIMINARY)?\\s*(SUBUNIT|\\S*MERIZATION|QUATERNARY STRUCTURE)\\b.*", null, new AnnotationCategory[] {AnnotationCategory.SUBUNIT}, false),
    TISSUE("^TISSUE SPECIFICITY\\b.*", null, new AnnotationCategory[] {AnnotationCategory.EXPRESSION_INFO}, false),
    SUBCELLULAR_LOCATION("^(PRELIMINARY)?\\s*SUBCELLULAR LOCATION\\b.*", null, new AnnotationCategory[] {AnnotationCategory.SUBCELLULAR_LOCATION}, false),
    INDUCTION("^INDUCTION\\b.*", null, new AnnotationCategory[] {AnnotationCategory.INDUCTION}, false),
    DEVELOPMENTAL_STAGE("^DEVELOPMENTAL STAGE$", null, new AnnotationCategory[] {AnnotationCategory.DEVELOPMENTAL_STAGE}, false),
    ALLERGENICITY("^ALLERGENICITY$", null, new AnnotationCategory[] {AnnotationCategory.ALLERGEN}, false),
    PATHWAY("^PATHWAY$", null, new AnnotationCategory[] {AnnotationCategory.PATHWAY}, false),
    POLYMORPHISM("^POLYMORPHISM$", null, new AnnotationCategory[] {AnnotationCategory.POLYMORPHISM}, false),
    ENZYME_REGULATION("^ENZYME REGULATION$", null, new AnnotationCategory[] {AnnotationCategory.ENZYME_REGULATION}, false),
    ENZYME_ACTIVITY("^ENZYME ACTIVITY\\b.*", null, new AnnotationCategory[] {AnnotationCategory.CATALIYTIC_ACTIVITY}, false),
    /**
     * ENZYME_ACTIVITY and CATALYTIC_ACTIVITY are two headings for the same category, so one
     * category can be reached from more than one scope.
     */
    CATALYTIC_ACTIVITY("^CATALYTIC ACTIVITY\\b.*", null, new AnnotationCategory[] {AnnotationCategory.CATALIYTIC_ACTIVITY}, false),
    /**
     * (S)? lets both "DOMAIN" and "DOMAINS" match, and nothing longer, because of the $ anchor.
     */
    DOMAIN("^DOMAIN(S)?$", null, new AnnotationCategory[] {AnnotationCategory.DOMAIN_INFO}, false),
    DISULFIDE_BOND("^DISULFIDE BOND(S)?$", null, new AnnotationCategory[] {AnnotationCategory.DISULFIDE_BOND}, false),
    ACTIVE_SITE("^ACTIVE SITE(S)?$", null, new AnnotationCategory[] {AnnotationCategory.ACTIVE_SITE}, false),

    // POSITIONAL FEATURES
    VARIANT("(?!.*(DEL|INS))^VARIANT(S)?.*", null, new AnnotationCategory[] {AnnotationCategory.SEQ_VARIANT}, true),
    /**
     * Positional patterns demand the keyword at the start; the modification ones also need the
     * word AT later, e.g. "PHOSPHORYLATION AT SER-15" matches PHOSPHORYLATION but
     * "PHOSPHORYLATION" alone does not.
     */
    MUTAGENESIS("^MUTAGENESIS OF.*", null, new AnnotationCategory[] {AnnotationCategory.MUTAGENESIS}, true),
    /**
     * The second argument is the vocabulary-term pattern, written in the term's own case rather
     * than uppercase, e.g. "N6-acetyllysine" matches ^(N-acetyl|N6-acetyl).*.
     */
    ACETYLATION("^ACETYLATION\\b.*\\bAT\\b.*", "^(N-acetyl|N6-acetyl).*", new AnnotationCategory[] {AnnotationCategory.AMINO_ACID_MODIF}, true),
    PHOSPHORYLATION("^PHOSPHORYLATION\\b.*\\bAT\\b.*", "^Phospho.*", new AnnotationCategory[] {AnnotationCategory.AMINO_ACID_MODIF}, true),
    /**
     * This term pattern is open on both sides, so any term containing lowercase "methyl"
     * qualifies, e.g. "N6,N6-dimethyllysine".
     */
    METHYLATION("^METHYLATION\\b.*\\bAT\\b.*", ".*methyl.*", new AnnotationCategory[] {AnnotationCategory.AMINO_ACID_MODIF}, true),
    PYRROLIDONE_CARBOXYLIC_ACID("^PYRROLIDONE CARBOXYLIC ACID\\b.*\\bAT\\b.*", "Pyrrolidone carboxylic acid", new AnnotationCategory[] {AnnotationCategory.AMINO_ACID_MODIF}, true),
    GAMMA_CARBOXYGLUTAMATION("^GAMMA-CARBOXYGLUTAMATION\\b.*\\bAT\\b.*", "^4-carboxyglutamate.*", new AnnotationCategory[] {AnnotationCategory.AMINO_ACID_MODIF}, true),
    HYDROXYLATION("^HYDROXYLATION\\b.*\\bAT\\b.*", "^(4-hydroxyproline|5-hydroxylysine).*", new AnnotationCategory[] {AnnotationCategory.AMINO_ACID_MODIF}, true),
    SULFATION("^SULFATION\\b.*\\bAT\\b.*", "^Sulfo.*", new AnnotationCategory[] {AnnotationCategory.AMINO_ACID_MODIF}, true),
    ADP_RIBOSYLATION("^ADP-RIBOSYLATION\\b.*\\bAT\\b.*", "^ADP-ribosyl.*", new AnnotationCategory[] {AnnotationCategory.AMINO_ACID_MODIF}, true),
    DEAMIDATION("^DEAMIDATION\\b.*\\bAT\\b.*", "^Deamidated.*", new AnnotationCategory[] {AnnotationCategory.AMINO_ACID_MODIF}, true),
    AMIDATION("^AMIDATION\\b.*\\bAT\\b.*", ".*amide$", new AnnotationCategory[] {AnnotationCategory.AMINO_ACID_MODIF}, true),
    NITRATION("^NITRATION\\b.*\\bAT\\b.*", "^Nitrated.*", new AnnotationCategory[] {AnnotationCategory.AMINO_ACID_MODIF}, true),
    S_NITROSYLATION("^S-NITROSYLATION\\b.*\\bAT\\b.*", "^S-nitroso.*", new AnnotationCategory[] {AnnotationCategory.AMINO_ACID_MODIF}, true),
    /**
     * Glycosylation and glycation share one scope with no term pattern, so getCvtermRegexp returns
     * null here.
     */
    GLYCOSYLATION("^(GLYCOSYLATION|GLYCATION)\\b.*\\bAT\\b.*", null, new AnnotationCategory[] {AnnotationCategory.GLYCO_SITE}, true),
    GPI_ANCHOR("^GPI-ANCHOR\\b.*\\bAT\\b.*", "^(GPI-anchor|GPI-like anchor).*", new AnnotationCategory[] {AnnotationCategory.LIPID_BINDING}, true),
    ISOPRENYLATION("^ISOPRENYLATION\\b.*\\bAT\\b.*", "^(S-farnesyl|S-geranylgeranyl).*", new AnnotationCategory[] {AnnotationCategory.LIPID_BINDING}, true),
    CHOLESTERYLATION("^CHOLESTERYLATION\\b.*\\bAT\\b.*", "^Cholesterol glycine ester.*", new AnnotationCategory[] {AnnotationCategory.LIPID_BINDING}, true),
    LIPIDATION("^LIPIDATION\\b.*\\bAT\\b.*", "^(Omega-hydroxyceramide|phosphatidylethanolamine amidated).*", new AnnotationCategory[] {AnnotationCategory.LIPID_BINDING}, true),
    MYRISTOYLATION("^MYRISTOYLATION\\b.*\\bAT\\b.*", "^(N-myristoyl|N6-myristoyl).*", new AnnotationCategory[] {AnnotationCategory.LIPID_BINDING}, true),
    /**
     * The leading . stands for any single character, so both "S-palmitoyl cysteine" and
     * "N-palmitoyl cysteine" match.
     */
    PALMITOYLATION("^PALMITOYLATION\\b.*\\bAT\\b.*", "^.-palmitoyl.*", new AnnotationCategory[] {AnnotationCategory.LIPID_BINDING}, true),
    /**
     * Three modification keywords fold into one cross-link scope, all tied to the same term
     * pattern.
     */
    CROSS_LINK("^(NEDDYLATION|SUMOYLATION|UBIQUITINATION)\\b.*\\bAT\\b.*", "^Glycyl lysine isopeptide.*", new AnnotationCategory[] {AnnotationCategory.CROSS_LINK}, true),

    ;

    private String regexp;
    private String cvtermRegexp;
    private AnnotationCategory[] annotationCategories;
    private boolean isPositional;

    EvidenceScope(String regexp, String cvtermRegexp, AnnotationCategory[] annotationCategories, boolean isPositional) {
        this.regexp = regexp;
        this.cvtermRegexp = cvtermRegexp;
        this.annotationCategories = annotationCategories;
        this.isPositional = isPositional;
    }

    /**
     * A regexp to find this evidence scope from a free text.
     */
    public String getRegexp() {
        return regexp;
    }

    /**
     * A regexp to find the most suited controlled vocabulary term associated to a free text.
     * May be null.
     */
    public String getCvtermRegexp() {
        return cvtermRegexp;
    }

    /**
     * @return the annotation categories that can be propagated to this evidence scope.
     */
    public AnnotationCategory[] getAnnotationCategories() {
        // Returns the constant's own array, not a copy, so writing into it changes the categories
        // seen by every later caller.
        return annotationCategories;
    }

    /**
     * @return true if this evidence scope has positional information
     */
    public boolean isPositional() {
        return isPositional;
    }
}
