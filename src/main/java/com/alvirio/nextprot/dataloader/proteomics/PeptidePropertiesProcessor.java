/*
 * Recomputes a loaded peptide's derived state inside a transaction. Status follows whether any
 * resource associations remain. Y/N properties for proteotypicity and for natural or synthetic
 * origin follow the number of masters with VALID or FAILED status and the evidence datasources.
 * Each step reports whether it changed anything, and the peptide is saved once, only if something
 * changed.
 */
package com.alvirio.nextprot.dataloader.proteomics;

import com.alvirio.nextprot.dao.identifier.PeptideIdentifierDAO;
import com.alvirio.nextprot.dataloader.processor.AbstractSequenceIdentifierPostprocessor;
import com.alvirio.nextprot.dataloader.swissprot.BeanFactory;
import com.alvirio.nextprot.datamodel.identifier.IdentifierProperty;
import com.alvirio.nextprot.datamodel.identifier.IdentifierResourceAssoc;
import com.alvirio.nextprot.datamodel.identifier.MasterIdentifier;
import com.alvirio.nextprot.datamodel.identifier.PeptideIdentifier;
import com.alvirio.nextprot.datamodel.type.cv.Status;
import com.alvirio.nextprot.datamodel.type.property.PropertyName;

import java.util.Set;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("peptidePropertiesProcessor")
public class PeptidePropertiesProcessor extends AbstractSequenceIdentifierPostprocessor<PeptideIdentifier> {
	
	@Autowired
	protected PeptideIdentifierDAO peptideIdentifierDAO;

	@Resource (name="cvPropertyFactory")
	protected BeanFactory<IdentifierProperty, IdentifierProperty> propertyFactory;
	
	public PeptidePropertiesProcessor() {
	}

	@Override
	@Transactional
	public PeptideIdentifier processBean(PeptideIdentifier peptide) {
		System.err.println(String.format("POSTPROCESS: [%s] %s", peptide.getUniqueName(), peptide.getBioSequence().getBioSequence()));
		int nbValidMasters = 0;
		// Only masters with VALID or FAILED status are counted; all other statuses are skipped.
		for (MasterIdentifier master : peptide.getMasterIdentifiers()) {
			if (!master.getStatus().equals(Status.VALID) && !master.getStatus().equals(Status.FAILED)) continue;
			
			nbValidMasters++;
		}
		
		boolean hasChanged = processStatus(peptide);
		// The non-short-circuit |= ensures all three steps always run, even after an earlier one
		// reported a change.
		hasChanged |= processProteotypicity(peptide, nbValidMasters);
		hasChanged |= processPeptideNature(peptide, nbValidMasters);
		
		if (hasChanged) this.peptideIdentifierDAO.save(peptide);
				
		return peptide;
	}
	
	private boolean processStatus(PeptideIdentifier peptide) {
		// A peptide with no resource associations becomes OBSOLETE, and an obsolete one that has
		// associations again becomes VALID; a non-obsolete peptide with associations keeps its
		// status.
		if (!peptide.getStatus().equals(Status.OBSOLETE) && peptide.getIdentifierResourceAssocs().size() == 0) {
			peptide.setStatus(Status.OBSOLETE);
			return true;
		}
		else if (peptide.getStatus().equals(Status.OBSOLETE) && peptide.getIdentifierResourceAssocs().size() > 0) {
			peptide.setStatus(Status.VALID);
			return true;
		}
		return false;
	}
	
	private boolean processProteotypicity(PeptideIdentifier peptide, int nbValidMasters) {
		boolean hasChanged = false;
		IdentifierProperty property = peptide.retrievePropertyByName(PropertyName.IS_PROTEOTYPIC);
		// With no counted masters the property is removed; one master gives Y, and two or more
		// give N.
		if (nbValidMasters == 0) {
			hasChanged |= removeProperty(peptide, property);
		} else {
			hasChanged |= addProperty(peptide, property, PropertyName.IS_PROTEOTYPIC, (nbValidMasters == 1));
		}
		return hasChanged;
	}
	
	private boolean processPeptideNature(PeptideIdentifier peptide, int nbValidMasters) {
		boolean hasChanged = false;
		IdentifierProperty naturalProperty = peptide.retrievePropertyByName(PropertyName.IS_NATURAL);
		IdentifierProperty syntheticProperty = peptide.retrievePropertyByName(PropertyName.IS_SYNTHETIC);
		if (nbValidMasters == 0) {
			hasChanged |= removeProperty(peptide, naturalProperty);
			hasChanged |= removeProperty(peptide, syntheticProperty);
		} else {
			Set<IdentifierResourceAssoc> evidences = peptide.getIdentifierResourceAssocs();
			boolean isNatural = false;
			boolean isSynthetic = false;
			// An evidence from the datasource named SRMAtlas marks the peptide synthetic and any
			// other marks it natural, so both can be Y. With counted masters but no evidence, both
			// are N.
			for (IdentifierResourceAssoc evidence : evidences) {
				if (evidence.getDatasource().getCvName().equals("SRMAtlas")) isSynthetic = true;
				else isNatural = true;
			}
			hasChanged |= addProperty(peptide, naturalProperty, PropertyName.IS_NATURAL, isNatural);
			hasChanged |= addProperty(peptide, syntheticProperty, PropertyName.IS_SYNTHETIC, isSynthetic);
		}
		return hasChanged;
	}
	
	private boolean removeProperty(PeptideIdentifier peptide, IdentifierProperty property) {
		boolean hasChanged = false;
		// A null property means there is nothing to remove and no change.
		if (property != null) {
			peptide.removeProperty(property);
			hasChanged = true;
		}
		return hasChanged;
	}

	private boolean addProperty(PeptideIdentifier peptide, IdentifierProperty property, PropertyName propertyName, boolean booleanPropertyValue) {
		boolean hasChanged = false;
		String propertyValue = booleanPropertyValue ? "Y" : "N";
		// A missing property is created through the property factory; an existing one is changed
		// only when its value differs, so an unchanged value does not trigger a save.
		if (property == null) {
			property = this.propertyFactory.getBean(new IdentifierProperty(propertyName.getCvPropertyName(), propertyValue));
			peptide.addProperty(property);
			hasChanged = true;
		} else {
			if (!property.getPropertyValue().equals(propertyValue)) {
				property.setPropertyValue(propertyValue);
				hasChanged = true;
			}
		}
		return hasChanged;
	}
	
}
