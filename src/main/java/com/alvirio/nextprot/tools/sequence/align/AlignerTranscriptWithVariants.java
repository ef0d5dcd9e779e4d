/*
 * Fallback used after the inherited direct alignment returns null. It picks the transcript whose
 * translation has exactly the protein's length and the smallest Levenshtein distance, at most
 * maxVariants. Positional differences are then reported as variants over the whole transcript.
 */
package com.alvirio.nextprot.tools.sequence.align;

import com.alvirio.nextprot.tools.sequence.ProgramInfo;
import com.alvirio.nextprot.tools.sequence.SeqTranscript;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Implements the alignment by searching for the closest transcript of same length
 * and listing the variants between it and the protein
 */
public class AlignerTranscriptWithVariants extends AlignerTranscriptDirect implements Aligner {
	private int maxVariants = 5;

	private final ProgramInfo programInfo = new ProgramInfo("AlignerTranscriptWithVariants", "1.0");
    @Override
    public ProgramInfo getProgramInfo() {
        return programInfo;
    }

    @Override
    public SeqAlignement alignImpl(GenomicContext context, String protSequence) {
        SeqAlignement alignement = super.alignImpl(context, protSequence);
        String chromosome = context.getGene().getChromsomeId();
        if (alignement != null)  return alignement;

		int closestDistance = 100000000;
		SeqTranscript closestTranscript = null;

		for (SeqTranscript transcript : context.getListTranscripts()) {
            String aa = transcript.getSequenceAA(chromosome);
			if (aa.length() != protSequence.length()) continue ;
			int d = StringUtils.getLevenshteinDistance(aa, protSequence);
			// Strict less-than keeps the first transcript on equal distances.
			if (d <= maxVariants) {
				if (d < closestDistance) {
					closestDistance = d;
					closestTranscript = transcript;
				}
			}
		}
		if (closestTranscript != null) {
            List<SequenceVariant> variants = SequenceVariant.getVariantListSameLength(closestTranscript.getSequenceAA(chromosome), protSequence, maxVariants);
			// Positional differences can exceed the Levenshtein distance when residues are
			// shifted: ABCD against BCDA has distance 2 but four differences, so such a match
			// yields null.
			if (variants.size() > closestDistance) {
				return null;
			}
			else {
				alignement = alignmentFromTranscript(closestTranscript, variants, chromosome);
                alignement .setExactCDS(true);
			}
		}
        return alignement;
	}

	private SeqAlignement alignmentFromTranscript(SeqTranscript transcript, List<SequenceVariant> variants, String chromosome) {
       SeqAlignement alignment = super.buildAlignmentFromTranscript(transcript, 0, transcript.getSequence().length(), chromosome);
       alignment.setAlignerClass(this.getClass()) ;
       alignment.setProgramInfo(this.getProgramInfo());
       alignment.setVariants(variants);
       alignment.setNbDiff(variants.size());
       alignment.setSummaryTxt("variants " + variants + "; aligned with " + transcript.getId());
       return alignment;
	}
}
