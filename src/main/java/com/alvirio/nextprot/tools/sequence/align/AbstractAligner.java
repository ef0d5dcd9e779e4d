/*
 * Base class for aligners that place a protein sequence within a genomic context. align calls the
 * subclass's alignImpl. When that returns a result and a RandomFastaAccess has been set, align
 * overwrites the result's extracted sequence with one read through that access, using the result's
 * splicer. The two buildAlignmentFromTranscript helpers let subclasses build results directly from
 * a transcript's own bases: one for a single stretch, the other by joining several stretches.
 */
package com.alvirio.nextprot.tools.sequence.align;

import com.alvirio.nextprot.tools.sequence.SeqTranscript;
import com.alvirio.nextprot.tools.sequence.access.ExtractedSequence;
import com.alvirio.nextprot.tools.sequence.access.RandomFastaAccess;
import com.alvirio.nextprot.tools.sequence.splicer.DNA2AASequenceSplicer;

import java.util.List;

public abstract class AbstractAligner {
	private RandomFastaAccess randomFastaAccess;
	
	public SeqAlignement align(GenomicContext context, String protSequence) {
		SeqAlignement alg=alignImpl(context, protSequence);
		if(alg!=null && getRandomFastaAccess()!=null) {
			// This replaces whatever extracted sequence alignImpl built, so the transcript-copied
			// bases survive only when no access is set.
			alg.setExtractedSequence(getRandomFastaAccess().extractedSequence(
					context.getGene().getChromsomeId(), 
					alg.getSequenceSplicer(), 
					5 ,
					context.getGene().getChromsomeId()));
		}
		return alg;
	}
	
	/**
	 * May return null when nothing aligns; align then returns null unchanged.
	 */
	protected abstract SeqAlignement alignImpl(GenomicContext context, String protSequence);

	public RandomFastaAccess getRandomFastaAccess() {
		return randomFastaAccess;
	}

	public void setRandomFastaAccess(RandomFastaAccess randomFastaAccess) {
		this.randomFastaAccess = randomFastaAccess;
	}

	/**
	 * build the resulting alignment from trnascript isoform (subsequence given by istart, length)
	 *  
	 * @param transcript
	 * @param istart
	 * @param length
	 * @param chromosome 
	 * @return a full complete SeqAlignment
	 */
	protected final SeqAlignement buildAlignmentFromTranscript(SeqTranscript transcript, int istart, int length, String chromosome) {
    	SeqAlignement alignment=new SeqAlignement();
    	alignment.setSequenceSplicer(transcript.getSplicer().subSeq(istart, length));
    	
    	// copy the transcript bases of each chunk into the extracted sequence
		ExtractedSequence extractedSeq=new ExtractedSequence(chromosome);
		// offset walks through the transcript bytes in step with the chunks, so the chunks must
		// lie back to back from istart; for example, istart 10 with chunks of length 4 and 6
		// copies bytes 10–13 and then 14–19.
		int offset=istart; 
		byte[] bytesTtranscript=transcript.getSequence().getBytes();
		for(DNA2AASequenceSplicer.Chunk chunk:transcript.getSplicer().subSeq(istart, length).getChunks()) {
			int l=chunk.getLength();
			byte buf[]=new byte[l];
			for(int i=0; i<l; i++) buf[i]=bytesTtranscript[offset+i];
			// Each chunk keeps its own start position from the splicer, while the strand comes
			// from the transcript's full splicer.
			extractedSeq.addDNAChunk(buf, chunk.getFrom(), 0, l, transcript.getSplicer().getStrand());
			offset+=chunk.getLength();
		}

		alignment.setExtractedSequence(extractedSeq);
		if(transcript.getId()!=null)
			alignment.getListTranscriptId().add(transcript.getId());
		return alignment;
	}
    
    /**
     * rebuild an alignment from different subsequence alignments (eg transcripts)
     * 
     */
    protected final SeqAlignement buildAlignmentFromTranscript(SeqTranscript transcript, List<DNA2AASequenceSplicer.Chunk> algChunks, String chromosome) {
		SeqAlignement alignment=null;

		// Each chunk's from and length are read as a start and length within the transcript; the
		// first sub-alignment becomes the result, and later ones only append their splicer chunks
		// and extracted chunks in order, so program info and summary come from the first.
		for(DNA2AASequenceSplicer.Chunk chunk:algChunks) {
			SeqAlignement subAlignment=buildAlignmentFromTranscript(transcript, (int)chunk.getFrom(), chunk.getLength(), chromosome);

			if(alignment==null) 
				alignment=subAlignment;
			else {
				alignment.getSequenceSplicer().getChunks().addAll(subAlignment.getSequenceSplicer().getChunks());
				alignment.getExtractedSequence().getSequenceChunks().addAll(subAlignment.getExtractedSequence().getSequenceChunks());
			}
		}
		if(transcript.getId()!=null)
			alignment.getListTranscriptId().add(transcript.getId());
		return alignment;
	}
	
}
