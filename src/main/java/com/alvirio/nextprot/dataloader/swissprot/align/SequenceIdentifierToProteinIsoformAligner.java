/*
 * Maps a peptide-like sequence identifier onto the isoforms of its master and turns the matched
 * protein span into gene-level mapping positions. The single-result method either scans isoforms
 * for the first exact substring match or, otherwise, runs a Smith-Waterman alignment against every
 * isoform, keeps the best-scoring one and accepts it only under score and gap limits. The
 * multi-result method collects every exact occurrence on every isoform, optionally treating
 * leucine and isoleucine as equal. Both paths end in processPeptidePositionOnGene, which converts
 * the protein span through the isoform's mapping on the master. The class holds no state; every
 * call builds its own aligner and converter.
 */
package com.alvirio.nextprot.dataloader.swissprot.align;

import com.alvirio.nextprot.dataloader.processor.PeptidePropagatorMode;
import com.alvirio.nextprot.datamodel.annotation.MappingPosition;
import com.alvirio.nextprot.datamodel.identifier.MasterIdentifier;
import com.alvirio.nextprot.datamodel.identifier.ProteinIdentifier;
import com.alvirio.nextprot.datamodel.identifier.SequenceIdentifier;
import com.alvirio.nextprot.datamodel.identifier.SequencePosition;
import com.alvirio.nextprot.datamodel.util.SequencePositionConverter;
import com.alvirio.nextprot.tools.sequence.align.AlignerTranscriptSmithWatermann;

import jaligner.Alignment;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * A class to map peptide positions of a protein over its corresponding protein isoform. It use a
 * Smith and Waterman algorithm to compute a local alignment of the protein over its isoform
 * sequence
 */
public class SequenceIdentifierToProteinIsoformAligner<T extends SequenceIdentifier> {

	public SortedSet<MappingPosition> processIdentifierMappingPositions(T mappedIdentifier,
			MasterIdentifier master, PeptidePropagatorMode mode) {

		// Stays null and is returned as null when the exact search finds no isoform containing the
		// peptide.
		SortedSet<MappingPosition> positions = null;
		
		if (mode.isExactMatch()) { // maps the peptide on the first isoform containing it exactly
			String peptideSequence = mappedIdentifier.getBioSequence().getBioSequence();
			Iterator<ProteinIdentifier> iterator = master.getIsoforms().iterator();
			ProteinIdentifier isoform;
			int start;
			// Walks isoforms in the iteration order of getIsoforms and stops at the first whose
			// sequence contains the peptide; if the iterator runs out, the method returns null.
			do {
				if (!iterator.hasNext()) return positions;
				isoform = iterator.next();
				start = isoform.getBioSequence().getBioSequence().indexOf(peptideSequence);
			} while (start < 0);
			
			// Start is the 0-based indexOf result and end adds the peptide length, so peptide
			// "KLM" found at index 5 gives the span 5 to 8.
			SequencePosition position = new SequencePosition(start, start + peptideSequence.length());
			positions = processPeptidePositionOnGene(position, isoform);
			return positions;
			
		} 
		
		// Smith and Waterman alignments
		Map<ProteinIdentifier, Alignment> hIsoAlign = processSmithWatermanAlignments(mappedIdentifier, master);

		// When the map is empty or every score is 0, bestIsoform is null, the HashMap lookup below
		// returns null and the method returns null.
		ProteinIdentifier bestIsoform = getBestAlignedIsoform(hIsoAlign, mappedIdentifier.getBioSequence().getBioSequence());
		Alignment alg = hIsoAlign.get(bestIsoform);

		if (alg == null)
			return null;
		
		int score = computeAlgScore(alg);
		if (score == 100) {
			if (alg.getGaps1() <= 0 && alg.getGaps2() > 0) {
			}
		}
		// An alignment is accepted only with a score of at least 80, at most 4 gaps in sequence 1
		// and at most 1 in sequence 2; score 85 with gaps 2 and 0 passes, while score 85 with gaps
		// 0 and 2 is rejected.
		if (score < 80 || alg.getGaps1() > 4 || alg.getGaps2() > 1) {
			return null;
		}

		positions = processMappedIdentifierPositionOnGene(hIsoAlign.get(bestIsoform), bestIsoform);
		return positions;
	}

	/**
	 * Returns one position set per exact occurrence per isoform; the HashSet merges equal sets, so
	 * two occurrences that map to the same gene positions count once, and no match gives an empty
	 * set.
	 */
	public Set<SortedSet<MappingPosition>> processMultiIdentifierMappingPositions(T mappedIdentifier,
			MasterIdentifier master, PeptidePropagatorMode mode) {
		String peptideSequence = mappedIdentifier.getBioSequence().getBioSequence();
		Set<SortedSet<MappingPosition>> positionsList = new HashSet<SortedSet<MappingPosition>>();

		for (ProteinIdentifier isoform : master.getIsoforms()) {
			String isoformSequence = isoform.getBioSequence().getBioSequence();
			// Leucine and isoleucine are both rewritten to J in the isoform and peptide sequences.
			if (mode.isLeuEqualsIle()) { 
				// Each letter is replaced by one letter, so indexOf offsets on the rewritten
				// strings still match the real isoform; the peptide stays rewritten after the
				// first isoform and later replacements leave it unchanged.
				isoformSequence = isoformSequence.replaceAll("I", "J").replaceAll("L","J");
				peptideSequence = peptideSequence.replaceAll("I", "J").replaceAll("L","J");
			}
			// TODO compute local alignment when it is not exact for using also a threshold of the
			// score
			for (int start = isoformSequence.indexOf(peptideSequence); 
				 start >= 0; 
				 start = isoformSequence.indexOf(peptideSequence, start + 1)) {
				// Searching again from start + 1 also finds overlapping hits, so "AA" in "AAA"
				// yields starts 0 and 1.
				SequencePosition position = new SequencePosition(start, start + peptideSequence.length());
				SortedSet<MappingPosition> positions = processPeptidePositionOnGene(position, isoform);
				positionsList.add(positions);
			}
		}
		
		return positionsList;
	}

	
	/**
	 * Keeps the isoform with the highest computeAlgScore; the strict comparison keeps the first
	 * one seen on a tie, in HashMap key order, and a score of 0 never wins.
	 */
	private ProteinIdentifier getBestAlignedIsoform(Map<ProteinIdentifier, Alignment> hIsoAlign, String sequence) {

		float maxScore = 0f;
		ProteinIdentifier bestIsoform = null;
		for (ProteinIdentifier isoform : hIsoAlign.keySet()) {
			Alignment alignment = hIsoAlign.get(isoform);
			float score = computeAlgScore(alignment);
			if (score > maxScore) {
				maxScore = score;
				bestIsoform = isoform;
			}
		}
		return bestIsoform;
	}

