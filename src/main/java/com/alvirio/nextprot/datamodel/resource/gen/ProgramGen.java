/*
 * Adds program name, version and type to the Resource base as protected fields with getter and
 * setter pairs that store values unchanged. Unlike the BaseBean subclasses here, it declares no id
 * or hbnVersion field of its own.
 */
package com.alvirio.nextprot.datamodel.resource.gen;

import com.alvirio.nextprot.datamodel.resource.Resource;
import com.alvirio.nextprot.datamodel.type.cv.ProgramType;

/**
 * Base state of Program (table programs, keyed by resource_id).
 */
public abstract class ProgramGen extends Resource {

	protected String programName;
	protected String programVersion;
	protected ProgramType programType;

	public String getProgramName() {
		return programName;
	}

	public void setProgramName(String programName) {
		this.programName = programName;
	}

	public String getProgramVersion() {
		return programVersion;
	}

	public void setProgramVersion(String programVersion) {
		this.programVersion = programVersion;
	}

	public ProgramType getProgramType() {
		return programType;
	}

	public void setProgramType(ProgramType programType) {
		this.programType = programType;
	}
}
