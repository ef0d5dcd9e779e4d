/*
 * Sets a protein's quality qualifier from its description: SILVER when it contains "no
 * experimental confirmation available" in any letter case, and GOLD otherwise, including when the
 * description is null. The protein is changed in place and returned, within the caller's
 * transaction or a new one.
 */
package com.alvirio.nextprot.dataloader.swissprot;

import com.alvirio.nextprot.dataloader.processor.QualityQualifierProcessor;
import com.alvirio.nextprot.datamodel.identifier.ProteinIdentifier;
import com.alvirio.nextprot.datamodel.type.cv.QualityQualifier;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service("proteinQualityQualifierProcessor")
public class ProteinQualityQualifierProcessor implements QualityQualifierProcessor<ProteinIdentifier> {

	@Transactional(propagation = Propagation.REQUIRED)
	public ProteinIdentifier processQualityQualifier(ProteinIdentifier protein) {
		String description = protein.getDescription();
		if(description!=null &&  description.toLowerCase().contains("no experimental confirmation available"))
			protein.setQualityQualifier(QualityQualifier.SILVER);
		else
			protein.setQualityQualifier(QualityQualifier.GOLD);
		return protein;
	}
}
