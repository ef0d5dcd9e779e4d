/*
 * Assigns a quality qualifier to each annotation from its datasource name and category, and
 * usually copies the result onto the annotation's resource assocs. processQualityQualifier is the
 * entry point: it hands "Human protein atlas" and "Bgee" annotations to
 * processQualityQualifierExpression and "GO" annotations to processQualityQualifierGOA, and sets
 * the other datasources directly. Those three datasources skip the final copy step, because their
 * own paths set the assoc qualifiers or derive the annotation's qualifier from them. Ranking
 * between qualifiers goes only through QualityQualifier.compare, where a negative result means the
 * receiver ranks below the argument.
 */
package com.alvirio.nextprot.dataloader.annotation;

import com.alvirio.nextprot.dataloader.processor.QualityQualifierProcessor;
import com.alvirio.nextprot.datamodel.annotation.Annotation;
import com.alvirio.nextprot.datamodel.annotation.AnnotationRelationship;
import com.alvirio.nextprot.datamodel.annotation.AnnotationResourceAssoc;
import com.alvirio.nextprot.datamodel.cv.CvDatasource;
import com.alvirio.nextprot.datamodel.type.annotation.AnnotationCategory;
import com.alvirio.nextprot.datamodel.type.cv.IdentifierType;
import com.alvirio.nextprot.datamodel.type.cv.QualifierType;
import com.alvirio.nextprot.datamodel.type.cv.QualityQualifier;
import com.alvirio.nextprot.datamodel.type.cv.ResourceAssocType;

import java.util.EnumSet;
import java.util.Set;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service("annotationQualityQualifierProcessor")
public class AnnotationQualityQualifierProcessor implements QualityQualifierProcessor<Annotation> {

	
	/**
	 * Qualifier types whose evidence may not rank above SILVER in the GO path, whatever the
	 * assigner alone would give.
	 */
	EnumSet<QualifierType> silverQualifier = EnumSet.of(	QualifierType.IBA,
															QualifierType.IBD,
															QualifierType.IKR,
															QualifierType.IRD);

	
	
