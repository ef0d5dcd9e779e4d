/*
 * Propagates a master's acetylation modifications through the shared annotation postprocessor.
 * When the given master has no id, the persisted master is used instead. Each amino-acid
 * modification annotation whose modification is an acetylation is then sent to propagation with
 * UNKNOWN specificity and no isoform names. Other modifications never reach the postprocessor.
 */
package com.alvirio.nextprot.dataloader.annotation;

import com.alvirio.nextprot.dataloader.processor.AbstractSequenceIdentifierPostprocessor;
import com.alvirio.nextprot.datamodel.annotation.AminoAcidModification;
import com.alvirio.nextprot.datamodel.annotation.Annotation;
import com.alvirio.nextprot.datamodel.identifier.MasterIdentifier;
import com.alvirio.nextprot.datamodel.type.annotation.AnnotationCategory;
import com.alvirio.nextprot.datamodel.type.cv.SpecificityQualifierType;
import com.alvirio.nextprot.datamodel.visitor.helper.AnnotationVisitorHelper;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service("masterAnnotationsPropagator")
public class MasterAnnotationsPropagator extends AbstractSequenceIdentifierPostprocessor<MasterIdentifier>  {

	@Resource(name = "annotationPropagationPostprocessor") protected AnnotationPostprocessor annotationPostprocessor;

	@Override
	@Transactional(propagation=Propagation.REQUIRED)
	public MasterIdentifier processBean(MasterIdentifier master) {
		
		if (master.getId() == null) {
			// The database copy is the one processed and returned.
			master = this.getBeanFromDb(master.getUniqueName());
		}
		
		this.ptmAcetylationAnnotationPropagation(master);
		
		return master;
	}

	private void moleculeProcessingAnnotationPropagation(MasterIdentifier master) {
		
		for (Annotation annot : master.retrieveAnnotationByCategory(AnnotationCategory.MOLECULE_PROCESSING)) {
			this.annotationPostprocessor.processPropagation(annot, SpecificityQualifierType.UNKNOWN, null);
		}
	}
	
	private void ptmAcetylationAnnotationPropagation(MasterIdentifier master) {
		
		// A master without annotations gets null here, not an empty set.
		if (master.retrieveAnnotationByCategory(AnnotationCategory.AMINO_ACID_MODIF) == null) return;
		for (Annotation annot : master.retrieveAnnotationByCategory(AnnotationCategory.AMINO_ACID_MODIF)) {
			AnnotationVisitorHelper visitor = new AnnotationVisitorHelper(annot);
			// The helper must yield a modification for every annotation in this category, because
			// it is used without a null check.
			AminoAcidModification ptm = visitor.getAminoAcidModification();
			if (ptm.isAcetylation()) {
				// Each acetylation annotation is propagated on its own call, one at a time.
				this.annotationPostprocessor.processPropagation(annot, SpecificityQualifierType.UNKNOWN, null);
			}
		}
	}
	
}
