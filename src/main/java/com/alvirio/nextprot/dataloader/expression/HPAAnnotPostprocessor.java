/*
 * Copies a master's antibody-level HPA annotations onto the master itself as expression
 * annotations. The antibody-level annotations are collected from every antibody of the master.
 * Each one gets a new raw annotation that names the antibody's cross-reference as its source and
 * has its quality processed. The copies are saved through the master annotations loader, and only
 * after that save is each source linked to its stored copy with a DERIVED_INTO relationship and
 * the copies' quality qualifiers processed. Both later steps read each raw annotation's database
 * annotation, so they depend on running after the load.
 */
package com.alvirio.nextprot.dataloader.expression;

import com.alvirio.nextprot.dataloader.Loader;
import com.alvirio.nextprot.dataloader.dto.RawAnnotation;
import com.alvirio.nextprot.dataloader.processor.AbstractSequenceIdentifierPostprocessor;
import com.alvirio.nextprot.dataloader.processor.QualityQualifierProcessor;
import com.alvirio.nextprot.dataloader.swissprot.AnnotationListWrapper;
import com.alvirio.nextprot.datamodel.annotation.Annotation;
import com.alvirio.nextprot.datamodel.annotation.AnnotationRelationship;
import com.alvirio.nextprot.datamodel.annotation.AnnotationResourceAssoc;
import com.alvirio.nextprot.datamodel.cv.CvTerm;
import com.alvirio.nextprot.datamodel.identifier.AntibodyIdentifier;
import com.alvirio.nextprot.datamodel.identifier.MasterIdentifier;
import com.alvirio.nextprot.datamodel.identifier.ProteinIdentifier;
import com.alvirio.nextprot.datamodel.type.annotation.AnnotationCategory;
import com.alvirio.nextprot.datamodel.type.cv.CvTermCategory;
import com.alvirio.nextprot.datamodel.type.cv.CvTermRelationshipType;
import com.alvirio.nextprot.datamodel.type.cv.ResourceAssocType;
import com.alvirio.nextprot.datamodel.visitor.helper.SequenceIdentifierHelper;
import com.alvirio.nextprot.exception.AnnotationException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service("hpaAnnotPostprocessor")
public class HPAAnnotPostprocessor extends AbstractSequenceIdentifierPostprocessor<MasterIdentifier> {

	@Resource(name = "masterAnnotationsLoader")
	private Loader<MasterIdentifier, AnnotationListWrapper> masterAnnotationLoader;
	
	@Resource(name = "annotationQualityQualifierProcessor")
	protected QualityQualifierProcessor<Annotation> qualityProcessor;
	
	protected Log logger = LogFactory.getLog(getClass());

	/**
	 * Runs the quality processor on the stored database annotation of each raw annotation, so it
	 * is meant to be called after the raw annotations have been loaded.
	 */
	public void processQualityQualifiers(List<RawAnnotation> annotations) {
		for (RawAnnotation annot : annotations)
			qualityProcessor.processQualityQualifier(annot.getDbAnnotation());
	}

	/**
	 * A master with no id is swapped for the one fetched from the database by unique name before
	 * its antibodies are read. If no antibody carries an annotation, the method only logs this and
	 * returns the master without loading anything.
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	public MasterIdentifier processBean(MasterIdentifier master) {

		if (master.getId() == null)
			master = getBeanFromDb(master.getUniqueName());

		// The set keeps an annotation once even when more than one antibody of the master carries
		// it.
		Set<Annotation> annotations = new HashSet<>();
		for (AntibodyIdentifier antibody : master.getAntibodies())
			annotations.addAll(antibody.getAnnotations());

		if (annotations.size() == 0) {
			String message = "No HPA annotation for " + master.getUniqueName();
			logger.info(message);
			return master;
		} else {
			return postprocessAnnotations(master, annotations);
		}
	}

	/**
	 * Builds one EXPRESSION_INFO wrapper holding one raw annotation per source annotation, keyed
	 * by the master's accession. It loads that wrapper, then links the sources to their copies and
	 * processes the copies' quality.
	 */
	private MasterIdentifier postprocessAnnotations(MasterIdentifier master, Set<Annotation> annotations) {

		// Prepare the annotation wrapper
		AnnotationListWrapper annotationListWrapper = new AnnotationListWrapper();
		annotationListWrapper.setWrappedBean(new ArrayList<RawAnnotation>());
		annotationListWrapper.setAc(master.getDbXref().getAccession());
		annotationListWrapper.setAnnotationCategory(AnnotationCategory.EXPRESSION_INFO);
		annotationListWrapper.setDatasource("Human protein atlas");
		annotationListWrapper.setPreComputedFeatures(true);

		HashMap<Annotation, RawAnnotation> annot2raw = new HashMap<>();
		
		// Replicate the annotations on the master
		CvTerm evidenceCode = new CvTerm("ECO:0000087", CvTermCategory.ECO);
		for (Annotation annot : annotations) {
			// Process the rating
			qualityProcessor.processQualityQualifier(annot);
			// Create the new expression annotations on the master
			AntibodyIdentifier antibody = new SequenceIdentifierHelper(annot.getSequenceIdentifier()).getAntibodyIdentifier();
			RawAnnotation rawAnnot = new RawAnnotation(AnnotationCategory.EXPRESSION_INFO.getLabel());
			AnnotationResourceAssoc assoc = rawAnnot.addResource(antibody.getDbXref(), evidenceCode, ResourceAssocType.SOURCE);
			assoc.setAssignedBy(annot.getDatasource());
			assoc.setQualityQualifier(annot.getQualityQualifier());
			// Only the antibody's isoforms that belong to this master are attached, each by the
			// synonym name of its main accession.
			for (ProteinIdentifier isoform : antibody.getIsoformsByMaster(master))
				rawAnnot.addIsoformName(isoform.getMainAccessionCode().getSynonymName());
			rawAnnot.setDescription(annot.getDescription());
			rawAnnot.setDatasource("Human protein atlas");
			// Add the new annotation to the wrapper
			annotationListWrapper.getWrappedBean().add(rawAnnot);

			// Remembers which copy came from which source, for the relationship step after the
			// load.
			annot2raw.put(annot, rawAnnot);
		}
		masterAnnotationLoader.load(annotationListWrapper);

		processAssociations(annot2raw);
		processQualityQualifiers(annotationListWrapper.getWrappedBean());
		
		return master;
	}
	
	/**
	 * For each source annotation, a DERIVED_INTO relationship from the source to its stored copy
	 * is created unless the copy already has a relationship with that source. The copy's
	 * datasource must be "Human protein atlas", compared without regard to case; any other
	 * datasource throws AnnotationException and ends the loop.
	 */
	private void processAssociations(HashMap<Annotation, RawAnnotation> annot2raw) {
		for (Annotation annot : annot2raw.keySet()) {
			Annotation annotOnMaster = annot2raw.get(annot).getDbAnnotation();
			if (annotOnMaster.retrieveAnnotationRelationship(annot) == null) {
				AnnotationRelationship relationship = new AnnotationRelationship(annot, annotOnMaster, CvTermRelationshipType.DERIVED_INTO);
				if (annotOnMaster.getDatasource().getCvName().equalsIgnoreCase("Human protein atlas"))
					relationship.setDatasource(annotOnMaster.getDatasource());
				else
					throw new AnnotationException("HPAAnnotPostProcess was expecting an annotation "
							+ "with [Human protein atlas] datasource, not [" + annotOnMaster.getDatasource().getCvName() + "]");
			}
		}
	}
}
