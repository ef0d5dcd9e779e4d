/*
 * Aligns an identifier such as a peptide against a master and brings its stored mapping
 * annotations in line with the result, both on the master and on each isoform. processBean picks
 * the mode, then takes one of two paths. The single path aligns once and updates the one mapping
 * on the master, creating it with rank 0 if absent. The multi path aligns for all matches and
 * reconciles ranked mappings: matching ones are kept, stale ones are detached along with their
 * isoform mappings, and new ones are appended at ranks above the current maximum. For each kept or
 * new mapping, gene positions are converted onto every isoform, isoform mappings are added or
 * removed to match, and each gets the master mapping's datasource, GOLD quality and its position.
 */
package com.alvirio.nextprot.dataloader.processor;

import com.alvirio.nextprot.dao.BeanDAO;
import com.alvirio.nextprot.dao.annotation.AnnotationDAO;
import com.alvirio.nextprot.dao.identifier.SequenceIdentifierDAO;
import com.alvirio.nextprot.dataloader.CollectionComparator;
import com.alvirio.nextprot.dataloader.Watcher;
import com.alvirio.nextprot.dataloader.swissprot.align.SequenceIdentifierToProteinIsoformAligner;
import com.alvirio.nextprot.datamodel.annotation.Annotation;
import com.alvirio.nextprot.datamodel.annotation.AnnotationProteinAssoc;
import com.alvirio.nextprot.datamodel.annotation.Feature;
import com.alvirio.nextprot.datamodel.annotation.MappingAnnotation;
import com.alvirio.nextprot.datamodel.annotation.MappingPosition;
import com.alvirio.nextprot.datamodel.annotation.ProteinFeaturePosition;
import com.alvirio.nextprot.datamodel.cv.CvDatasource;
import com.alvirio.nextprot.datamodel.identifier.IdentifierMappedOnMaster;
import com.alvirio.nextprot.datamodel.identifier.MasterIdentifier;
import com.alvirio.nextprot.datamodel.identifier.ProteinIdentifier;
import com.alvirio.nextprot.datamodel.identifier.SequencePosition;
import com.alvirio.nextprot.datamodel.type.annotation.AnnotationCategory;
import com.alvirio.nextprot.datamodel.type.cv.QualityQualifier;
import com.alvirio.nextprot.datamodel.util.SequencePositionConverter;
import com.alvirio.nextprot.datamodel.visitor.helper.AnnotationVisitorHelper;
import com.alvirio.nextprot.exception.LoaderException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * As a default-scoped Spring service, one instance and its watch field are shared by every call.
 */
@Service("mappingSequenceOnMasterPropagator")
public class MappingSequenceOnMasterPropagatorImpl<T extends IdentifierMappedOnMaster> implements MappingSequenceOnMasterPropagator<T> {

	@Autowired
	protected SequenceIdentifierDAO sequenceIdentifierDAO;

	@Autowired
	protected BeanDAO beanDAO;

	@Autowired
	protected AnnotationDAO annotationDAO;

	/**
	 * Timing helper; each start is paired with a stop whose label names the step, and
	 * processMultiMapping calls print at its end.
	 */
	Watcher watch = new Watcher("MappingSequenceOnMasterPropagator", false);

	/**
	 * Only the local mode is reassigned: a PROTEOMICS sequence containing J, the one-letter code
	 * for leucine or isoleucine, is aligned in PROTEOMICS_IL_AMBIGUITY mode. The mode's
	 * multiple-match flag then chooses the single or multi path, and that path's result is
	 * returned.
	 */
	@Override
	@Transactional
	public boolean processBean(T mappedIdentifier, MasterIdentifier master, PeptidePropagatorMode mode) {

		// Adjust mode
		if(mode.equals(PeptidePropagatorMode.PROTEOMICS) && mappedIdentifier.getBioSequence().getBioSequence().contains("J")) mode = PeptidePropagatorMode.PROTEOMICS_IL_AMBIGUITY;

		if (!mode.isMultipleMatch()) {
			return processSingleMapping(master, mappedIdentifier, mode);
		} else {
			return processMultiMapping(mappedIdentifier, master, mode);
		}
	}

