/*
 * Recomputes isoform positions for the mappings a master already holds, without aligning anything
 * again. Each peptide's ranked mappings on the master, and each antibody's single mapping, supply
 * sorted gene positions. These positions are converted onto every isoform of the master. An
 * isoform keeps a position only when the conversion gives exactly one position and, for peptides,
 * that position does not fall inside a signal or transit peptide annotation of the master. The
 * identifier's existing isoform mapping annotations are then updated in place or given their first
 * position; none are created or removed.
 */
package com.alvirio.nextprot.dataloader.processor;

import com.alvirio.nextprot.dao.BeanDAO;
import com.alvirio.nextprot.dao.annotation.AnnotationDAO;
import com.alvirio.nextprot.dao.identifier.SequenceIdentifierDAO;
import com.alvirio.nextprot.datamodel.annotation.Annotation;
import com.alvirio.nextprot.datamodel.annotation.AnnotationProteinAssoc;
import com.alvirio.nextprot.datamodel.annotation.Feature;
import com.alvirio.nextprot.datamodel.annotation.MappingAnnotation;
import com.alvirio.nextprot.datamodel.annotation.MappingPosition;
import com.alvirio.nextprot.datamodel.annotation.ProteinFeaturePosition;
import com.alvirio.nextprot.datamodel.identifier.AntibodyIdentifier;
import com.alvirio.nextprot.datamodel.identifier.IdentifierMappedOnMaster;
import com.alvirio.nextprot.datamodel.identifier.MasterIdentifier;
import com.alvirio.nextprot.datamodel.identifier.PeptideIdentifier;
import com.alvirio.nextprot.datamodel.identifier.ProteinIdentifier;
import com.alvirio.nextprot.datamodel.identifier.SequencePosition;
import com.alvirio.nextprot.datamodel.type.annotation.AnnotationCategory;
import com.alvirio.nextprot.datamodel.type.cv.IdentifierType;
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
 * Runs as a postprocessor over master identifiers; processBean is transactional, so all position
 * updates for one master happen inside one transaction.
 */
@Service("mappingSequenceOnMasterPatch")
public class MappingSequenceOnMasterPatch extends AbstractSequenceIdentifierPostprocessor<MasterIdentifier> {

	@Autowired
	protected SequenceIdentifierDAO sequenceIdentifierDAO;

	@Autowired
	protected BeanDAO beanDAO;

	/**
	 * Used only to fetch signal and transit peptide annotations when peptide positions are
	 * checked.
	 */
	@Autowired
	protected AnnotationDAO annotationDAO;


	@Override
	@Transactional
	public MasterIdentifier processBean(MasterIdentifier masterIdentifier) {

		// A peptide may map several times on the master, one mapping annotation per rank, so each
		// rank is handled apart.
		for (PeptideIdentifier beanPeptide : masterIdentifier.getPeptides()) {
			processMultiMapping(beanPeptide, masterIdentifier);
		}

		// Antibodies use their single mapping on the master; passing no rank makes the isoform
		// step cover all of the antibody's isoform mappings under this master.
		for (AntibodyIdentifier beanAntibody : masterIdentifier.getAntibodies()) {
			processSingleMapping(masterIdentifier, beanAntibody, false);
		}

		return masterIdentifier;
	}

	/**
	 * Returns false and changes nothing when the identifier has no mapping on this master;
	 * otherwise the stored master positions drive the isoform update.
	 */
	private boolean processSingleMapping(MasterIdentifier masterIdentifier, IdentifierMappedOnMaster bean, boolean exactMatch) {

		MappingAnnotation mapping = bean.getMappingOnMaster(masterIdentifier);
		if (mapping == null) return false;

		SortedSet<MappingPosition> positions = mapping.getSortedMappingPositions();
		processAssociationWithIsoforms(bean, masterIdentifier, positions, null);
		return true;
	}

	/**
	 * Always returns true; the work is done per ranked mapping in processAssociationWithMaster.
	 */
	private boolean processMultiMapping(IdentifierMappedOnMaster bean, MasterIdentifier masterIdentifier) {
		processAssociationWithMaster(masterIdentifier, bean);
		return true;
	}

	private void processAssociationWithMaster(MasterIdentifier masterIdentifier, IdentifierMappedOnMaster bean) {

		// Each mapping annotation on the master carries a rank, which is passed on so that only
		// the isoform mappings of that same rank are touched.
		Set<MappingAnnotation> mappingList = bean.getMappingsOnMaster(masterIdentifier);

		for (MappingAnnotation mapping : mappingList) {
			SortedSet<MappingPosition> dbPositions = mapping.getSortedMappingPositions();
			processAssociationWithIsoforms(bean, masterIdentifier, dbPositions, mapping.getRank());
		}
	}

