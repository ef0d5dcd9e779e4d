/*
 * Grades an antibody GOLD, SILVER or BRONZE from its protein array, western blot and
 * immunohistochemistry validation properties. getNumericValidationScore turns each property's text
 * into a score from 0 to 3. A missing property scores 0, except that a CAB antibody without
 * protein array validation gets 2 for it.
 */
package com.alvirio.nextprot.dataloader.expression;

import com.alvirio.nextprot.dataloader.processor.QualityQualifierProcessor;
import com.alvirio.nextprot.datamodel.identifier.AntibodyIdentifier;
import com.alvirio.nextprot.datamodel.identifier.IdentifierProperty;
import com.alvirio.nextprot.datamodel.type.cv.QualityQualifier;
import com.alvirio.nextprot.datamodel.type.property.PropertyName;
import com.alvirio.nextprot.exception.LoaderException;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service("antibodyQualityQualifierProcessor")
public class AntibodyQualityQualifierProcessor implements QualityQualifierProcessor<AntibodyIdentifier> {

	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	public AntibodyIdentifier processQualityQualifier(AntibodyIdentifier antibody) {
		IdentifierProperty propertyPA = antibody.retrievePropertyByName(PropertyName.PROTEIN_ARRAY_VALIDATION);
		IdentifierProperty propertyWB = antibody.retrievePropertyByName(PropertyName.WESTERN_BLOT_VALIDATION);
		IdentifierProperty propertyIHC = antibody.retrievePropertyByName(PropertyName.IMMUNOHISTOCHEMISTRY_VALIDATION);

		boolean isCAB = antibody.getDbXref().getAccession().startsWith("CAB");



		// A non-CAB antibody needs at least one of the three validations; a CAB accession may have
		// none.
		if(!isCAB && propertyPA==null && propertyWB==null && propertyIHC==null) throw new IllegalArgumentException("Validations missing");

		int scoreIHC = propertyIHC==null ? 0 : getNumericValidationScore(propertyIHC.getPropertyValue());
		int scoreWB = propertyWB==null ? 0 : getNumericValidationScore(propertyWB.getPropertyValue());
		int scorePA = propertyPA==null ? 0 : getNumericValidationScore(propertyPA.getPropertyValue());

		if(propertyPA==null && isCAB) scorePA=2;

		QualityQualifier qualifier = null;
		// IHC 3 needs PA of at least 2 or WB 3 to rise above BRONZE. For example, PA 3, WB 3 and
		// IHC 3 give GOLD; IHC 3, PA 2 and WB 0 give SILVER; IHC 3, PA 1 and WB 2 give BRONZE; any
		// IHC below 3 gives BRONZE.
		if (scoreIHC > 2 && (scorePA > 1 || scoreWB > 2)) {
			if ( scorePA==3 && scoreIHC==3 && scoreWB==3) {
				qualifier = QualityQualifier.GOLD;
			} else {
				qualifier = QualityQualifier.SILVER;
			}
		} else {
			qualifier = QualityQualifier.BRONZE;
		}

		antibody.setQualityQualifier(qualifier);

		return antibody;
	}

	/**
	 * Matching ignores case, and a combined value scores as its first word, for example
	 * "supportiveuncertain" gives 3. Any unlisted text throws LoaderException, so an unknown
	 * validation stops the grading.
	 */
	public int getNumericValidationScore(String validationScore) {
		if(validationScore.equalsIgnoreCase("failed")) return 0;
		if(validationScore.equalsIgnoreCase("redo")) return 0;
		if(validationScore.equalsIgnoreCase("non-supportive")) return 1;
		if(validationScore.equalsIgnoreCase("uncertain")) return 2;
		if(validationScore.equalsIgnoreCase("uncertainuncertain")) return 2;
		if(validationScore.equalsIgnoreCase("uncertainsupportive")) return 2;
		if(validationScore.equalsIgnoreCase("supportive")) return 3;
		if(validationScore.equalsIgnoreCase("supportivesupportive")) return 3;
		if(validationScore.equalsIgnoreCase("supportiveuncertain")) return 3;
		throw new LoaderException("HPA validation score unknown: "+validationScore);
	}

	
}
