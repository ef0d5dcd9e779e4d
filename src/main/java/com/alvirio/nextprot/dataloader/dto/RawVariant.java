/*
 * Extends the raw annotation with a variant's original and variant sequences, a strand and a
 * biosequence type kept as a string. The type is resolved to its enum only on demand, and the text
 * form adds positions and the original/variant pair to the parent's output.
 */
package com.alvirio.nextprot.dataloader.dto;

import com.alvirio.nextprot.datamodel.type.cv.BioSequenceType;
import com.alvirio.nextprot.datamodel.type.cv.QualifierType;

import org.springframework.util.StringUtils;

public class RawVariant extends RawAnnotation {

	private static final long serialVersionUID = -8180298017774495661L;

	String original;
	String variant;
	Integer strand;

	String biosequenceType;

	public RawVariant(String type, String description, QualifierType qualifier) {
		super(type, description, qualifier);
		
	}

	public RawVariant(String type, String description) {
		super(type, description);
	}

	public RawVariant(String type, String description, String original,
			String variant) {
		super(type, description);
		this.setOriginal(original);
		this.setVariant(variant);
	}

	public String getOriginal() {
		return original;
	}

	public void setOriginal(String original) {
		this.original = original;
	}

	public String getVariant() {
		return variant;
	}

	public void setVariant(String variant) {
		this.variant = variant;
	}

	public String getBiosequenceType(){
		return biosequenceType;
	}

	/**
	 * Uses Enum.valueOf, so the stored string must equal a constant name exactly. An unknown name
	 * throws IllegalArgumentException, and a null one throws NullPointerException.
	 */
	public BioSequenceType getCvBiosequenceType(){
		return BioSequenceType.valueOf(this.biosequenceType);
	}

		
	public void setBiosequenceType(String biosequenceType){
		this.biosequenceType=biosequenceType;
	}
	public Integer getStrand() {
		return strand;
	}

	public void setStrand(Integer strand) {
		this.strand = strand;
	}
	/**
	 * Repeats the parent's description and CV term lines, then adds the processed positions only
	 * when that list is set, and always adds the original/variant pair.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("description: " + description + "\n");
		String cvTermValue = StringUtils.hasText(cvTermName) ? cvTermName : cvTermAcc;
		sb.append("cvTerm : " + cvTermValue + "\n");
		if (processedFeaturePositions != null) {
			sb.append("positions : " + processedFeaturePositions.toString() + "\n");
		}
		sb.append("original/variant: " + getOriginal() + "/" + getVariant() + "\n");
		return sb.toString();
	}
}
