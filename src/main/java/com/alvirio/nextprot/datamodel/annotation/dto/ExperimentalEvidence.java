/*
 * Pairs an experiment type with a result, describing how an expression observation was obtained
 * and what it showed.
 */
package com.alvirio.nextprot.datamodel.annotation.dto;

import com.alvirio.nextprot.datamodel.type.experiment.ExperimentType;

import java.io.Serializable;

public class ExperimentalEvidence implements Serializable {


	private static final long serialVersionUID = -8161238853515884436L;
	
	private ExperimentType method;
	private Result result;
	
	public ExperimentalEvidence() {}
	
	public ExperimentalEvidence(ExperimentType method, Result result) {
		this.method = method;
		this.result = result;
	}
	
	public ExperimentType getMethod() {
		return method;
	}
	public void setMethod(ExperimentType method) {
		this.method = method;
	}
	public Result getResult() {
		return result;
	}
	public void setResult(Result result) {
		this.result = result;
	}
	/**
	 * Both fields must be set; the result prints its label rather than its level, so HIGH shows as
	 * "Strong".
	 */
	@Override
	public String toString() {
		return method.getDisplayLabel()+" "+result.getLabel();
	}
	
	
}