	@SuppressWarnings("null")
	protected void processAssociationWithIsoforms(IdentifierMappedOnMaster bean, MasterIdentifier masterIdentifier,
			SortedSet<MappingPosition> positionsOnGene, Integer rank) {

		if (positionsOnGene == null) return;

		// Process new positions on isoforms
		HashMap<ProteinIdentifier, MappingPosition> isoforms2position = new HashMap<>();
		// The check is on only for peptides; for antibodies the annotation set stays empty, so no
		// position is rejected.
		boolean bCheckPositionValidity = bean.getIdentifierType().equals(IdentifierType.PEPTIDE);		// Do not insert peptides which fall inside a transit or a signal peptide
		SortedSet<Annotation> processedAnnotations = retrieveProcessedAnnotations(masterIdentifier, bCheckPositionValidity);

		if (positionsOnGene != null) {
			for (ProteinIdentifier isoform : masterIdentifier.getIsoforms()) {
				// An isoform gets no entry in the map when the conversion returns null or gives
				// anything other than exactly one position.
				Set<MappingPosition> positionsOnIsoform = calculateSequencePositionOnProtein(positionsOnGene, isoform);

				if (positionsOnIsoform != null && positionsOnIsoform.size() == 1) {
					// The single position is tested against the signal and transit annotations
					// with a tolerance of two residues.
					if (isValidPosition(isoform, positionsOnIsoform, processedAnnotations)) isoforms2position.put(isoform, positionsOnIsoform.iterator().next());
				}
			}
		}

		// Update or create the new mapping positions

		Set<MappingAnnotation> mappingOnIsoforms = (rank == null) ? bean.getMappingOnIsoformsByMaster(masterIdentifier) : bean.getMappingOnIsoformsByMasterAndRank(masterIdentifier, rank);

		// With no rank, every isoform mapping of the identifier under this master is taken; with a
		// rank, only those of that rank are taken.
		for (MappingAnnotation mapping: mappingOnIsoforms) {

			// Only the first stored position is read, because an isoform mapping is treated as
			// holding at most one.
			MappingPosition dbPosition = (mapping.getMappingPositions() != null && !mapping.getMappingPositions().isEmpty()) ? mapping.getMappingPositions().iterator().next() : null;
			MappingPosition position = isoforms2position.get(mapping.getReferenceSequenceIdentifier());

			// Isoform mappings with no accepted position are logged and left untouched, so they
			// keep whatever position they already had.
			if (position == null) {
				System.err.println("DEBUG => no position " + mapping.getReferenceSequenceIdentifier().getUniqueName()+":"+mapping.getMappedSequenceIdentifier().getUniqueName());
				continue;
			}

			// A differing stored position is overwritten in place, so the existing MappingPosition
			// object is kept; a mapping with no stored position gets the computed one added.
			if(dbPosition != null) {
				if(!dbPosition.equals(position)) {
					dbPosition.setPosition(position.getPosition());
				}
			} else {
				mapping.addMappingPosition(position);
			}
		}
	}

	/**
	 * Converts the gene positions onto the isoform with a fresh converter and returns null when
	 * the converter gives null; the HashSet merges equal positions, so a size of one means a
	 * unique hit.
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
	 * Reads only the first element, because callers pass a set they have checked holds exactly
	 * one; returns false when that position lies inside, or overlaps by more than two residues,
	 * any given annotation.
	 */
	public boolean isValidPosition(ProteinIdentifier isoform, Set<MappingPosition> positionsOnIsoform, SortedSet<Annotation> processedAnnotations) {

		SequencePosition position = positionsOnIsoform.iterator().next().getPosition();

		if (isIncludedInAnAnnotation(position, isoform, 2, processedAnnotations)) return false;

		return true;
	}

	/**
	 * Returns an empty sorted set unless the check is requested; in that case the set holds the
	 * master's SIGNAL_PEPTIDE and TRANSIT_PEPTIDE annotations from the DAO, ordered by
	 * Annotation's natural ordering.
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
	 * any annotation's feature on this isoform; a position missing either end counts as not
	 * included, and every annotation is checked with no early exit.
	 */
	public boolean isIncludedInAnAnnotation(SequencePosition position, ProteinIdentifier isoform, int tolerance, SortedSet<Annotation> annotations) {

		boolean isIncluded = false;
		
		if (position.getFirstPosition() == null || position.getLastPosition() == null) return false;

		for (Annotation annot : annotations) {

			Feature feature = new AnnotationVisitorHelper(annot).getFeature();

			// Annotations with no association to this isoform are skipped.
			AnnotationProteinAssoc assoc = feature.getAssocWithOneIsoform(isoform.getUniqueName());
			
			if (assoc == null) continue;
			
			Set<ProteinFeaturePosition> featurePositions = assoc.getProteinFeaturePositions();
			
			// Each annotation may have only one feature position on an isoform; more than one
			// stops loading with a LoaderException.
			if (featurePositions.size() > 1) {
				throw new LoaderException("Multiple position for annotation " + feature.getUniqueName() + " on isoform " + isoform.getUniqueName());
			}

			SequencePosition featurePosition = featurePositions.iterator().next().getPosition();

			if (featurePosition.getFirstPosition() == null || featurePosition.getLastPosition() == null) continue;

			if (featurePosition.includes(position)) {
				isIncluded = true;
			} else {
				// Example with tolerance 2 and feature 1-20: position 18-30 gives startOverlap 2,
				// which is not above 2, so it passes, while 17-30 gives 3 and is rejected.
				// Likewise, feature 10-30 with position 5-13 gives endOverlap 3 and is rejected.
				int startOverlap = featurePosition.getLastPosition() - position.getFirstPosition();
				int endOverlap = position.getLastPosition() - featurePosition.getFirstPosition();

				if (position.getLastPosition() > featurePosition.getLastPosition() && startOverlap > 0 && startOverlap > tolerance) {
					isIncluded = true;
				} else if (position.getFirstPosition() < featurePosition.getFirstPosition() && endOverlap > 0 && endOverlap > tolerance) {
					isIncluded = true;
				}
			}
		}
		
		return isIncluded;
	}
}