	/**
	 * Returns whether the aligner found positions, but updates the mapping either way; with no
	 * positions the isoform step matches no isoform, so every isoform the identifier was mapped on
	 * under this master drops its reference to it.
	 */
	private boolean processSingleMapping(MasterIdentifier master, T mappedIdentifier, PeptidePropagatorMode mode) {

		SequenceIdentifierToProteinIsoformAligner<T> aligner = new SequenceIdentifierToProteinIsoformAligner<>();
		SortedSet<MappingPosition> positions = aligner.processIdentifierMappingPositions(mappedIdentifier, master, mode);
		boolean sequenceFound = (positions != null);

		MappingAnnotation mapping = mappedIdentifier.getMappingOnMaster(master);
		
		// A missing master mapping is created with rank 0 before the positions are written.
		if (mapping == null) {
			mapping = new MappingAnnotation(master, mappedIdentifier, 0);
		}

		if (mapping != null) {
			mapping.setQualityQualifier(QualityQualifier.GOLD);
			updatePositionOnMaster(mapping, positions);
			processAssociationWithIsoforms(mappedIdentifier, master, positions, null);
		}
		
		return sequenceFound;
	}


	/**
	 * Returns true when at least one alignment exists; an empty result still reaches
	 * processAssociationWithMaster, which then detaches every existing mapping of the identifier
	 * on this master.
	 */
	private boolean processMultiMapping(T mappedIdentifier, MasterIdentifier master, PeptidePropagatorMode mode) {

		SequenceIdentifierToProteinIsoformAligner<T> aligner = new SequenceIdentifierToProteinIsoformAligner<>();
		watch.start();
		Set<SortedSet<MappingPosition>> positionsList = aligner.processMultiIdentifierMappingPositions(mappedIdentifier, master, mode);

		if (positionsList.isEmpty()) {
			System.err.println(String.format("DEBUG, peptide [%s] is not aligned with [%s]", mappedIdentifier.getBioSequence().getBioSequence(), master.getUniqueName()));
		}
		watch.stop("process aligner");

		processAssociationWithMaster(master, mappedIdentifier, positionsList);

		watch.print();
		return positionsList.size() > 0;
	}

