/*
 * Chains aligners and returns the first non-null result, so list order sets priority; an empty
 * list, or all-null results, gives null.
 */
package com.alvirio.nextprot.tools.sequence.align;

import java.util.ArrayList;

/**
 * MultiAligner: executes multiple aligners in a specific order
 *
 *
 */
public class MultiAligner extends AbstractAligner {

    private ArrayList<Aligner> aligners = new ArrayList<>();

    @Override
    public SeqAlignement alignImpl(GenomicContext context, String protSequence) {
        for (Aligner aligner : aligners) {
            SeqAlignement alignement = aligner.align(context, protSequence);
            if (alignement != null) {
                return alignement;
            }
        }
        return null;
    }

    public ArrayList<Aligner> getAligners() {
        return aligners;
    }
    public void setAligners(ArrayList<Aligner> aligners) {
        this.aligners = aligners;
    }
}
