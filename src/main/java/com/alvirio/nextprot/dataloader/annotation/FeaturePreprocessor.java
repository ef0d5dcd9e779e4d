/*
 * Converts raw feature positions in a wrapper of raw annotations into master-referential
 * positions, and optionally into genome positions, before the annotations are loaded.
 * preprocessWrapper looks up the sequence identifier by the wrapper's accession and builds a map
 * of the master's isoforms by accession. It then has
 * convertFeaturePositionsFromMainIsoformToMasterReferential convert each annotation from its
 * reference isoform, or the main isoform by default. Genome positions come from the reference
 * isoform's gene mapping or, failing that, from the first other isoform that maps and converts.
 * Only feature categories without precomputed positions are touched.
 */
package com.alvirio.nextprot.dataloader.annotation;

import com.alvirio.nextprot.dao.identifier.ProteinIdentifierDAO;
import com.alvirio.nextprot.dao.identifier.SequenceIdentifierDAO;
import com.alvirio.nextprot.dataloader.dto.RawAnnotation;
import com.alvirio.nextprot.dataloader.processor.DataPreprocessor;
import com.alvirio.nextprot.dataloader.swissprot.AnnotationListWrapper;
import com.alvirio.nextprot.datamodel.identifier.GeneIdentifier;
import com.alvirio.nextprot.datamodel.identifier.MasterIdentifier;
import com.alvirio.nextprot.datamodel.identifier.ProteinIdentifier;
import com.alvirio.nextprot.datamodel.identifier.SequenceIdentifier;
import com.alvirio.nextprot.datamodel.identifier.SequencePosition;
import com.alvirio.nextprot.datamodel.type.annotation.AnnotationCategory;
import com.alvirio.nextprot.datamodel.util.SequencePositionConverter;
import com.alvirio.nextprot.datamodel.visitor.helper.SequenceIdentifierHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service ("featurePreprocessor")
public class FeaturePreprocessor implements DataPreprocessor <AnnotationListWrapper> {

	@Autowired protected ProteinIdentifierDAO proteinDAO;
	@Autowired protected SequenceIdentifierDAO identifierDAO;

	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	public AnnotationListWrapper preprocessWrapper(AnnotationListWrapper wrapper, boolean tolerateIncompleteData) {
	
		// The lookup result is used unchanged; the helper decides whether it is a master
		// identifier.
		SequenceIdentifier identifier = identifierDAO.findByMainAccession(wrapper.getAc());
		preprocessWrapper(wrapper, identifier);
		return wrapper;
		
	}


	private void preprocessWrapper(AnnotationListWrapper wrapper, SequenceIdentifier identifier) {
		
		boolean isFeature = wrapper.getAnnotationCategory().isChildOf(AnnotationCategory.FEATURE);
		if (isFeature && ! wrapper.isPreComputedFeatures()) {
			// Filled only for a master identifier; otherwise it stays empty and any annotation
			// naming its own reference isoform resolves to null below.
			HashMap<String, ProteinIdentifier> isoforms = new HashMap<String, ProteinIdentifier>();
			SequenceIdentifierHelper helper = new SequenceIdentifierHelper(identifier);
			if (helper.isMasterIdentifier())
				for (ProteinIdentifier isoform : helper.getMasterIdentifier().getIsoforms())
					isoforms.put(isoform.getDbXref().getAccession(), isoform);

			// The default reference isoform, fetched by the UniProt id in the wrapper's isoform
			// accession.
			ProteinIdentifier mainIsoform = getMainIsoformFromDb(wrapper.getIsoformAccession());
			
			convertFeaturePositionsFromMainIsoformToMasterReferential(wrapper.getWrappedBean(),
					                                                  mainIsoform,
					                                                  isoforms,
					                                                  wrapper.getComputeGenomePosition());
		}

		
	}
	
	
	// Annotations that already carry processed positions are left alone, so running the conversion
	// twice changes nothing.
	protected void convertFeaturePositionsFromMainIsoformToMasterReferential(List<RawAnnotation> rawAnnotations,
			ProteinIdentifier mainIsoform,
			HashMap<String, ProteinIdentifier> isoforms,
			Boolean computePositionOnGenome) {
		
		SequencePositionConverter converter = new SequencePositionConverter();

		for (RawAnnotation rawAnnotation : rawAnnotations) {
		
			if (rawAnnotation.getProcessedFeaturePositions() != null && ! rawAnnotation.getProcessedFeaturePositions().isEmpty()) 
				continue;
			// An annotation with neither processed nor raw positions stops the whole batch with
			// IllegalArgumentException.
			if (rawAnnotation.getFeaturePositions() == null || rawAnnotation.getFeaturePositions().isEmpty()) {
				throw new IllegalArgumentException("A feature MUST have at least one position. " + rawAnnotation.toString());
			}
			
			List<SequencePosition> shiftedPositions = converter.shiftFirstPosition(rawAnnotation.getFeaturePositions());
			// An annotation that names a reference isoform uses that isoform from the map, which
			// gives null for an unknown accession; otherwise the main isoform is used.
			ProteinIdentifier refIsoform = rawAnnotation.getRefIsoform() != null ? isoforms.get(rawAnnotation.getRefIsoform()) : mainIsoform;
			List<SequencePosition> processedPositions = convertToGeneCoordinates(shiftedPositions, refIsoform);
			rawAnnotation.setProcessedFeaturePositions(processedPositions);
			
			// A null flag counts as false.
			if (computePositionOnGenome != null && computePositionOnGenome) {
				convertFeaturePositionsFromRefIsoformToGenome(rawAnnotation, refIsoform);
			}
		}

	}

