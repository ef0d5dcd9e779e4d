/*
 * Sequence variant annotation holding an original and a variant sequence. isMedical first looks
 * for a disease in the evidence contexts, then scans the description clause by clause with text
 * heuristics. isSimilar compares type, CV term, both sequences, the description digest for
 * mutagenesis, and finally the position.
 */
package com.alvirio.nextprot.datamodel.annotation;

import com.alvirio.nextprot.datamodel.annotation.gen.VariantGen;
import com.alvirio.nextprot.datamodel.cv.CvTerm;
import com.alvirio.nextprot.datamodel.type.annotation.AnnotationCategory;
import com.alvirio.nextprot.datamodel.visitor.AnnotationVisitor;
import com.alvirio.nextprot.datamodel.visitor.helper.AnnotationVisitorHelper;

import java.util.Set;

public class Variant extends VariantGen {

    private static final long serialVersionUID = -2971498773102824166L;

    public Variant() {
        super();
    }

    public Variant(Long id) {
        this();
        setId(id);
    }

    public Variant(CvTerm cvAnnotationType, String originalSequence, String variantSequence) {
        super();
        setCvAnnotationType(cvAnnotationType);
        setOriginalSequence(originalSequence);
        setVariantSequence(variantSequence);
    }

    @Override
    public void accept(AnnotationVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * Any evidence whose experimental context has a disease makes the variant medical at once,
     * without reading the description.
     */
    protected boolean isMedical() {

        // Look first at the annotation resource assocs (annotation evidence)
        if (getAnnotationResourceAssocs() != null)
            for (AnnotationResourceAssoc assoc : getAnnotationResourceAssocs())
                if (assoc.getExperimentalContext() != null && assoc.getExperimentalContext().getDisease() != null)
                    return true;

        // Analyze the description
        boolean isMedical = false;
        if (description != null) {
            // Clauses are split on semicolons and one leading space is removed, so "x; In y"
            // yields "In y".
            for (String text : description.split(";")) {
                text = text.replaceAll("^ ", "");
                // A clause qualifies if it starts with "In " or mentions "associated with" in any
                // case; one positive clause is enough.
                if (text.startsWith("In "))
                    isMedical |= isMedical(text, "In");
                if (text.toLowerCase().contains("associated with"))
                    isMedical |= isMedical(text, ".*[Aa]ssociated with");
            }
        }

        return isMedical;

    }

    protected boolean isMedical(String text, String tag) {

        // A disease property makes any qualifying clause medical, before the text rules are tried.
        Set<AnnotationProperty> diseaseProperties = retrievePropertiesByName("disease");
        if (diseaseProperties != null && diseaseProperties.size() > 0)
            return true;
        // Clauses naming alleles, populations, isozymes or percentages are treated as not medical.
        if (text.contains("allele"))
            return false;
        if (text.contains("population"))
            return false;
        if (text.contains("isozyme"))
            return false;
        if (text.contains("%"))
            return false;
        // Only for the "In" tag, a capitalised word after a space rejects the clause: "In
        // Alzheimer disease" returns false while "In breast cancer" reaches the end and returns
        // true.
        if (tag.equals("In") && text.matches("^\\s?" + tag + ".*\\s[A-Z][a-z]+.*"))
            return false;
        if (text.matches("^\\s?" + tag + ".*\\sclone.*"))
            return false;
        if (text.matches("^\\s?" + tag + ".*\\sdbSNP.*"))
            return false;
        // A clause ending with a lone capital letter, such as "In form A", is rejected.
        if (text.matches("^\\s?" + tag + ".*\\s[A-Z]"))
            return false;
        // Also rejects a letter or digit joined by a hyphen to a capitalised word, as in "In type
        // 1-Abc".
        if (text.matches("^\\s?" + tag + ".*\\s[A-Z0-9]-[A-Z][a-z]+.*"))
            return false;
        return true;
    }

    @Override
    public boolean isSimilar(Annotation annot) {

        // The other annotation is viewed as a Variant so its sequences and description can be
        // read.
        Variant variant = new AnnotationVisitorHelper(annot).getVariant();

        if (!getCvAnnotationType().equals(annot.getCvAnnotationType())) {
            return false;
        }

        // CV terms must be both absent or both present and equal.
        if ((getCvTerm() == null) != (annot.getCvTerm() == null)) {
            return false;
        }
        if ((getCvTerm() != null) && (annot.getCvTerm() != null)) {
            if (!getCvTerm().equals(annot.getCvTerm())) {
                return false;
            }
        }

        // Each sequence must be null on both sides or equal.
        if ((getOriginalSequence() == null) != (variant.getOriginalSequence() == null)) {
            return false;
        }
        if (getOriginalSequence() != null && !getOriginalSequence().equals(variant.getOriginalSequence())) {
            return false;
        }

        if ((getVariantSequence() == null) != (variant.getVariantSequence() == null)) {
            return false;
        }
        if (getVariantSequence() != null && !getVariantSequence().equals(variant.getVariantSequence())) {
            return false;
        }

        // Only mutagenesis variants also compare descriptions, matching nulls first and then the
        // digests.
        if (getAnnotationCategory().equals(AnnotationCategory.MUTAGENESIS)) {

            if ((getDescription() == null) != (variant.getDescription() == null)) {
                return false;
            }

            if (getDescription() != null && variant.getDescription() != null) {
                // On compare les md5 de texte, sinon c'est trop complique...
                if (!getMd5().equals(variant.getMd5())) {
                    return false;
                }
            }
        }

        // Only when every other field matches is the position compared, and that result decides.
        return hasSamePosition(annot);
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

}
