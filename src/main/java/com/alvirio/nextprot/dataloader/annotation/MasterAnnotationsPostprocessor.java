package com.alvirio.nextprot.dataloader.annotation;

import com.alvirio.nextprot.dataloader.TextAnalyzer;
import com.alvirio.nextprot.dataloader.processor.AbstractSequenceIdentifierPostprocessor;
import com.alvirio.nextprot.datamodel.annotation.Annotation;
import com.alvirio.nextprot.datamodel.cv.CvTermProperty;
import com.alvirio.nextprot.datamodel.identifier.MasterIdentifier;
import com.alvirio.nextprot.datamodel.type.annotation.AnnotationCategory;

import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service("masterAnnotationsPostprocessor")
public class MasterAnnotationsPostprocessor extends AbstractSequenceIdentifierPostprocessor<MasterIdentifier> {
	
	@Resource(name="geneNameTextAnalyzer") TextAnalyzer<Annotation> geneNameTextAnalyzer;
	
	@Override
	@Transactional(propagation=Propagation.REQUIRED)
	public MasterIdentifier processBean(MasterIdentifier master) {
		
		// An instance with no id is replaced by the persisted one looked up by unique name.
		if (master.getId() == null) { 
			master = this.getBeanFromDb(master.getUniqueName());
		}
		
		this.processCatalyticActivityAnnotations(master);

		return master;
	}

	/**
	 * Links catalytic activity annotations to EC terms by matching the activity text with an EC
	 * term's "Reaction" properties after normalising both. Nothing happens unless the master has
	 * both kinds.
	 */
	private void processCatalyticActivityAnnotations(MasterIdentifier master) {
		
		SortedSet<Annotation> allCAAnnotations = master.retrieveAnnotationByCategory(AnnotationCategory.CATALIYTIC_ACTIVITY);
		if (allCAAnnotations == null || allCAAnnotations.isEmpty()) {
			return;
		} 
		
		SortedSet<Annotation> allECAnnotations = master.retrieveAnnotationByCategory(AnnotationCategory.EC);

		if (allECAnnotations == null || allECAnnotations.isEmpty()) {
			return;
		}
		
		// These copies hold the still unmatched annotations; the loops read the originals, so
		// removing from the copies is allowed.
		Set<Annotation> caAnnotations = new HashSet<Annotation>(allCAAnnotations);
		Set<Annotation> ecAnnotations = new HashSet<Annotation>(allECAnnotations);
		
		// get all the reactions for each ec number and checks if an activity catalytic annotation is the same
		// if so, links the ec term to it and removes both annotations from the unmatched sets
		for (Annotation caAnnot : allCAAnnotations) {
			String caText = formatActivityCatalytic(caAnnot.getDescription());
			for (Annotation ecAnnot : allECAnnotations) {
				Set<CvTermProperty> reactions = ecAnnot.getCvTerm().retrievePropertiesByName("Reaction");
				if (reactions != null) {
					for (CvTermProperty property : reactions) {
						if (formatActivityCatalytic(property.getPropertyValue()).equals(caText)) {
							caAnnot.setCvTerm(ecAnnot.getCvTerm());
							caAnnotations.remove(caAnnot);
							ecAnnotations.remove(ecAnnot);
							// The break only leaves the property loop, so one activity can match
							// several EC annotations, and the last match sets its term.
							break;
						}
					}
				}
			}
		}
		
		// if there is only one activity catalytic annotation and only one ec annotation, associates the activity catalytic annotation
		// with the ec numerber
		if (caAnnotations.size() == 1 && ecAnnotations.size() == 1) {
			// Fallback: when exactly one activity and one EC annotation stay unmatched, they are
			// paired without comparing text.
			caAnnotations.iterator().next().setCvTerm(ecAnnotations.iterator().next().getCvTerm());
		}
	} 
	
	/**
	 * remove final dot and all spaces, put to lower case
	 */
	private String formatActivityCatalytic(String activity) {
		// Only a final dot is removed. Example: "A + B = C." becomes "a+b=c".
		return activity.toLowerCase().replaceAll("\\.$", "").replaceAll("\\s+", "");
	}
	
	private void processGeneNamesInDescription(MasterIdentifier master) {
		
		for (Annotation annotation : master.getAnnotations()) {
			geneNameTextAnalyzer.analyze(annotation);
		}
	}
	
}
