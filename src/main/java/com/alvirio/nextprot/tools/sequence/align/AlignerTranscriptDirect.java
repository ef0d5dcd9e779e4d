/*
 * Aligns the protein to every transcript whose full sequence the comparator judges equivalent to
 * it for the gene's chromosome. The first such transcript builds an alignment covering its whole
 * sequence, and further matches only add their ids. Returns null when no transcript matches.
 */
package com.alvirio.nextprot.tools.sequence.align;

import com.alvirio.nextprot.tools.sequence.ProgramInfo;
import com.alvirio.nextprot.tools.sequence.SeqTranscript;
import com.alvirio.nextprot.tools.sequence.translation.AA2DNAComparator;

public class AlignerTranscriptDirect extends AbstractAligner implements Aligner {
    private AA2DNAComparator comparator;
	private final String PROGRAM_NAME="AlignerTranscriptDirect";
	private final String PROGRAM_VERSION="1.0";
	
	public AlignerTranscriptDirect() {
		comparator=new AA2DNAComparator();
	}

	public ProgramInfo getProgramInfo() {
		return new ProgramInfo(PROGRAM_NAME, PROGRAM_VERSION);
	}
	
	@Override
	protected SeqAlignement alignImpl(GenomicContext context, String protSequence) {
		String chromosome=context.getGene().getChromsomeId();

		SeqAlignement alignement=null;
		for(SeqTranscript transcript:context.getListTranscripts() ) {
			if(comparator.equivalent(protSequence, transcript.getSequence(), chromosome)) {
				if(alignement==null) {
					alignement=alignmentFromTranscript(transcript, chromosome);
					alignement.setNbDiff(0);
				}
				// The builder already adds the first transcript's id, so this check keeps each id
				// listed once.
				if(!alignement.getListTranscriptId().contains(transcript.getId()))
					alignement.getListTranscriptId().add(transcript.getId());
			}
		}
		
		return alignement;
	}
	
    private SeqAlignement alignmentFromTranscript(SeqTranscript transcript, String chromosome) {
    	SeqAlignement alignment=super.buildAlignmentFromTranscript(transcript, 0, transcript.getSequence().length(), chromosome);
    	alignment.setAlignerClass(getClass());
        alignment.setProgramInfo(new ProgramInfo(PROGRAM_NAME, PROGRAM_VERSION));
        alignment.setSummaryTxt("perfect match; aligned with " + transcript.getId());
		return alignment;
	}

}
