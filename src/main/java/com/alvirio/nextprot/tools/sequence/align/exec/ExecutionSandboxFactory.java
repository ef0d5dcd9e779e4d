/*
 * Describes one external program and builds a new sandbox for each genomic context and protein
 * sequence.
 */
package com.alvirio.nextprot.tools.sequence.align.exec;

import com.alvirio.nextprot.tools.sequence.ProgramInfo;
import com.alvirio.nextprot.tools.sequence.align.GenomicContext;

public interface ExecutionSandboxFactory {

	public ProgramInfo getSandboxInfo();

	public ExecutionSandbox buildSandbox(GenomicContext context, String protSequence);

}