	/**
	 * The peptide is always aligned as sequence 1 and the isoform as sequence 2, which the gap
	 * checks and the span read from getStart2 rely on.
	 */
	private Map<ProteinIdentifier, Alignment> processSmithWatermanAlignments(T mappedIdentifier, MasterIdentifier master) {
		String sequence = mappedIdentifier.getBioSequence().getBioSequence();
		AlignerTranscriptSmithWatermann aligner = new AlignerTranscriptSmithWatermann();
		HashMap<ProteinIdentifier, Alignment> hIsoAlign = new HashMap<ProteinIdentifier, Alignment>();

		for (ProteinIdentifier isoform : master.getIsoforms()) {
			String isoformSequence = isoform.getBioSequence().getBioSequence();
			Alignment alignment = aligner.SmithWatermannAlign(sequence, isoformSequence);
			hIsoAlign.put(isoform, alignment);
		}

		return hIsoAlign;
	}

	private int computeAlgScore(Alignment alg) { // true global alignment

		// Divides similarity by the peptide length plus both gap counts, with integer truncation:
		// length 20, similarity 18 and one gap on each side give 1800 / 22 = 81. A zero total
		// length throws ArithmeticException.
		int length = alg.getOriginalSequence1().length() + alg.getGaps1() + alg.getGaps2();
		return (100 * alg.getSimilarity()) / length;
	}

	
	private void traceAlignment(Alignment alignment, T mappedIdentifier, ProteinIdentifier isoform) {

		String sequence = mappedIdentifier.getBioSequence().getBioSequence();

		int nbAbInternalGaps = String.valueOf(alignment.getSequence1()).split("-").length - 1;
		int nbSpInternalGaps = String.valueOf(alignment.getSequence2()).split("-").length - 1;
		int nbEndGaps = sequence.length() - (alignment.getStart1() + alignment.getSequence1().length - nbAbInternalGaps);
		String abAcc = mappedIdentifier.getUniqueName();
		System.err.println("!!!:RESUME:" + abAcc + ":" + isoform.getUniqueName()
				+ "\tstart1:" + alignment.getStart1() + "\tstart2:" + alignment.getStart2() + "\tendGaps:" + nbEndGaps + "\tintGaps1:" + nbAbInternalGaps + "\tintGaps2:"
				+ nbSpInternalGaps + "\tsim:" + alignment.getSimilarity() + "\tident:" + alignment.getIdentity() + "\tsim100:"
				+ ((100 * alignment.getSimilarity()) / sequence.length()) + 
				"\tln1:" + alignment.getSequence1().length +
				"\tln2:" + sequence.length() + 
				"\tscore:" + alignment.getScoreWithNoTerminalGaps());
		System.err.println("!!!:AB:" + abAcc + ":" + isoform.getUniqueName() + "\t" + String.valueOf(alignment.getSequence1()));
		System.err.println("!!!:SP:" + abAcc + ":" + isoform.getUniqueName() + "\t" + String.valueOf(alignment.getSequence2()));
	}

	/**
	 * Length on the isoform is the aligned sequence 2 minus its gaps, counted from the pieces
	 * between dashes: "ABC-DE" splits into 2 pieces, 1 gap, length 5, so the span is getStart2 to
	 * getStart2 + 5.
	 */
	private SortedSet<MappingPosition> processMappedIdentifierPositionOnGene(Alignment alignment, ProteinIdentifier isoform) {

		String[] items = String.valueOf(alignment.getSequence2()).split("-");
		int nbGaps = items.length - 1;
		int length = alignment.getSequence2().length - nbGaps;
		int start = alignment.getStart2();

		SequencePosition positionOnProtein = new SequencePosition(start, start + length);
		return processPeptidePositionOnGene(positionOnProtein, isoform);
	}

	/**
	 * The protein span is converted using the isoform's sorted mapping positions on the master;
	 * the converter may return several gene spans, each wrapped in a MappingPosition and kept in a
	 * TreeSet ordered by MappingPosition.
	 */
	private SortedSet<MappingPosition> processPeptidePositionOnGene(SequencePosition positionOnProtein, ProteinIdentifier isoform) {
		SequencePositionConverter converter = new SequencePositionConverter();
		SortedSet<MappingPosition> mappingPositionNotYetLocatedOnGene = isoform.getMappingOnMaster().getSortedMappingPositions();
		List<SequencePosition> positionsOnGene = converter.sequencePositionFromProteinToGene(positionOnProtein, mappingPositionNotYetLocatedOnGene);

		SortedSet<MappingPosition> mp = new TreeSet<MappingPosition>();
		for (SequencePosition p : positionsOnGene) {
			mp.add(new MappingPosition(p));
		}

		return mp;
	}

}
