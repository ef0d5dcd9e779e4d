/*
 * Records expression in one tissue at a given stage, with a quality qualifier and a single
 * experimental evidence. The evidence can only be set through addExperimentalEvidence, and
 * toString relies on it being present.
 */
package com.alvirio.nextprot.datamodel.annotation.dto;

import com.alvirio.nextprot.datamodel.type.cv.QualityQualifier;
import com.alvirio.nextprot.datamodel.type.experiment.ExperimentType;

import java.io.Serializable;

public class ExpressionDTO implements Serializable{


	private static final long serialVersionUID = 3764759989479224108L;
	
	private CvTermDTO tissue;
	private String stage;
	private QualityQualifier quality;
	private ExperimentalEvidence experimentalEvidence;
	
	public ExpressionDTO() {
		
	}
	
	public ExpressionDTO(CvTermDTO tissue, String tage) {
		this.tissue = tissue;
		this.stage = tage;
	}
	
	/**
	 * Replaces any evidence already held instead of accumulating, because the class keeps only one
	 * ExperimentalEvidence.
	 */
	public void addExperimentalEvidence(ExperimentType method, Result result) {
		this.experimentalEvidence = new ExperimentalEvidence(method, result);
	}

	public CvTermDTO getTissue() {
		return tissue;
	}

	public void setTissue(CvTermDTO tissue) {
		this.tissue = tissue;
	}

	public String getStage() {
		return stage;
	}

	public void setStage(String stage) {
		this.stage = stage;
	}

	public ExperimentalEvidence getExperimentalEvidence() {
		return experimentalEvidence;
	}

	public QualityQualifier getQuality() {
		return quality;
	}

	public void setQuality(QualityQualifier quality) {
		this.quality = quality;
	}
	
	/**
	 * Tissue and experimental evidence must be set before calling this; a missing stage or quality
	 * prints as "null".
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(this.getTissue().toString());
		sb.append("\tstage: ").append(this.getStage());
		sb.append("\t").append(this.getQuality());
		sb.append("\n\t").append(this.getExperimentalEvidence().toString());
		return sb.toString();
	}
}
