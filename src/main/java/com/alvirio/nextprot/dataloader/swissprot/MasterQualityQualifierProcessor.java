/*
 * Derives the master's quality qualifier from its PROTEIN_EXISTENCE property. A value of
 * uncertain, compared case-insensitively, gives SILVER, and any other value gives GOLD.
 */
package com.alvirio.nextprot.dataloader.swissprot;

import com.alvirio.nextprot.dataloader.processor.QualityQualifierProcessor;
import com.alvirio.nextprot.datamodel.identifier.IdentifierProperty;
import com.alvirio.nextprot.datamodel.identifier.MasterIdentifier;
import com.alvirio.nextprot.datamodel.type.cv.QualityQualifier;
import com.alvirio.nextprot.datamodel.type.property.PropertyName;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service("masterQualityQualifierProcessor")
public class MasterQualityQualifierProcessor implements QualityQualifierProcessor<MasterIdentifier> {

	@Transactional(propagation = Propagation.REQUIRED)
    public MasterIdentifier processQualityQualifier(MasterIdentifier master) {

		IdentifierProperty property = master.retrievePropertyByName(PropertyName.PROTEIN_EXISTENCE);

		if (property != null) {
			
			//Looking for the value uncertain to discriminate the SILVER.
			if (property.getPropertyValue().equalsIgnoreCase("uncertain"))
				master.setQualityQualifier(QualityQualifier.SILVER);
			// Else take this for granted and say GOLD 
			else {
				master.setQualityQualifier(QualityQualifier.GOLD);
			}
			
			return master;
		}

		// Without the property no qualifier is set and null is returned, so callers must handle a
		// null result.
		return null;
		
	}
}
