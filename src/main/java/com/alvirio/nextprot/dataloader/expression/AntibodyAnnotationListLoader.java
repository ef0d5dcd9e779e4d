/*
 * Loads annotation lists that belong to antibodies. The antibody is resolved by its HPA id, and
 * after loading, the annotation quality processor runs over the antibody's annotations.
 */
package com.alvirio.nextprot.dataloader.expression;

import com.alvirio.nextprot.dao.identifier.AntibodyIdentifierDAO;
import com.alvirio.nextprot.dataloader.annotation.AbstractAnnotationListLoader;
import com.alvirio.nextprot.dataloader.processor.QualityQualifierProcessor;
import com.alvirio.nextprot.dataloader.swissprot.AnnotationListWrapper;
import com.alvirio.nextprot.datamodel.annotation.Annotation;
import com.alvirio.nextprot.datamodel.identifier.AntibodyIdentifier;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("antibodyAnnotationListLoader")
public class AntibodyAnnotationListLoader extends AbstractAnnotationListLoader<AntibodyIdentifier> {

	@Resource(name="annotationQualityQualifierProcessor")
	protected QualityQualifierProcessor<Annotation> qualityProcessor;
	@Autowired
	protected AntibodyIdentifierDAO antibodyIdentifierDAO;

	@Override
	protected AntibodyIdentifier getBeanFromDb(String beanId) {
		// The bean id handed over by the list loader is treated as an HPA id.
		return antibodyIdentifierDAO.findByHpaId(beanId);
	}

	@Override
	protected void postProcessing(AnnotationListWrapper wrapper, AntibodyIdentifier antibody) {
		for(Annotation annot : antibody.getAnnotations()) {
			qualityProcessor.processQualityQualifier(annot);
		}
	}

}
