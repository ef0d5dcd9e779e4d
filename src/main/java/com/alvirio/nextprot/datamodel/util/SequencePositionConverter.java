package com.alvirio.nextprot.datamodel.util;

import com.alvirio.nextprot.datamodel.annotation.IdentifierFeaturePosition;
import com.alvirio.nextprot.datamodel.annotation.MappingAnnotation;
import com.alvirio.nextprot.datamodel.annotation.MappingPosition;
import com.alvirio.nextprot.datamodel.annotation.ProteinFeaturePosition;
import com.alvirio.nextprot.datamodel.identifier.MasterIdentifier;
import com.alvirio.nextprot.datamodel.identifier.PeptideIdentifier;
import com.alvirio.nextprot.datamodel.identifier.ProteinIdentifier;
import com.alvirio.nextprot.datamodel.identifier.SequencePosition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class SequencePositionConverter {

	/**
	 * Convert SequencePositions of a feature on a peptide to SequencePositions on a master.
	 */
	public List<SequencePosition> convertSequencePositionsFromPeptideToGene(Collection<SequencePosition> featurePositionsOnPeptide, PeptideIdentifier peptide, MasterIdentifier master) {

		// A TreeSet orders by SequencePosition's natural order and keeps one of any positions
		// comparing equal. Elements must be Comparable.
		SortedSet<SequencePosition> sortedFeaturePositions = new TreeSet<SequencePosition>(featurePositionsOnPeptide);

		List<SequencePosition> featurePositionsOnGene = new ArrayList<SequencePosition>();
		// one peptide can have several mappings on the master
		for (MappingAnnotation mappingOnMaster : peptide.getMappingsOnMaster(master)) {
			// Results of every mapping go into one list, so each feature contributes gene
			// positions once per mapping.
			SortedSet<MappingPosition> peptideOnGenePositions = mappingOnMaster.getSortedMappingPositions();
			for (SequencePosition featurePositionOnProtein : sortedFeaturePositions) {
				featurePositionsOnGene.addAll(sequencePositionFromProteinToGene(featurePositionOnProtein, peptideOnGenePositions));
			}
		}
		return featurePositionsOnGene;
	}

	/**
	 * Convert SequencePositions of a feature on a protein to SequencePositions on a Master Referential
	 */
	public List<SequencePosition> convertSequencePositionsFromProteinToMasterReferential(Collection<SequencePosition> featurePositionsOnProtein, ProteinIdentifier protein) {

		SortedSet<SequencePosition> sortedFeaturePositions = new TreeSet<SequencePosition>(featurePositionsOnProtein);
		SortedSet<MappingPosition> proteinOnGenePositions = protein.getMappingOnMaster().getSortedMappingPositions();

		List<SequencePosition> featurePositionsOnGene = new ArrayList<SequencePosition>();
		for (SequencePosition featurePositionOnProtein : sortedFeaturePositions) {
			featurePositionsOnGene.addAll(sequencePositionFromProteinToGene(featurePositionOnProtein, proteinOnGenePositions));
		}

		return featurePositionsOnGene;
	}

	/**
	 * Convert SequencePositions of a feature on a protein to SequencePositions on a Genome
	 */
	public List<SequencePosition> convertSequencePositionsFromProteinToGenome(Collection<SequencePosition> featurePositionsOnProtein, ProteinIdentifier protein) {

		List<SequencePosition> featurePositionsOnGene = new ArrayList<SequencePosition>();
		
		// A protein with no mapping on its master's gene yields an empty list, not null.
		if (protein.getMappingOnGene(protein.getMasterIdentifier().getGene()) == null) return featurePositionsOnGene;

		SortedSet<MappingPosition> proteinOnGenePositions = protein.getMappingOnGene(protein.getMasterIdentifier().getGene()).getSortedMappingPositions();
		// An empty mapping set would make the per-position conversion throw, so the empty list is
		// returned first.
		if (proteinOnGenePositions.isEmpty())
			return featurePositionsOnGene;
		
		SortedSet<SequencePosition> sortedFeaturePositions = new TreeSet<SequencePosition>(featurePositionsOnProtein);
		for (SequencePosition featurePositionOnProtein : sortedFeaturePositions) {
			featurePositionsOnGene.addAll(sequencePositionFromProteinToGene(featurePositionOnProtein, proteinOnGenePositions));
		}

		return featurePositionsOnGene;
	}

	public List<SequencePosition> convertMappingSequencePositionsFromGeneToProtein(Collection<MappingPosition> mappingPositionsOnGene, ProteinIdentifier protein) {
		// Equal positions collapse here before sorting, so duplicates map only once.
		Set<SequencePosition> positionsOnGene = new HashSet<SequencePosition>();
		for (MappingPosition mappingPosition : mappingPositionsOnGene) {
			positionsOnGene.add(mappingPosition.getPosition());
		}
		return convertSequencePositionsFromGeneToProtein(positionsOnGene, protein);
	}
	
	public List<SequencePosition> convertFeatureSequencePositionsFromGeneToProtein(Collection<IdentifierFeaturePosition> featurePositionsOnGene, ProteinIdentifier protein) {
		Set<SequencePosition> positionsOnGene = new HashSet<SequencePosition>();
		for (IdentifierFeaturePosition featurePosition : featurePositionsOnGene) {
			positionsOnGene.add(featurePosition.getPosition());
		}
		return convertSequencePositionsFromGeneToProtein(positionsOnGene, protein);
	}

	/**
	 * Convert SequencePositions of a feature on a gene to SequencePositions on a protein.
	 * Returns null if a position cannot be mapped.
	 */
	public List<SequencePosition> convertSequencePositionsFromGeneToProtein(Collection<SequencePosition> positionsOnGene, ProteinIdentifier protein) {

		SortedSet<SequencePosition> sortedFeaturePositionsOnGene = new TreeSet<SequencePosition>(positionsOnGene);
		SortedSet<MappingPosition> proteinPositionsOnGene = protein.getMappingOnMaster().getSortedMappingPositions();

		List<SequencePosition> featurePositionsOnTranscript = new ArrayList<SequencePosition>();
		for (SequencePosition positionOnGene : sortedFeaturePositionsOnGene) {
			SequencePosition positionOnTranscript = sequencePositionFromGeneToTranscript(positionOnGene, proteinPositionsOnGene);
			if (positionOnTranscript == null) {
				// One unmappable position discards the rest: the caller gets null, not a partial
				// list.
				return null;
			}
			featurePositionsOnTranscript.add(positionOnTranscript);
		}
		if (featurePositionsOnTranscript.size() > 1) {
			// The merge changes this list and its elements in place before the codon check.
			mergeAdjacentPositions(featurePositionsOnTranscript);
		}

		List<SequencePosition> featurePositionsOnProtein = new ArrayList<SequencePosition>();
		// Only the first mapped position is tested for a multiple of 3. Transcript start 12 passes
		// as protein 4, but 13 turns the whole result into null.
		if (!featurePositionsOnTranscript.isEmpty() && featurePositionsOnTranscript.get(0).getFirstPosition() != null
				&& featurePositionsOnTranscript.get(0).getFirstPosition() % 3 != 0) {
			// the first position does not start on a codon boundary
			return null;
		}
		for (SequencePosition position : featurePositionsOnTranscript) {
			featurePositionsOnProtein.add(convertPosition(position, false));
		}
		return featurePositionsOnProtein;
	}

	/**
	 * Merge adjacent positions: a position whose first position equals the last position of the
	 * preceding one is merged into that preceding position.
	 */
	public void mergeAdjacentPositions(List<SequencePosition> sequencePositions) {

		// Walks backwards so that removing index i never shifts an entry still to be visited. 1-5,
		// 5-9, 9-12 collapses from the end into 1-12.
		for (int i = sequencePositions.size() - 1; i > 0; i--) {
			SequencePosition position1 = sequencePositions.get(i - 1);
			SequencePosition position2 = sequencePositions.get(i);
			// Merging needs the same number on both sides, so 1-5 and 6-9 stay apart. The earlier
			// entry is changed in place; one with no last position is never merged.
			if (position1.getLastPosition() != null && position1.getLastPosition().equals(position2.getFirstPosition())) {
				position1.setLastPosition(position2.getLastPosition());
				sequencePositions.remove(i);
			}
		}

	}

	/**
	 * Get the sequence positions on the parent sequence that corresponds to the given position on the
	 * child sequence.
	 * 
	 * @param positionOnProtein : position on the requested sequence
	 * @param proteinOnGenePositions : exon positions sorted on the from-position
	 */
	public List<SequencePosition> sequencePositionFromProteinToGene(SequencePosition positionOnProtein, SortedSet<MappingPosition> proteinOnGenePositions) {

		// Protein coordinates are scaled by 3 before walking the exons, so protein 4 becomes
		// transcript 12.
		SequencePosition positionOnTranscript = convertPosition(positionOnProtein, true);

		List<SequencePosition> featurePositionOnGene = new ArrayList<SequencePosition>();

		SequencePosition positionOnGene = null;
		if (positionOnProtein.getFirstPosition() == null) {
			// if is 'START?...' or the first position is unknown...
			positionOnGene = new SequencePosition();
			positionOnGene.setFirstPositionQualifier(positionOnProtein.getFirstPositionQualifier());
			if (positionOnProtein.getLastPosition() == null) {
				// if is '?...' or '... ?'
				positionOnGene.setLastPositionQualifier(positionOnProtein.getLastPositionQualifier());
				featurePositionOnGene.add(positionOnGene);
				return featurePositionOnGene;
			}
		}

		int currentPositionOnTranscript = 0;
		for (MappingPosition proteinOnGenePosition : proteinOnGenePositions) {
			SequencePosition exonPosition = proteinOnGenePosition.getPosition();
			// currentPositionOnTranscript counts only exons already passed. It grows after the
			// checks, so this exon's own length is excluded.
			if (positionOnTranscript.getFirstPosition() != null && positionOnTranscript.getFirstPosition() <= currentPositionOnTranscript + exonPosition.length()) {
				// inside or start exon...
				if (positionOnTranscript.getFirstPosition() >= currentPositionOnTranscript) {
					// The inverse offset: with 30 earlier transcript positions and this exon
					// starting at gene 200, transcript 35 maps to gene 205.
					Integer position = exonPosition.getFirstPosition() + positionOnTranscript.getFirstPosition() - currentPositionOnTranscript;
					positionOnGene = new SequencePosition();
					positionOnGene.setFirstPosition(position);
					positionOnGene.setFirstPositionQualifier(positionOnTranscript.getFirstPositionQualifier());
					positionOnGene.setLastPosition(exonPosition.getLastPosition());
				} else {
					// the feature started in a previous exon: keep that part and cover this exon
					featurePositionOnGene.add(positionOnGene);
					positionOnGene = new SequencePosition();
					positionOnGene.setFirstPosition(exonPosition.getFirstPosition());
					positionOnGene.setLastPosition(exonPosition.getLastPosition());
				}
			}
			if (positionOnTranscript.getLastPosition() != null) {
				// interval...
				if (positionOnTranscript.getLastPosition() <= currentPositionOnTranscript + exonPosition.length()
						&& positionOnTranscript.getLastPosition() >= currentPositionOnTranscript) {
					// inside or end exon...
					Integer position = exonPosition.getFirstPosition() + positionOnTranscript.getLastPosition() - currentPositionOnTranscript;
					positionOnGene.setLastPosition(position);
					positionOnGene.setLastPositionQualifier(positionOnTranscript.getLastPositionQualifier());
					featurePositionOnGene.add(positionOnGene);
					return featurePositionOnGene;
				}
			} else {
				// single position...
				if (positionOnGene != null && positionOnGene.getFirstPosition() != null) {
					// A single position keeps last unset even though the exon's last position was
					// copied in above.
					positionOnGene.setLastPosition(null);
					positionOnGene.setLastPositionQualifier(positionOnTranscript.getLastPositionQualifier());
					featurePositionOnGene.add(positionOnGene);
					return featurePositionOnGene;
				}
			}
			currentPositionOnTranscript += exonPosition.length();
		}

		// Reached when the end of the feature never falls inside an exon, including when there are
		// no mapping positions.
		throw new RuntimeException("This sequence position is outside the sequence " + positionOnProtein);
	}

	/**
	 * Get the sequence position on the child sequence that corresponds to the given position on the
	 * parent sequence.
	 *
	 * @param positionOnGene : position on the parent sequence
	 * @param proteinPositionsOnGene : exon positions on the parent sequence sorted by ordering them by the 'from-position'
	 * @return a SequencePosition on the child sequence if the positionOnGene can be mapped on the child sequence,
	 * or null if such mapping is not possible (i.e. the requested position is located outside the child sequence
	 * or its length differs once mapped)
	 */
	public SequencePosition sequencePositionFromGeneToTranscript(SequencePosition positionOnGene,
																 SortedSet<MappingPosition> proteinPositionsOnGene) {

		SequencePosition positionTranscript = null;
		if (positionOnGene.getFirstPosition() == null) {
			// if is 'START?...' or the first position is unknown...
			positionTranscript = new SequencePosition();
			positionTranscript.setFirstPositionQualifier(positionOnGene.getFirstPositionQualifier());
		}

		int currentPositionOnTranscript = 0;
		for (MappingPosition proteinOnGenePosition : proteinPositionsOnGene) {
			SequencePosition exonPosition = proteinOnGenePosition.getPosition();
			// inside or start exon...
			if (positionOnGene.getFirstPosition() != null
					&& positionOnGene.getFirstPosition() <= exonPosition.getLastPosition()
					&& positionOnGene.getFirstPosition() >= exonPosition.getFirstPosition()) {
				// With exons before this one covering 30 transcript positions and this exon
				// starting at gene 200, gene 205 maps to transcript 35.
				Integer position = currentPositionOnTranscript + positionOnGene.getFirstPosition() - exonPosition.getFirstPosition();
				positionTranscript = new SequencePosition();
				positionTranscript.setFirstPosition(position);
				positionTranscript.setFirstPositionQualifier(positionOnGene.getFirstPositionQualifier());
			}
			if (positionOnGene.getLastPosition() != null) {
				// inside or end exon...
				if (positionTranscript != null
						&& positionOnGene.getLastPosition() <= exonPosition.getLastPosition()
						&& positionOnGene.getLastPosition() >= exonPosition.getFirstPosition()) {
					Integer position = currentPositionOnTranscript + positionOnGene.getLastPosition() - exonPosition.getFirstPosition();
					positionTranscript.setLastPosition(position);
					positionTranscript.setLastPositionQualifier(positionOnGene.getLastPositionQualifier());
					// A span that starts and ends in different exons has a shorter transcript
					// length than gene length, and this gives null.
					if (positionOnGene.length() != positionTranscript.length()) {
						return null;
					}
					return positionTranscript;
				}
			} else {
				// single position...
				if (positionTranscript != null && positionTranscript.getFirstPosition() != null) {
					positionTranscript.setLastPosition(null);
					positionTranscript.setLastPositionQualifier(positionOnGene.getLastPositionQualifier());
					return positionTranscript;
				}
			}
			currentPositionOnTranscript += exonPosition.length();
		}

		// Reached when no exon holds the position, or when the end lies in an exon before the
		// start's exon.
		return null;
	}

	/**
	 * Convert position on protein to a position on transcript (for multiply = true) and vice-versa
	 * (for multiply = false)
	 */
	public SequencePosition convertPosition(SequencePosition position, boolean multiply) {
		SequencePosition duplicate = new SequencePosition();
		if (position.getFirstPosition() != null) {
			// Integer division truncates, so transcript 12, 13 and 14 all give protein 4.
			// Multiplying sends protein 4 to transcript 12, a single point rather than a codon
			// range.
			Integer first = multiply ? position.getFirstPosition() * 3 : position.getFirstPosition() / 3;
			duplicate.setFirstPosition(first);
		}
		if (position.getLastPosition() != null) {
			Integer last = multiply ? position.getLastPosition() * 3 : position.getLastPosition() / 3;
			duplicate.setLastPosition(last);
		}
		duplicate.setFirstPositionQualifier(position.getFirstPositionQualifier());
		duplicate.setLastPositionQualifier(position.getLastPositionQualifier());
		return duplicate;
	}

	public List<IdentifierFeaturePosition> sequencePositions2IdentifierFeaturePositions(Collection<SequencePosition> positions) {
		List<IdentifierFeaturePosition> featurePositions = new ArrayList<IdentifierFeaturePosition>();
		for (SequencePosition position : positions) {
			featurePositions.add(new IdentifierFeaturePosition(position));
		}
		return featurePositions;
	}

	public List<ProteinFeaturePosition> sequencePositions2ProteinFeaturePositions(Collection<SequencePosition> positions) {
		List<ProteinFeaturePosition> featurePositions = new ArrayList<ProteinFeaturePosition>();
		for (SequencePosition position : positions) {
			featurePositions.add(new ProteinFeaturePosition(position));
		}
		return featurePositions;
	}

	public List<SequencePosition> identifierFeaturePositions2SequencePositions(Collection<IdentifierFeaturePosition> positions) {
		List<SequencePosition> featurePositions = new ArrayList<SequencePosition>();
		for (IdentifierFeaturePosition position : positions) {
			featurePositions.add(position.getPosition());
		}
		return featurePositions;
	}

	public List<SequencePosition> mappingPositions2SequencePositions(Collection<MappingPosition> positions) {
		List<SequencePosition> mappingPositions = new ArrayList<SequencePosition>();
		for (MappingPosition position : positions) {
			mappingPositions.add(position.getPosition());
		}
		return mappingPositions;
	}

	public List<MappingPosition> sequencePositions2MappingPositions(Collection<SequencePosition> positions) {
		List<MappingPosition> mappingPositions = new ArrayList<MappingPosition>();
		for (SequencePosition position : positions) {
			mappingPositions.add(new MappingPosition(position));
		}
		return mappingPositions;
	}

	/**
	 * Decrements only the first position, so 10-20 becomes 9-20. Positions with an unknown first
	 * are passed through unchanged.
	 */
	public List<SequencePosition> shiftFirstPosition(List<SequencePosition> originalPositions) {
		List<SequencePosition> shiftedPositions = new ArrayList<SequencePosition>();
		for (SequencePosition ori : originalPositions) {
			SequencePosition shift = ori.duplicate();
			if (shift.getFirstPosition() != null) {
				shift.setFirstPosition(shift.getFirstPosition() - 1);
			}
			shiftedPositions.add(shift);
		}
		return shiftedPositions;
	}

}
