/*
 * Finds where a protein lies in a gene's transcripts by local alignment, and does so only when the
 * inherited direct alignment returns null. Each transcript that is long enough is translated in
 * three reading frames. Each frame is aligned to the protein with JAligner's Smith-Waterman-Gotoh,
 * using the held matrix and gap penalties, and aaVariantDistance turns that alignment into a count
 * of differing residues or a rejection. The frame with the lowest accepted count gives a
 * nucleotide start, from which the inherited builder cuts three nucleotides per protein residue,
 * and variants are then listed against the protein.
 */
package com.alvirio.nextprot.tools.sequence.align;

import com.alvirio.nextprot.tools.sequence.ProgramInfo;
import com.alvirio.nextprot.tools.sequence.SeqTranscript;

import jaligner.Alignment;
import jaligner.Sequence;
import jaligner.SmithWatermanGotoh;
import jaligner.matrix.Matrix;
import jaligner.matrix.MatrixLoader;
import jaligner.matrix.MatrixLoaderException;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementation based on Smith Watermann alignement (JAligner)
 *
 */
public class AlignerTranscriptSmithWatermann extends AlignerTranscriptDirect implements Aligner {

	private Log log = LogFactory.getLog(AlignerTranscriptSmithWatermann.class);

	/**
	 * Highest accepted distance; it selects frames and is also the limit passed when listing
	 * variants.
	 */
	private int maxVariants = 30;

	private Matrix matrix;

	private float openGapPenalty = 10;
	private float extendGapPenalty = (float) .5;

	/**
	 * Loads the BLOSUM62 scoring matrix at construction, so a matrix is present before any
	 * alignment; a load failure surfaces as a RuntimeException.
	 */
	public AlignerTranscriptSmithWatermann() {
    	setMatrixName("BLOSUM62");
	}
	private final ProgramInfo programInfo = new ProgramInfo("AlignerTranscriptSmithWatermann", "1.0");
    public ProgramInfo getProgramInfo() {
        return programInfo;
    }

