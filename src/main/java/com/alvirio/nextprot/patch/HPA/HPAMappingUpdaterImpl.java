/*
 * Realigns an antibody's sequence against each isoform of every master it maps to, then rewrites
 * the stored mappings from the best alignment. For each master mapping with no datasource or a
 * "Uniprot" one, the Smith-Waterman alignments pick an isoform. That isoform's aligned span is
 * converted to gene coordinates, which replace the master mapping's positions. The antibody's
 * isoform links are then narrowed to the isoforms tied for the best score. Progress, inexact
 * matches and removed links are reported on standard error, and getAllHPAUniqueNames returns the
 * antibody unique names from the DAO.
 */
package com.alvirio.nextprot.patch.HPA;

import com.alvirio.nextprot.dao.identifier.AntibodyIdentifierDAO;
import com.alvirio.nextprot.dao.resource.DbXrefDAO;
import com.alvirio.nextprot.dataloader.CollectionComparator;
import com.alvirio.nextprot.datamodel.annotation.MappingAnnotation;
import com.alvirio.nextprot.datamodel.annotation.MappingPosition;
import com.alvirio.nextprot.datamodel.cv.CvDatasource;
import com.alvirio.nextprot.datamodel.identifier.AntibodyIdentifier;
import com.alvirio.nextprot.datamodel.identifier.MasterIdentifier;
import com.alvirio.nextprot.datamodel.identifier.ProteinIdentifier;
import com.alvirio.nextprot.datamodel.identifier.SequencePosition;
import com.alvirio.nextprot.datamodel.resource.DbXref;
import com.alvirio.nextprot.datamodel.util.SequencePositionConverter;
import com.alvirio.nextprot.datamodel.visitor.helper.SequenceIdentifierHelper;
import com.alvirio.nextprot.tools.sequence.align.AlignerTranscriptSmithWatermann;

