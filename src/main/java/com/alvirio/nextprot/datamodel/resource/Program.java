/*
 * Resource subclass describing a program. It is tagged with ResourceType.PROGRAM on construction
 * and dispatches visitors to the Program overload. Identity combines the superclass equality with
 * program type and name.
 */
package com.alvirio.nextprot.datamodel.resource;

import com.alvirio.nextprot.datamodel.resource.gen.ProgramGen;
import com.alvirio.nextprot.datamodel.type.cv.ProgramType;
import com.alvirio.nextprot.datamodel.type.cv.ResourceType;
import com.alvirio.nextprot.datamodel.util.ProxyHelper;
import com.alvirio.nextprot.datamodel.visitor.ResourceVisitor;

public class Program extends ProgramGen {

	private static final long serialVersionUID = 5757676732297873255L;

	/**
	 * The other two constructors call this() first, so every Program gets the PROGRAM resource
	 * type before other fields are set.
	 */
	public Program() {
		setResourceType(ResourceType.PROGRAM);
	}

	public Program(Long id) {
		this();
		this.id = id;
	}

	public Program(String programName, String programVersion, ProgramType programType) {
		this();
		this.setProgramName(programName);
		this.setProgramVersion(programVersion);
		this.setProgramType(programType);
	}

	@Override
	public void accept(ResourceVisitor visitor) {
		visitor.visit(this);
	}

    /**
     * The superclass check runs first, and only then is the unwrapped argument cast to Program.
     * Program version is not compared, so two versions of one named program are equal.
     */
    @Override
	public boolean equals(Object o) {
		if (!super.equals(o))
			return false;

		Program program = (Program) ProxyHelper.getObjectImplementation(o);
		if (!this.getProgramType().equals(program.getProgramType()))
			return false;
		if (!this.getProgramName().equals(program.getProgramName()))
			return false;
		return true;
	}

	/**
	 * Starts from the superclass hash, then folds in type and name, mirroring equals and leaving
	 * out the version.
	 */
	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 37 * result + this.getProgramType().hashCode();
		result = 37 * result + this.getProgramName().hashCode();
		return result;
	}
}
