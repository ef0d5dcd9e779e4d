package com.alvirio.nextprot.datamodel.annotation.gen;

import com.alvirio.nextprot.datamodel.annotation.Feature;
import com.alvirio.nextprot.datamodel.type.cv.BioSequenceType;

/**
 * Adds original and variant amino acid strings and a sequence type to Feature. Nothing ties the
 * two strings together, so they may differ in length and either may be null.
 */
public abstract class VariantGen extends Feature {

	protected String variantSequence;
    protected String originalSequence;
    protected BioSequenceType bioSequenceType;

	/**
     * Get the variant amino acid(s).
     * @return the variant amino acid(s).
     */
    public String getVariantSequence() {
        return variantSequence;
    }

	public void setVariantSequence(String variantSequence) {
        this.variantSequence = variantSequence;
    }

	/**
     * Get the original amino acid(s).
     * @return the original amino acid(s).
     */
    public String getOriginalSequence() {
        return originalSequence;
    }

	public void setOriginalSequence(String originalSequence) {
        this.originalSequence = originalSequence;
    }

	/**
     * Get the bio sequence type.
     * @return the bio sequence type.
     */
    public BioSequenceType getBioSequenceType() {
        return bioSequenceType;
    }

	public void setBioSequenceType(BioSequenceType bioSequenceType) {
        this.bioSequenceType = bioSequenceType;
    }
}