	// The processed positions must already be set, because the fallback branch converts them back
	// onto another isoform.
	protected void convertFeaturePositionsFromRefIsoformToGenome(RawAnnotation rawAnnotation, ProteinIdentifier isoform) {

		MasterIdentifier master = isoform.getMasterIdentifier();
		GeneIdentifier gene = master.getGene();
		SequencePositionConverter converter = new SequencePositionConverter();

		ProteinIdentifier refIsoform = null;
		List<SequencePosition> positionsOnRefIsoform = null;

		// When the given isoform has no gene mapping, the first isoform of the master that has one
		// and gives a non-empty conversion of the processed positions becomes the reference.
		if (isoform.getMappingOnGene(gene) == null || isoform.getMappingOnGene(gene).getSortedMappingPositions().isEmpty()) {

			// find one isoform with mapping on gene coordinates
			for (ProteinIdentifier iso : master.getIsoforms()) {

				if (iso.getMappingOnGene(gene) != null && !iso.getMappingOnGene(gene).getSortedMappingPositions().isEmpty()) {

					// convert new position on isoform
					positionsOnRefIsoform = converter.convertSequencePositionsFromGeneToProtein(rawAnnotation.getProcessedFeaturePositions(), iso);	
					if (positionsOnRefIsoform != null && !positionsOnRefIsoform.isEmpty()) {
						refIsoform = iso;
						break;
					}
				}
			}

		} else {

			refIsoform = isoform;
			// With a mapping present, the raw positions are shifted again rather than reusing the
			// master-referential ones.
			positionsOnRefIsoform = converter.shiftFirstPosition(rawAnnotation.getFeaturePositions());

		}


		// No usable isoform leaves an empty list rather than null, with a warning on stderr.
		if (refIsoform ==  null) {
			System.err.println("WARNING: mapping on genome is not possible [" + rawAnnotation.getDescription() + "]");
			rawAnnotation.setFeaturePositionsOnGenome(new ArrayList<SequencePosition>());
		} else {
			List<SequencePosition> positionsOnGenome = convertToGenomeCoordinates(positionsOnRefIsoform, refIsoform);
			rawAnnotation.setFeaturePositionsOnGenome(positionsOnGenome);
		}

	}

	
	private List<SequencePosition> convertToGeneCoordinates(List<SequencePosition> positions, ProteinIdentifier isoform) {
		SequencePositionConverter converter = new SequencePositionConverter();
		List<SequencePosition> processedPositions = converter.convertSequencePositionsFromProteinToMasterReferential(positions, isoform);
		return processedPositions;
	}
	
	
	// Returns whatever the converter gives, possibly an empty list.
	private List<SequencePosition> convertToGenomeCoordinates(List<SequencePosition> positions, ProteinIdentifier isoform) {

		SequencePositionConverter converter = new SequencePositionConverter();
		List<SequencePosition> processedPositions = converter.convertSequencePositionsFromProteinToGenome(positions, isoform);

		if (processedPositions.isEmpty()) {
			GeneIdentifier gene = isoform.getMasterIdentifier().getGene();
			for (ProteinIdentifier iso : isoform.getMasterIdentifier().getIsoforms()) {
				if (iso.getMappingOnGene(gene) != null && !iso.getMappingOnGene(gene).getSortedMappingPositions().isEmpty()) {
				}
			}
		}

		return processedPositions;

	}
	
	
	
	// Protected so the isoform source can be replaced in a subclass.
	protected ProteinIdentifier getMainIsoformFromDb(String accession) {
		return proteinDAO.findByUniprotId(accession);
	}
	
	
	protected MasterIdentifier getMasterIdentifier(SequenceIdentifier identifier) {
		return new SequenceIdentifierHelper(identifier).getMasterIdentifier();
	}
	
	
}
