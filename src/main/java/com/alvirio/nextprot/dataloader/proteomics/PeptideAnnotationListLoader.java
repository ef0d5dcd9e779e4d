/*
 * Loads a peptide's sequence features through the generic annotation list loader. It finds the
 * peptide by unique name, then, in the pre-processing hook, builds processed positions with each
 * start moved down by one. The post-processing hook does nothing.
 */
package com.alvirio.nextprot.dataloader.proteomics;

import com.alvirio.nextprot.dao.identifier.PeptideIdentifierDAO;
import com.alvirio.nextprot.dataloader.annotation.AbstractAnnotationListLoader;
import com.alvirio.nextprot.dataloader.dto.RawAnnotation;
import com.alvirio.nextprot.dataloader.processor.QualityQualifierProcessor;
import com.alvirio.nextprot.dataloader.swissprot.AnnotationListWrapper;
import com.alvirio.nextprot.datamodel.annotation.Annotation;
import com.alvirio.nextprot.datamodel.identifier.PeptideIdentifier;
import com.alvirio.nextprot.datamodel.identifier.SequencePosition;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("peptideAnnotationListLoader")
public class PeptideAnnotationListLoader extends AbstractAnnotationListLoader<PeptideIdentifier> {

	@Resource(name="annotationQualityQualifierProcessor")
	protected QualityQualifierProcessor<Annotation> qualityProcessor;
	
	@Autowired protected PeptideIdentifierDAO peptideIdentifierDAO;

	@Override
	protected PeptideIdentifier getBeanFromDb(String beanId) {
		// The lookup is by unique name, while PeptideIdentifierLoader matches peptides by the MD5
		// of their sequence.
		return peptideIdentifierDAO.findByUniqueName(beanId);
	}

	@Override
	protected void preProcessing(AnnotationListWrapper wrapper, PeptideIdentifier bean) {
		// shift the first position of each feature by one
		for (RawAnnotation annot : wrapper.getWrappedBean()) {
			// A new list is filled and stored as the processed positions, so the raw feature
			// positions stay unchanged.
			List<SequencePosition> positions = new ArrayList<SequencePosition>();
			for (SequencePosition position : annot.getFeaturePositions()) {
				// For example, a feature spanning 5..12 becomes 4..12; only the first position
				// moves.
				positions.add(new SequencePosition(position.getFirstPosition()-1, position.getLastPosition()));
			}
			annot.setProcessedFeaturePositions(positions);
		}
	}

	@Override
	protected void postProcessing(AnnotationListWrapper wrapper, PeptideIdentifier bean) {
	}
}