import jaligner.Alignment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class HPAMappingUpdaterImpl implements HPAMappingUpdater {

	@Autowired protected AntibodyIdentifierDAO antibodyIdentifierDAO;
	@Autowired protected DbXrefDAO xrefDAO;
	
	/**
	 * Runs in one transaction per antibody. When the antibody has no master identifiers, only a
	 * warning is printed and nothing is changed.
	 */
	@Override
	@Transactional
	public void IsoformAntibodyMappingCorrection(String antibodyName) {
		
		AntibodyIdentifier antibody = antibodyIdentifierDAO.findByUniqueName(antibodyName);
		Set<MasterIdentifier> masters = antibody.getMasterIdentifiers();
		System.err.println("PATCH: " + antibody.getUniqueName());
		
		if ( (masters != null) && ( !masters.isEmpty() )) {
			
			for (MappingAnnotation mapping: antibody.getMappingOnMasters()) {
				
				// A mapping with a null datasource is still processed; only a non-null datasource
				// whose CV name is not exactly "Uniprot" (case-sensitive) is skipped.
				if ( (mapping.getDatasource() != null) && (!mapping.getDatasource().getCvName().equals("Uniprot"))) continue;
				processAntibodyMappingPositions(antibody, mapping);
			}

		} else
			
			System.err.println("WARNING: no uniprot entry defined for " + antibody.getUniqueName() + " HPA load)");
	}
	
	protected void processAntibodyMappingPositions(AntibodyIdentifier antibody, MappingAnnotation mapping) {
		
		MasterIdentifier master = new SequenceIdentifierHelper(mapping.getReferenceSequenceIdentifier()).getMasterIdentifier();
		// The link count is taken before realignment so the difference at the end shows how many
		// isoform links processAssociationWithIsoforms dropped.
		int before = antibody.getIsoformsByMaster(master).size();
		
		Map<ProteinIdentifier, Alignment> hIsoAlign = processSmithWatermanAlignments(antibody, master);
		ProteinIdentifier bestIsoform = getBestAlignedIsoform(hIsoAlign, antibody.getBioSequence().getBioSequence());
		
		// Null means the master has no isoforms or none scored above zero; the mapping is then
		// left as it was.
		if (bestIsoform == null) {
			System.err.println("WARNING: no aligned isoform for " + antibody.getUniqueName() + "/" + master.getUniqueName());
			return;
		}
		
		// Integer percentage of antibody residues counted as similar: 18 similar residues over a
		// 20-residue antibody gives 1800 / 20 = 90.
		int score = 100 * hIsoAlign.get(bestIsoform).getSimilarity() / antibody.getBioSequence().getBioSequence().length();
		
		// An inexact match is only reported; the positions and links below are still rewritten
		// from this alignment.
		if ( (score != 100) || (hIsoAlign.get(bestIsoform).getGaps1() > 0) || (hIsoAlign.get(bestIsoform).getGaps2() > 0)) {
			
			List<String> dbNames = new ArrayList<String>();
			dbNames.add("HPA");
			
			// The master's HPA cross-references are looked up only to report whether the
			// antibody's own xref is among them; the result changes nothing that is written.
			Map<DbXref, Long> xrefs2assoc = xrefDAO.findDbXrefsByIdentifierAndDbNames(master.getUniqueName(), dbNames, null);
			boolean bFound = false;
			
			if (xrefs2assoc != null) {
				
				for (DbXref xref: xrefs2assoc.keySet())
					if (xref.equals(antibody.getDbXref()))
						bFound = true;
			}
			
			System.err.println("INEXACT MATCH: " + antibody.getUniqueName() + "/" + master.getUniqueName() + " (sc=" + score + ": g1=" + hIsoAlign.get(bestIsoform).getGaps1() + ": g2=" + hIsoAlign.get(bestIsoform).getGaps2() + ": xref=" + bFound + ")");
		}
		 
		List<MappingPosition> positions = processAntibodyPositionOnGene(hIsoAlign.get(bestIsoform), bestIsoform);

		updatePositionOnMaster(mapping, positions);

		processMappingPropagation(hIsoAlign, antibody, bestIsoform, master);
		
		int after = antibody.getIsoformsByMaster(master).size();
		
		if (before != after)
			System.err.println("ISOFORMS have been removed: " + antibody.getUniqueName() + "/" + master.getUniqueName() + " (" + (before-after) + ")");
	}

	/**
	 * Keeps the isoform with the highest score ignoring terminal gaps. The comparison is strict,
	 * so a score must exceed 0 to count, and among equal scores the first one met in HashMap
	 * iteration order wins. An empty map or no positive score returns null.
	 */
	protected ProteinIdentifier getBestAlignedIsoform(Map<ProteinIdentifier, Alignment> hIsoAlign, String antibodySequence ) {
		
		float maxScore = (float) 0;
		ProteinIdentifier bestIsoform = null;

		for (ProteinIdentifier isoform : hIsoAlign.keySet()) {
			
			Alignment alignment = hIsoAlign.get(isoform);
			float score = alignment.getScoreWithNoTerminalGaps();
			
			if (score > maxScore) {
				maxScore = score;
				bestIsoform = isoform;
			}
		}
		
		return bestIsoform;
	}


	/**
	 * The antibody is the first sequence and the isoform the second, so alignment getters ending
	 * in 1 refer to the antibody and those ending in 2 to the isoform.
	 */
	protected Map<ProteinIdentifier, Alignment> processSmithWatermanAlignments(AntibodyIdentifier antibody, MasterIdentifier master) {
	
		String antibodySequence = antibody.getBioSequence().getBioSequence();
	
		AlignerTranscriptSmithWatermann aligner = new AlignerTranscriptSmithWatermann();
		HashMap<ProteinIdentifier, Alignment> hIsoAlign = new HashMap<ProteinIdentifier, Alignment>();
		
		for (ProteinIdentifier isoform: master.getIsoforms()) {
	
			String isoformSequence = isoform.getBioSequence().getBioSequence();
			Alignment alignment = aligner.SmithWatermannAlign(antibodySequence, isoformSequence);
			hIsoAlign.put(isoform, alignment);
		}
		
		return hIsoAlign;
	}
	
	protected void traceAlignment(Alignment alignment, AntibodyIdentifier antibody, ProteinIdentifier isoform) {
		
		String antibodySequence = antibody.getBioSequence().getBioSequence();
		// Internal gaps are the number of pieces after splitting on "-" minus one; for example
		// "AB-C" gives 1.
		int nbAbInternalGaps = String.valueOf(alignment.getSequence1()).split("-").length - 1;
		int nbSpInternalGaps = String.valueOf(alignment.getSequence2()).split("-").length - 1;
		// Antibody residues left after the aligned region: a 20-residue antibody with start1 2 and
		// 16 aligned characters including 1 gap gives 20 - (2 + 15) = 3.
		int nbEndGaps = antibodySequence.length() - (alignment.getStart1() + alignment.getSequence1().length - nbAbInternalGaps);
		String abAcc = antibody.getUniqueName();

		System.err.println("!!!:RESUME:" + abAcc + ":" + isoform.getUniqueName() + "\tstart1:" + alignment.getStart1() + "\tstart2:" + alignment.getStart2() + "\tendGaps:" + nbEndGaps + "\tintGaps1:" + nbAbInternalGaps + "\tintGaps2:" + nbSpInternalGaps + "\tsim:" + alignment.getSimilarity() + "\tident:" + alignment.getIdentity() + "\tsim100:" + ((100*alignment.getSimilarity()) / antibodySequence.length()) + "\tln1:" + alignment.getSequence1().length + "\tln2:" + antibodySequence.length() + "\tscore:" + alignment.getScoreWithNoTerminalGaps()); 
		System.err.println("!!!:AB:" + abAcc + ":" + isoform.getUniqueName() + "\t" + String.valueOf(alignment.getSequence1()));
		System.err.println("!!!:SP:" + abAcc + ":" + isoform.getUniqueName() + "\t" + String.valueOf(alignment.getSequence2()));
	}

	
	/**
	 * Turns the aligned span on the isoform into gene coordinates through the isoform's sorted
	 * mapping on its master, producing one MappingPosition per gene segment returned.
	 */
	protected List<MappingPosition> processAntibodyPositionOnGene(Alignment alignment, ProteinIdentifier isoform) {
	
		String[] items = String.valueOf(alignment.getSequence2()).split("-");
		
		int nbGaps = items.length - 1;
		// Aligned length minus gap characters is the number of isoform residues covered: start2 10
		// with "AB-CD" gives length 4 and the protein span (10, 14).
		int length = alignment.getSequence2().length - nbGaps;
		int start = alignment.getStart2();
		
		SequencePosition positionOnProtein = new SequencePosition(start, start + length);
		SequencePositionConverter converter = new SequencePositionConverter();
		List<SequencePosition> positionsOnGene = converter.sequencePositionFromProteinToGene(positionOnProtein, isoform.getMappingOnMaster().getSortedMappingPositions());
		List<MappingPosition> mappingPositions = new ArrayList<MappingPosition>();
		
		for (SequencePosition position: positionsOnGene)
			mappingPositions.add(new MappingPosition(position));
		
		return mappingPositions;
	}
	
    private void processMappingPropagation(Map<ProteinIdentifier, Alignment> hIsoAlign, AntibodyIdentifier antibody, ProteinIdentifier bestIsoform, MasterIdentifier master) {
	
    	Set<ProteinIdentifier> isoforms = new HashSet<ProteinIdentifier>();
		// Scores are compared with exact float equality, so only isoforms scoring exactly the best
		// are kept, the best one included.
		float bestScore = hIsoAlign.get(bestIsoform).getScoreWithNoTerminalGaps();
		
		for (ProteinIdentifier isoform: hIsoAlign.keySet())
			if (hIsoAlign.get(isoform).getScoreWithNoTerminalGaps() == bestScore)
				isoforms.add(isoform);
		
		processAssociationWithIsoforms(antibody, master, isoforms);
	}
    
    protected void processAssociationWithIsoforms(AntibodyIdentifier antibody, MasterIdentifier master, Set<ProteinIdentifier> isoforms) {	
		
		CvDatasource datasource = antibody.getMappingOnMaster(master).getDatasource();
			
		CollectionComparator<ProteinIdentifier> comparator = new CollectionComparator<ProteinIdentifier>(antibody.getIsoformsByMaster(master), isoforms);
		
		// Isoforms linked now but not in the tied-best set lose their reference to this antibody.
		for (ProteinIdentifier isoform: comparator.getOnlyInFirstCollection())
			isoform.removeReferenceOfMappingAnnotation(antibody);
		
		// Isoforms in the set that are not yet linked are only reported, not linked.
		for (ProteinIdentifier isoform: comparator.getOnlyInSecondCollection())
			System.err.println("ISOFORMS to be added: " + antibody.getUniqueName() + '/' + isoform.getUniqueName());
		
		// Runs after the removals, giving each isoform mapping still listed under this master the
		// master mapping's datasource.
		for (MappingAnnotation mapping: antibody.getMappingOnIsoformsByMaster(master))
			mapping.setDatasource(datasource);
	}

	/**
	 * Makes the master mapping's stored positions match the computed ones. New positions are added
	 * and stored ones missing from the list are removed, while positions in both stay untouched;
	 * which positions match depends on MappingPosition equality inside CollectionComparator.
	 */
	private void updatePositionOnMaster(MappingAnnotation mappingOnMaster, List<MappingPosition> positions) {
	
		Set<MappingPosition> dbPositions = mappingOnMaster.getMappingPositions();
		CollectionComparator<MappingPosition> comparator = new CollectionComparator<MappingPosition>(positions, dbPositions);
	
		for (MappingPosition position: comparator.getOnlyInFirstCollection())
			mappingOnMaster.addMappingPosition(position);
	
		for (MappingPosition position: comparator.getOnlyInSecondCollection())
			mappingOnMaster.removeMappingPosition(position);
	}

	@Override
	@Transactional
	public List<String> getAllHPAUniqueNames() {
		return antibodyIdentifierDAO.findAllUniqueNames();
	}
}
