/*
 * Runs the annotation quality-qualifier processor over every annotation of a sequence identifier.
 * An identifier without a database id is first replaced by the persisted one, looked up by unique
 * name. That loaded instance is the one processed and returned. A null annotation collection is
 * skipped.
 */
package com.alvirio.nextprot.dataloader.annotation;

import com.alvirio.nextprot.dataloader.processor.AbstractSequenceIdentifierPostprocessor;
import com.alvirio.nextprot.dataloader.processor.QualityQualifierProcessor;
import com.alvirio.nextprot.datamodel.annotation.Annotation;
import com.alvirio.nextprot.datamodel.identifier.SequenceIdentifier;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service("identifierAnnotQualityQualifierProcessor") 	
public class IdentifierAnnotQualityQualifierPostprocessor extends AbstractSequenceIdentifierPostprocessor<SequenceIdentifier>  {

	@Resource(name="annotationQualityQualifierProcessor") protected QualityQualifierProcessor<Annotation> qualityProcessor;
	
	@Override
	@Transactional(propagation=Propagation.REQUIRED)
	public SequenceIdentifier processBean(SequenceIdentifier identifier) {

		// An identifier without an id is not persisted, so its database copy is used instead.
		if (identifier.getId() == null) {
			identifier = this.getBeanFromDb(identifier.getUniqueName());
		}
		
		if (identifier.getAnnotations() != null) {
			for (Annotation annot : identifier.getAnnotations()) {
				this.qualityProcessor.processQualityQualifier(annot);
			}
		}

		return identifier;
	}
}
