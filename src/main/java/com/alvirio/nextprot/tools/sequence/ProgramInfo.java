/*
 * Immutable pair of program name and version that can be serialized with the alignment that holds
 * it.
 */
package com.alvirio.nextprot.tools.sequence;

import java.io.Serializable;

/**
 * Name and version of the program (aligner, external tool) that produced an alignment.
 */
public class ProgramInfo implements Serializable {

	private static final long serialVersionUID = 2906183371502848211L;
	private final String programName;
	private final String programVersion;

	public ProgramInfo(String programName, String programVersion) {
		this.programName = programName;
		this.programVersion = programVersion;
	}

	public String getProgramName() {
		return programName;
	}

	public String getProgramVersion() {
		return programVersion;
	}

	@Override
	public String toString() {
		// Joins the two with one space, e.g. "tool 1.0"; a null part prints as the text null, as
		// in "tool null".
		return programName + " " + programVersion;
	}
}