	/**
	 * Only "Uniprot" is compared ignoring case; every other datasource name must match exactly,
	 * and an unlisted name leaves the annotation's qualifier unchanged while it is still copied to
	 * the assocs.
	 */
	@Transactional(propagation=Propagation.REQUIRED)
	@Override
	public Annotation processQualityQualifier(Annotation annotation) {

		AnnotationCategory category = annotation.getAnnotationCategory();
		CvDatasource datasource = annotation.getDatasource();
		String datasourceName = datasource.getCvName();

		if(datasourceName.equalsIgnoreCase("Uniprot")) {
			if (category.equals(AnnotationCategory.SEQ_CONFLICT))
				annotation.setQualityQualifier(QualityQualifier.SILVER);
			else
				annotation.setQualityQualifier(QualityQualifier.GOLD);

		} else if (datasourceName.equalsIgnoreCase("GFP-cDNA@EMBL")) {
			annotation.setQualityQualifier(QualityQualifier.SILVER);

		} else if (datasourceName.equals("DYP")) {
			annotation.setQualityQualifier(QualityQualifier.SILVER);

		} else if (datasourceName.equals("Human protein atlas") || datasourceName.equals("Bgee")) {
			
			processQualityQualifierExpression(annotation);

		} else if (datasourceName.equals("GO")) {

			processQualityQualifierGOA(annotation);
			
		} else if (datasourceName.equals("NextProt")) {
			
			if(category.equals(AnnotationCategory.ALIGNMENT_CONFLICT)){
				
				annotation.setQualityQualifier(QualityQualifier.SILVER);
			} else {
				
				annotation.setQualityQualifier(QualityQualifier.GOLD);
			}
			
		} else if (datasourceName.equals("Ensembl") || datasourceName.equals("Cosmic")) {

			// Ensembl and Cosmic annotations start at BRONZE and rise to the highest qualifier
			// among the subjects of their object relationships; with no relationship collection
			// the qualifier is left as it was.
			if (annotation.getObjectRelationships() != null) {

				QualityQualifier qualifier = QualityQualifier.BRONZE;
				
				for (AnnotationRelationship relationship :annotation.getObjectRelationships()) {
					
					if(qualifier.compare(relationship.getSubject().getQualityQualifier())<0)
						qualifier = relationship.getSubject().getQualityQualifier();
					
				}
				
				annotation.setQualityQualifier(qualifier);
			}
		}

		// These three datasources are excluded because the expression path derives the
		// annotation's qualifier from its assocs, so copying it back would flatten them, and the
		// GO path sets each assoc itself.
		if (!datasourceName.equals("GO") && !datasourceName.equals("Human protein atlas") && !datasourceName.equals("Bgee")) {
			updateAnnotationResourceAssoc(annotation);
		}

		return annotation;
	}

	
	/**
	 * Human protein atlas expression info takes the qualifier of its antibody sequence identifier,
	 * and stays unchanged for any other identifier type; tissue annotations take the highest
	 * qualifier among their resource assocs.
	 */
	public void processQualityQualifierExpression(Annotation annotation) {
		
		AnnotationCategory category = annotation.getAnnotationCategory();
		String datasourceName = annotation.getDatasource().getCvName();
		
		if (datasourceName.equals("Human protein atlas") && category.equals(AnnotationCategory.EXPRESSION_INFO)) {
			
			
			if (annotation.getSequenceIdentifier().getIdentifierType().equals(IdentifierType.ANTIBODY)) {
				
				annotation.setQualityQualifier(annotation.getSequenceIdentifier().getQualityQualifier());
			}
			
		} else if (category.equals(AnnotationCategory.TISSUE) && annotation.getAnnotationResourceAssocs() != null) {
		
			// Cleared first so the first assoc always sets the value through the null branch of
			// the test below; later assocs replace it only when they compare higher.
			annotation.setQualityQualifier(null);
			for (AnnotationResourceAssoc assoc : annotation.getAnnotationResourceAssocs()) {

				if (	annotation.getQualityQualifier() != null
						&& assoc.getQualityQualifier().compare(annotation.getQualityQualifier())>0 || 
						annotation.getQualityQualifier() == null) {
					annotation.setQualityQualifier(assoc.getQualityQualifier());
				}

			}


		}
	}
	
	
	/**
	 * Applies only to the three GO categories; any other category is left untouched.
	 */
	public void processQualityQualifierGOA(Annotation annotation) {
		
		AnnotationCategory category = annotation.getAnnotationCategory();

		if (category.equals(AnnotationCategory.GO_LOCATION) || category.equals(AnnotationCategory.GO_FUNCTION)
				|| category.equals(AnnotationCategory.GO_PROCESS)) {

			// A term with no subject relationships is rated BRONZE at once, and here the assocs
			// are updated too. A null term falls through to the evidence rules.
			if (annotation.getCvTerm() != null
					&& (annotation.getCvTerm().getSubjectRelationships() == null || annotation.getCvTerm().getSubjectRelationships().size() == 0)) {

				annotation.setQualityQualifier(QualityQualifier.BRONZE);
				updateAnnotationResourceAssoc(annotation);
				return;
			}

			Set<AnnotationResourceAssoc> resourceAssocs = annotation.retrieveResourceAssocsByType(ResourceAssocType.EVIDENCE);

			if (resourceAssocs != null && !resourceAssocs.isEmpty()) {
				// The annotation's qualifier is the highest rating given to any evidence assoc,
				// starting from BRONZE. For example, an InterPro evidence gives SILVER, and a GOLD
				// evidence with qualifier type IBA is capped to SILVER, so the annotation ends at
				// SILVER.
				QualityQualifier qualifier = QualityQualifier.BRONZE;

				for (AnnotationResourceAssoc assoc : resourceAssocs) {

					String assignedBy = assoc.getAssignedBy().getCvName();
					QualityQualifier assocQualifier =  QualityQualifier.BRONZE;

					if (assignedBy.equals("Human protein atlas")) {

							assocQualifier = QualityQualifier.SILVER;
						
					} else if (assignedBy.equalsIgnoreCase("InterPro")) {

							assocQualifier = QualityQualifier.SILVER;
						
					} else if (assignedBy.equals("Ensembl")) {

						assocQualifier = QualityQualifier.SILVER;

					} else if (assignedBy.equalsIgnoreCase("LIFEdb")) {

						assocQualifier = QualityQualifier.SILVER;

					} else if (assignedBy.equalsIgnoreCase("CACAO")) {

						assocQualifier = QualityQualifier.SILVER;

					} else {

						assocQualifier = QualityQualifier.GOLD;
					}
					
					// The cap only ever lowers the rating, never raises it.
					if(silverQualifier.contains(assoc.getQualifierType()) && assocQualifier.compare(QualityQualifier.SILVER)>0){
						
						assocQualifier = QualityQualifier.SILVER;
					}

					assoc.setQualityQualifier(assocQualifier);
					
					if(qualifier.compare(assocQualifier)<0){

						qualifier=assocQualifier;
					}

				}

				// Source assocs get the same overall qualifier as the annotation, while evidence
				// assocs keep their individual ratings.
				Set<AnnotationResourceAssoc> resourceAssocSources = annotation.retrieveResourceAssocsByType(ResourceAssocType.SOURCE);
				if (resourceAssocSources != null) {
					for (AnnotationResourceAssoc assoc : resourceAssocSources) {
						assoc.setQualityQualifier(qualifier);
					}
				}
				
				annotation.setQualityQualifier(qualifier);

			} else {
				// Without evidence assocs the annotation is BRONZE and no assoc is touched.
				annotation.setQualityQualifier(QualityQualifier.BRONZE);
			}

		}
	}


	
	/**
	 * Copies the annotation's current qualifier, which may be null, onto every resource assoc, so
	 * it must run after the qualifier is set.
	 */
	private void updateAnnotationResourceAssoc(Annotation annot) {
		for (AnnotationResourceAssoc assoc : annot.getAnnotationResourceAssocs()) {
			assoc.setQualityQualifier(annot.getQualityQualifier());
		}
	}
	

}