	@Override
	public SeqAlignement alignImpl(GenomicContext context, String protSequence) {
        // Protein '*' characters are counted as stops that a transcript may share; split drops
        // trailing empty strings, so "AB*C" counts one while "AB*" counts none.
        String chromosome = context.getGene().getChromsomeId();
		// look for special "selenocystein" amino acid
		int nbSelenoStops = protSequence.split("\\*").length - 1;

        // A non-null result from the inherited aligner is returned unchanged; the local search
        // below runs only when it is null.
        SeqAlignement retAlignment = super.alignImpl(context, protSequence);
		if (retAlignment != null) return retAlignment;

		// Sentinel above any accepted distance; the strict less-than below keeps the first
		// transcript and frame on ties, and istart stays -1 unless some frame is accepted.
		int closestDistance = 1000000000;
		SeqTranscript closestTranscript = null;
		Alignment closestAlg = null;
		int istart = -1;

		// look for the closest transcript
		for (SeqTranscript transcript : context.getListTranscripts()) {
			// Integer division: a transcript of 299 nucleotides gives 99 and is skipped for a
			// 100-residue protein.
			if ((transcript.getSequence().length() / 3) < protSequence.length()) continue;

			try {
				// compute distances for diff reading frames
				for (int offset=0; offset< 3; offset++) {
					// Frames are requested as 1, 2 and 3, while offset stays 0-based so it can be
					// added to the nucleotide start.
					String transcriptSequence = transcript.getSequenceAA(chromosome, offset+1, false);
					Alignment swgAlg = SmithWatermannAlign(protSequence, transcriptSequence);
					double score = swgAlg.getScore();
					log.debug(transcript.getId() + "->" + score);
					int d = aaVariantDistance(swgAlg, protSequence.length(), transcriptSequence.length(), nbSelenoStops);
					log.debug("distance=" + d);

			        trace(swgAlg, d, protSequence.length(), transcriptSequence.length(), transcript.getId(), context.getGene().getChromsomeId()) ;

					if ((d <= maxVariants) && (d < closestDistance)) {
						// Nucleotide start is the frame offset plus three per amino-acid shift;
						// offset 2 with startAt 8 gives 26.
						istart = offset + (3 * startAt(swgAlg));
						closestDistance = d;
						closestTranscript = transcript;
						closestAlg = swgAlg;
					}
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		if (closestTranscript != null) {
			trace(closestAlg, closestDistance, protSequence.length(),  closestTranscript.getSequence().length(), closestTranscript.getId(), context.getGene().getChromsomeId());
			// The region starts at istart and spans three nucleotides per protein residue.
			retAlignment = alignmentFromTranscript(closestTranscript, istart, 3 * protSequence.length(), protSequence, chromosome);
		}

		return retAlignment;
	}



	/**
	 * Compares the translation of the extracted region with the protein; variants is null when
	 * their lengths differ or their Levenshtein distance exceeds maxVariants, and nbDiff is then
	 * 0.
	 */
	private SeqAlignement alignmentFromTranscript(SeqTranscript transcript, int istart, int length, String proteinSequence, String chromosome) {
       SeqAlignement alignment = super.buildAlignmentFromTranscript(transcript, istart, length, chromosome);
       alignment.setAlignerClass(this.getClass()) ;
       alignment.setProgramInfo(this.getProgramInfo());

       List<SequenceVariant> variants= SequenceVariant.getVariantListSameLength(alignment.getExtractedSequence().aaSequenceString(true), proteinSequence, maxVariants);
       alignment.setVariants(variants);
       alignment.setNbDiff(variants==null?0:variants.size());

		alignment.getListTranscriptId().add(transcript.getId());
       alignment.setSummaryTxt("start:" + istart + ", variants:" + variants + "; aligned with " + transcript.getId());

	   System.err.println("ALGSW\tclosest="+transcript.getId());
	   System.err.print("ALGSW:");
	   if (variants != null) {
	      for (SequenceVariant v : variants) {
	         System.err.print(v.getPosition()+":");
	      }
	      System.err.println("\nALGSW, max ln diff="+computeLnDiff(variants));
	   }
		return alignment;
	}

	public void trace(Alignment alg, int d, int lnProt, int lenTranscript, String nameTr, String chr) {
		System.err.println("ALGSW\tscore="+alg.getScore()+"; identity="+alg.getIdentity()+"; distance="+d+"; lnProt="+lnProt+"; lnTr="+lenTranscript+"; chr="+chr+"; start1="+alg.getStart1()+"; start2="+alg.getStart2() );
		System.err.println("ALGSW\t"+nameTr);
		System.err.print("ALGSW\t"); System.err.println(alg.getSequence1());
		System.err.print("ALGSW\t"); System.err.println(alg.getMarkupLine());
		System.err.print("ALGSW\t"); System.err.println(alg.getSequence2());
		System.err.println("ALGSW");
	}
	/**
	 * Longest run of consecutive variant positions; positions 3, 4, 5, 9 give 3, and an empty list
	 * gives 0. previousPos starts at -2, so the first variant always opens a run.
	 */
	public int computeLnDiff(List<SequenceVariant> variants ) {
		int maxLn = 0;
		int previousPos = -2;
		int lnLoc = 0;
		for (SequenceVariant var : variants) {
			if (var.getPosition()==previousPos+1) {
				lnLoc++;
			}
			else {
				if (lnLoc > maxLn) maxLn = lnLoc;
				lnLoc = 1;
			}
			previousPos = var.getPosition();
		}
		if (lnLoc > maxLn) maxLn = lnLoc;
		return maxLn;
	}

	public Alignment SmithWatermannAlign(String protSequence, String transcriptSequence) {
		return SmithWatermanGotoh.align(new Sequence(protSequence), new Sequence(transcriptSequence), getMatrix(), getOpenGapPenalty(), getExtendGapPenalty());
	}

	/**
	 * Returns Integer.MAX_VALUE to reject a frame, otherwise the count of protein residues not
	 * identical in the alignment.
	 */
	protected int aaVariantDistance(Alignment alg, int lenProt, int lenTranscript, int nbSelenoStops) {
		// could be better than LEVENSHTEIN (taking into account gaps counting as only one diff)


		String markup = new String(alg.getMarkupLine());


		// JAligner marks gap columns with a space in the markup line, so any gap rejects the
		// frame.
		if (markup.contains(" ")) return Integer.MAX_VALUE;
		// The aligned transcript part may hold no more '*' stops than the protein has.
		if (String.valueOf(alg.getSequence2()).split("\\*").length - 1 > nbSelenoStops) return Integer.MAX_VALUE;  // too many stops
		// A start2 below start1 would place the protein's first residue before the translated
		// frame begins.
		if (alg.getStart2() < alg.getStart1()) return Integer.MAX_VALUE;
		// The whole protein, placed at its start shift, must fit inside the translated transcript.
		if (startAt(alg) + lenProt  > lenTranscript) return Integer.MAX_VALUE;

		// Residues outside the local alignment also count as differences: a 100-residue protein
		// with identity 97 gives 3.
		return lenProt - alg.getIdentity();

	}

	/**
	 * Shift, in amino acids, of the protein's first residue within the translated frame; start1 2
	 * and start2 10 give 8.
	 */
	protected int startAt(Alignment alg) {
		return alg.getStart2() - alg.getStart1();
	}


	/*-----------------------------------------
	             Jaligner parameters
	 -----------------------------------------*/

	public String getMatrixName() {
		return matrix.getId();
	}
	/**
	 * Replaces the scoring matrix by name; if loading fails, a RuntimeException is thrown and the
	 * previous matrix stays.
	 */
	public void setMatrixName(String matrixName) {
		try {
			matrix = MatrixLoader.load(matrixName);
		} catch (MatrixLoaderException e) {
			throw new RuntimeException(e);
		}
	}
	public Matrix getMatrix() {
		return matrix;
	}
	public void setOpenGapPenalty(float openGapPenalty) {
		this.openGapPenalty = openGapPenalty;
	}
	public float getOpenGapPenalty() {
		return openGapPenalty;
	}
	public void setExtendGapPenalty(float extendGapPenalty) {
		this.extendGapPenalty = extendGapPenalty;
	}
	public float getExtendGapPenalty() {
		return extendGapPenalty;
	}

}