	private void processAssociationWithMaster(MasterIdentifier master, T mappedIdentifier, Set<SortedSet<MappingPosition>> positionsList) {

		watch.start();
		Set<MappingAnnotation> mappingList = mappedIdentifier.getMappingsOnMaster(master);

		// Get max rank
		int rank = 0;
		// Ranks of new mappings start after the highest existing rank, counted before any removal.
		// For example, existing ranks 1 and 3 give 3 here, so two new alignments get ranks 4 and
		// 5; ranks of removed mappings are not reused.
		for (MappingAnnotation mapping : mappingList) {
			if (mapping.getRank() > rank)
				rank = mapping.getRank();
		}

		watch.stop("get mappings");

		Set<MappingAnnotation> mappingsToRemove = new HashSet<>();

		// Update existing mappingannotation
		Set<SortedSet<MappingPosition>> positionsListToAdd = new HashSet<>();
		// A copy is taken so matched alignments can be dropped from it while positionsList is
		// still being iterated; whatever remains are the alignments with no stored mapping.
		positionsListToAdd.addAll(positionsList);

		for (MappingAnnotation mapping : mappingList) {

			// The stored positions are copied into a TreeSet so they compare element by element
			// with each aligned SortedSet.
			SortedSet<MappingPosition> dbPositions = new TreeSet<>();
			dbPositions.addAll(mapping.getMappingPositions());
			boolean bFound = false;

			for (SortedSet<MappingPosition> positions : positionsList) {

				// A stored mapping is kept only when its full position set equals one alignment;
				// it then keeps its rank, is marked GOLD and has its isoforms refreshed.
				if (dbPositions.equals(positions)) {
					bFound = true;
					positionsListToAdd.remove(positions);
					processAssociationWithIsoforms(mappedIdentifier, master, positions, mapping.getRank());
					mapping.setQualityQualifier(QualityQualifier.GOLD);
					break;
				}
			}

			// Stored mappings that match no alignment are collected here and detached after the
			// loop.
			if (!bFound) {
				mappingsToRemove.add(mapping);
			}
		}

		watch.start();
		for (MappingAnnotation mapping : mappingsToRemove) {
			mapping.detach();

			// Isoform mappings that share the removed mapping's rank are detached with it.
			for (MappingAnnotation mappingOnIsoform : mappedIdentifier.getMappingOnIsoformsByMasterAndRank(master, mapping.getRank())) {
				mappingOnIsoform.detach();
			}
		}
		watch.stop("process remove");

		// Add new mappingAnnotation
		for (SortedSet<MappingPosition> positions : positionsListToAdd) {
			// positionsListToAdd is a HashSet, so which new alignment gets which rank follows its
			// iteration order.
			rank++;
			watch.start();
			MappingAnnotation mapping = new MappingAnnotation(master, mappedIdentifier, rank);
			mapping.setQualityQualifier(QualityQualifier.GOLD);
			updatePositionOnMaster(mapping, positions);
			watch.stop("process update");
			processAssociationWithIsoforms(mappedIdentifier, master, positions, mapping.getRank());
		}
	}

