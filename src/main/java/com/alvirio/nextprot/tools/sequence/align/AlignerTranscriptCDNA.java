/*
 * Looks for the protein as an exact substring of each transcript's translation, trying three
 * reading frames per transcript. A hit that also looks like a complete coding sequence is kept
 * apart from other hits. The first hit of each kind builds an alignment through the base class,
 * and later hits only add their transcript id to it. The coding alignment wins if one exists;
 * otherwise the other alignment is returned, or null. An exception inside one transcript is
 * printed, and the remaining frames of that transcript are skipped.
 */
package com.alvirio.nextprot.tools.sequence.align;

import com.alvirio.nextprot.tools.sequence.ProgramInfo;
import com.alvirio.nextprot.tools.sequence.SeqTranscript;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AlignerTranscriptCDNA extends AbstractAligner implements Aligner {
	Log log=LogFactory.getLog(AlignerTranscriptCDNA.class);
	private final String PROGRAM_NAME="AlignerTranscriptCDNA";
	private final String PROGRAM_VERSION="1.0";
	
	public ProgramInfo getProgramInfo() {
		return new ProgramInfo(PROGRAM_NAME, PROGRAM_VERSION);
	}
	
	@Override
	protected SeqAlignement alignImpl(GenomicContext context, String protSequence) {
		
		SeqAlignement alignement=null;
		SeqAlignement noCdsAlignement=null;
		String chromosome=context.getGene().getChromsomeId();
		
		for(SeqTranscript transcript:context.getListTranscripts()) {
			try {
				for(int i=0; i<3; i++) {
					// A frame is tried only when the transcript holds at least three bases per
					// residue of the protein.
					if(transcript.getSequence().length()/3>=protSequence.length()) {
						
						String seqTranslated=transcript.getSequenceAA(chromosome,  i+1, false);
						int imatch=seqTranslated.indexOf(protSequence);
						if(imatch>=0 ) {
							// if is CDS alignment
							if(isCDS(transcript.getSequenceAA(chromosome, imatch*3+i+1, false), protSequence.substring(0, 1), protSequence.length())) {
								if(alignement==null) {
									alignement=alignmentFromTranscript(transcript, imatch*3+i , protSequence.length()*3, chromosome);
									alignement.setNbDiff(0);
									alignement.setExactCDS(true);
								}
								alignement.getListTranscriptId().add(transcript.getId());
							} else {
								if(noCdsAlignement==null) {
									noCdsAlignement=alignmentFromTranscript(transcript, imatch*3+i , protSequence.length()*3, chromosome);
									noCdsAlignement.setNbDiff(0);
									noCdsAlignement.setExactCDS(false);	
								}
								noCdsAlignement.getListTranscriptId().add(transcript.getId());
							}
							
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(alignement!=null) {
			return alignement;
		} else {
			return noCdsAlignement;
		}
	}
	
	public boolean isCDS(String aaTranscript, String start, int length) {
		// True when the translation starts with the given residue and stops exactly at length: for
		// a protein of length 3, "MKV" and "MKV*G" pass, "MKVL" fails; a translation shorter than
		// length makes charAt throw.
		return aaTranscript.startsWith(start) & (aaTranscript.length()==length || aaTranscript.charAt(length)=='*');		
	}

	
    private SeqAlignement alignmentFromTranscript(SeqTranscript transcript, int istart, int length, String chromosome) {
    	SeqAlignement alignment=super.buildAlignmentFromTranscript(transcript, istart, length, chromosome);

    	alignment.setProgramInfo(new ProgramInfo(PROGRAM_NAME, PROGRAM_VERSION));
        alignment.setAlignerClass(AlignerTranscriptCDNA.class);
        // The summary records the 0-based start and the length in bases.
        alignment.setSummaryTxt("coding start=" + istart + " len=" + length + " aligned with " + transcript.getId());
        
		return alignment;
	}

}
