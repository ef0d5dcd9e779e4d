/*
 * After the base loader stores a wrapper's raw annotations on a master, each stored annotation
 * gets isoform propagation and then a quality qualifier. The master itself is resolved from its
 * main accession through the sequence identifier helper.
 */
package com.alvirio.nextprot.dataloader.annotation;

import com.alvirio.nextprot.dataloader.dto.RawAnnotation;
import com.alvirio.nextprot.dataloader.processor.QualityQualifierProcessor;
import com.alvirio.nextprot.dataloader.swissprot.AnnotationListWrapper;
import com.alvirio.nextprot.datamodel.annotation.Annotation;
import com.alvirio.nextprot.datamodel.identifier.MasterIdentifier;
import com.alvirio.nextprot.datamodel.visitor.helper.SequenceIdentifierHelper;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service("masterAnnotationsLoader")
class MasterAnnotationsLoader extends AbstractAnnotationListLoader<MasterIdentifier> {

	@Resource(name="annotationPropagationPostprocessor") protected AnnotationPostprocessor annotationPostprocessor;
	@Resource(name="annotationQualityQualifierProcessor") protected QualityQualifierProcessor<Annotation> qualityProcessor;

	@Override
	protected void postProcessing (AnnotationListWrapper wrapper, MasterIdentifier master){
		for (RawAnnotation rawAnnot : wrapper.getWrappedBean()) {
			
			// A raw annotation with no stored counterpart has nothing to update, so it is skipped.
			if(rawAnnot.getDbAnnotation() == null) {
				continue;
			}
			
			// Propagation uses the specificity qualifier and isoform names carried on the raw
			// annotation, and it runs before the quality qualifier is set.
			annotationPostprocessor.processPropagation(rawAnnot.getDbAnnotation(), rawAnnot.getSpecificityQualifierType(), rawAnnot.getIsoformNames());
			qualityProcessor.processQualityQualifier(rawAnnot.getDbAnnotation());
		}
	}
 
	@Override 
	protected MasterIdentifier getBeanFromDb(String beanId) {
		return new SequenceIdentifierHelper(this.getIdentifierByMainAcc(beanId)).getMasterIdentifier();
	}
}