	/**
	 * Builds the set of isoforms that get exactly one converted position and compares it with the
	 * isoforms the identifier is already mapped on. That stored set covers all isoforms under the
	 * master when rank is null, else only those of that rank. Isoforms no longer matched drop
	 * their reference to the identifier, and newly matched ones get a new mapping annotation.
	 * Every isoform mapping then gets the master mapping's datasource, GOLD quality and its
	 * computed position.
	 */
	@SuppressWarnings("null")
	protected void processAssociationWithIsoforms(T mappedIdentifier, MasterIdentifier master, SortedSet<MappingPosition> positionsOnGene, Integer rank) {

		Set<ProteinIdentifier> isoforms = new HashSet<>();

		// Process new positions on isoforms
		HashMap<ProteinIdentifier, MappingPosition> isoforms2position = new HashMap<>();

		watch.start();
		// With the check off, processedAnnotations is empty and isValidPosition always accepts, so
		// every isoform with exactly one converted position is kept.
		boolean bCheckPositionValidity = false;		// Signal/transit peptide check is disabled here
		SortedSet<Annotation> processedAnnotations = retrieveProcessedAnnotations(master, bCheckPositionValidity); 
		watch.stop("retrieveProcessedAnnotations");
		
		if (positionsOnGene != null) {
			for (ProteinIdentifier isoform : master.getIsoforms()) {
				watch.start();
				Set<MappingPosition> positionsOnIsoform = calculateSequencePositionOnProtein(positionsOnGene, isoform);
				watch.stop("isoforms compute positions");

				if (positionsOnIsoform != null && positionsOnIsoform.size() == 1) {
					if (isValidPosition(isoform, positionsOnIsoform, processedAnnotations)) {

						isoforms.add(isoform);					
						isoforms2position.put(isoform, positionsOnIsoform.iterator().next());
					}
				}
			}
		}

		// Printed whenever no isoform received exactly one position, which includes the case where
		// no positions were given on the gene.
		if (isoforms2position.size() == 0) System.err.println(String.format("Peptide [%s] cannot be mapped on isoforms (inside SIGNAL/TRANSIT PEPTIDE)", mappedIdentifier.getUniqueName()));
		
		// Remove or create new mapping annotation between isoform and rank
		watch.start();
		Set<ProteinIdentifier> dbIsoforms = (rank == null) ? mappedIdentifier.getIsoformsByMaster(master) : mappedIdentifier.getIsoformsByMasterAndRank(master, rank);
		// The master mapping's datasource is read once and copied onto every isoform mapping
		// below.
		CvDatasource datasource = mappedIdentifier.getMappingOnMaster(master).getDatasource();
		// The stored isoforms are the first collection and the newly matched ones the second, so
		// only-in-first means removal and only-in-second means addition.
		CollectionComparator<ProteinIdentifier> comparator = new CollectionComparator<>(dbIsoforms, isoforms);
		watch.stop("isoforms comparator");

		watch.start();
		for (ProteinIdentifier isoform : comparator.getOnlyInFirstCollection()) {
			isoform.removeReferenceOfMappingAnnotation(mappedIdentifier);
		}
		watch.stop("isoforms remove");

		watch.start();
		// The new annotation gets a rank only on the ranked path.
		for (ProteinIdentifier isoform : comparator.getOnlyInSecondCollection()) {
			if(rank == null) {
				new MappingAnnotation(isoform, mappedIdentifier);
			} else {
				new MappingAnnotation(isoform, mappedIdentifier, rank);
			}
		}
		watch.stop("isoforms add");

		watch.start();
		// Update or create the new mapping positions
		Set<MappingAnnotation> mappingOnIsoforms = (rank == null) ? mappedIdentifier.getMappingOnIsoformsByMaster(master) : mappedIdentifier.getMappingOnIsoformsByMasterAndRank(master, rank);

		for (MappingAnnotation mapping: mappingOnIsoforms) {

			mapping.setDatasource(datasource);
			mapping.setQualityQualifier(QualityQualifier.GOLD);
			
			// Only the first stored position is read, because an isoform mapping is treated as
			// holding one.
			MappingPosition dbPosition = (mapping.getMappingPositions() != null && !mapping.getMappingPositions().isEmpty()) ? mapping.getMappingPositions().iterator().next() : null;
			
			MappingPosition position = isoforms2position.get(mapping.getReferenceSequenceIdentifier());

			// A differing stored position is overwritten in place; when either the stored or the
			// computed position is missing, addMappingPosition receives the computed one.
			if(dbPosition != null && position != null) {
				if(!dbPosition.equals(position)) {
					dbPosition.setPosition(position.getPosition());
				}
			} else {
				mapping.addMappingPosition(position);
			}
		}
		watch.stop("isoforms update");
	}

	/**
	 * Returns null when the converter gives null; the HashSet merges equal positions, so a size of
	 * one means a unique hit on the isoform.
	 */
	public Set<MappingPosition> calculateSequencePositionOnProtein(SortedSet<MappingPosition> positionsOnGene, ProteinIdentifier isoform) {

		SequencePositionConverter converter = new SequencePositionConverter();
		List<SequencePosition> positions = converter.convertMappingSequencePositionsFromGeneToProtein(positionsOnGene, isoform);
		if (positions != null) {
			return new HashSet<>(converter.sequencePositions2MappingPositions(positions));
		} else {
			return null;
		}
	}

	/**
	 * Makes the master mapping's positions equal the new set: for example, new {A, B} against
	 * stored {B, C} adds A and removes C, leaving B untouched.
	 */
	private void updatePositionOnMaster(MappingAnnotation mappingOnMaster, SortedSet<MappingPosition> positions) {
		Set<MappingPosition> dbPositions = mappingOnMaster.getMappingPositions();
		CollectionComparator<MappingPosition> comparator = new CollectionComparator<>(positions, dbPositions);
		for (MappingPosition position : comparator.getOnlyInFirstCollection()) {
			mappingOnMaster.addMappingPosition(position);
		}
		for (MappingPosition position : comparator.getOnlyInSecondCollection()) {
			mappingOnMaster.removeMappingPosition(position);
		}
	}

