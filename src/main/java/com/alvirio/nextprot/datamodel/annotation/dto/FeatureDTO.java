/*
 * Describes a modification on an isoform: a CV term for the modification, the sequence position it
 * targets, a quality qualifier and the ECO evidence codes that support it. Sorting goes by
 * position, while equality and hashing depend only on which SequencePosition object the feature
 * holds, so isoform, modification and evidence are ignored. getEco and toString reduce the
 * evidence codes to the best one through EvidenceCode.
 */
package com.alvirio.nextprot.datamodel.annotation.dto;

import com.alvirio.nextprot.datamodel.identifier.SequencePosition;
import com.alvirio.nextprot.datamodel.type.cv.QualityQualifier;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @description This class models a feature represented as a modification cvTermDTO and
 *              the sequence position it targets
 *
 */
public class FeatureDTO implements IsoformCentric, Serializable, Comparable<FeatureDTO>  {

	private static final long serialVersionUID = -8430564475188908569L;
	
	private String isoformAccession;
	private CvTermDTO modification;
	private String description;
	private SequencePosition position;
	private QualityQualifier quality;
	private List<String> evidenceCodes;
    
	
	public FeatureDTO() {
		
	}
	
	public FeatureDTO(String isoformAccession, String cvTermAccession, String cvTermName, String description, SequencePosition position) {
		
		this.isoformAccession = isoformAccession;
		// CvTermDTO takes the name before the accession, so the two arguments are passed in the
		// reverse of this constructor's order.
		this.modification = new CvTermDTO(cvTermName, cvTermAccession);
		this.description = description;
		this.position = position;
	}

    /**
     * Sorted by position
     */
	public int compareTo(FeatureDTO o) {
		// Both features need a position; ties and ordering follow SequencePosition.compareTo.
		return this.position.compareTo(o.getPosition());
	}	
	
	@Override
	public boolean equals(Object o){		
		if(o!=null && o instanceof FeatureDTO){
			FeatureDTO fo=(FeatureDTO)o;
			if(this.position!=fo.getPosition()){
				return false;
			}else{			
				return true;
			}
		} else {
			return false;
		}			
	}
	
	@Override
	public int hashCode() {
		// Matches equals(): features sharing one SequencePosition instance hash alike.
		return System.identityHashCode(this.position);
	}
	
	@Override
	public String toString() {
		return this.isoformAccession+" - "+this.modification.getCvName()+"\t"+this.getEco()+" - "+this.position;
	}
	
	/**********************
	 *   GETTER/SETTERS
	 *********************/
	
	public String getIsoformAccession() {
		return isoformAccession;
	}

	public CvTermDTO getModification() {
		return modification;
	}
	
	public void setModification(CvTermDTO modification) {
		this.modification = modification;
	}
	
	public String getDescription() {
		return description;
	}
	
	public SequencePosition getPosition() {
		return position;
	}

	public QualityQualifier getQuality() {
		return quality;
	}

	public void setQuality(QualityQualifier quality) {
		this.quality = quality;
	}

	public void setIsoformAccession(String isoformAccession) {
		this.isoformAccession = isoformAccession;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setPosition(SequencePosition position) {
		this.position = position;
	}

	/**
	 * Needs evidence codes that include at least one known ECO label, because the label of the
	 * best code is read directly.
	 */
	public String getEco() {
		return EvidenceCode.findBestEvidenceCode(getEvidenceCodes()).getLabel();
	}

	public List<String> getEvidenceCodes() {
		return evidenceCodes;
	}

	public void setEvidenceCodes(List<String> evidenceCodes) {
		this.evidenceCodes = evidenceCodes;
	}
	
	/**
	 * Creates the list on first use and skips exact duplicates; the check is case-sensitive, so
	 * "eco:0000006" is stored beside "ECO:0000006" even though both resolve to the same
	 * EvidenceCode.
	 */
	public void addEvidenceCode(String evidenceCode) {
		if (evidenceCodes == null) {
			evidenceCodes = new ArrayList<>();
		}
		if (!evidenceCodes.contains(evidenceCode)) {
			evidenceCodes.add(evidenceCode);
		}
	}
	
}