	/**
	 * Reads only the first element, because callers have checked the set holds one; returns false
	 * when that position lies inside, or overlaps by more than two residues, any given annotation.
	 */
	public boolean isValidPosition(ProteinIdentifier isoform, Set<MappingPosition> positionsOnIsoform, SortedSet<Annotation> processedAnnotations) {

		SequencePosition position = positionsOnIsoform.iterator().next().getPosition();

		if (isIncludedInAnAnnotation(position, isoform, 2, processedAnnotations)) return false;

		return true;
	}

	/**
	 * Returns an empty set unless the check is requested; in that case it holds the master's
	 * signal and transit peptide annotations from annotationDAO.
	 */
	public SortedSet<Annotation> retrieveProcessedAnnotations(MasterIdentifier masterIdentifier, boolean bCheckPositionValidity) {

		SortedSet<Annotation> processedAnnotations = new TreeSet<>();

		if (bCheckPositionValidity) {

			List<AnnotationCategory> categories = Arrays.asList(AnnotationCategory.SIGNAL_PEPTIDE, AnnotationCategory.TRANSIT_PEPTIDE);
			List<Annotation> annotations = annotationDAO.findAnnotationsByIdentifierAndTypes(masterIdentifier, categories);

			for (Annotation annot : annotations) {
				processedAnnotations.add(annot);
			}
		}
		
		return processedAnnotations;
	}
	
	/**
	 * Returns true if the position is contained in, or overhangs by more than tolerance residues,
	 * any annotation's feature on this isoform, with every annotation checked; a position missing
	 * either end counts as not included. With tolerance 2 and feature 1-20, position 18-30 passes
	 * and 17-30 does not.
	 */
	public boolean isIncludedInAnAnnotation(SequencePosition position, ProteinIdentifier isoform, int tolerance, SortedSet<Annotation> annotations) {

		boolean isIncluded = false;
		
		if (position.getFirstPosition() == null || position.getLastPosition() == null) return false;

		for (Annotation annot : annotations) {

			Feature feature = new AnnotationVisitorHelper(annot).getFeature();

			watch.start();
			AnnotationProteinAssoc assoc = feature.getAssocWithOneIsoform(isoform.getUniqueName());
			
			// The timer is stopped before skipping, so each start stays paired with a stop.
			if (assoc == null) {
				watch.stop("included get assoc");
				continue;
			}
			
			Set<ProteinFeaturePosition> featurePositions = assoc.getProteinFeaturePositions();
			watch.stop("included get assoc");

			// More than one feature position on the isoform stops loading with a LoaderException.
			if (featurePositions.size() > 1) {
				throw new LoaderException("Multiple position for annotation " + feature.getUniqueName() + " on isoform " + isoform.getUniqueName());
			}

			SequencePosition featurePosition = featurePositions.iterator().next().getPosition();

			if (featurePosition.getFirstPosition() == null || featurePosition.getLastPosition() == null) continue;

			watch.start();
			if (featurePosition.includes(position)) {
				isIncluded = true;
			} else {
				// startOverlap measures how far a position that runs past the feature's end
				// reaches back into it, and endOverlap how far a position that starts before the
				// feature reaches into it; each counts only when positive and above tolerance.
				int startOverlap = featurePosition.getLastPosition() - position.getFirstPosition();
				int endOverlap = position.getLastPosition() - featurePosition.getFirstPosition();

				if (position.getLastPosition() > featurePosition.getLastPosition() && startOverlap > 0 && startOverlap > tolerance) {
					isIncluded = true;
				} else if (position.getFirstPosition() < featurePosition.getFirstPosition() && endOverlap > 0 && endOverlap > tolerance) {
					isIncluded = true;
				}
			}
			watch.stop("included compute");
		}
		
		return isIncluded;
	}
}
