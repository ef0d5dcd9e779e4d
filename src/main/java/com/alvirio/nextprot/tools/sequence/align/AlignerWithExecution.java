/*
 * Delegates alignment to an external program. The configured factory builds a sandbox for the
 * context and protein, which prepares input, runs, and parses its output in that order. A parsed
 * result is stamped with this class, a summary and the factory's program info. The factory must be
 * set before alignImpl or getProgramInfo is called.
 */
package com.alvirio.nextprot.tools.sequence.align;

import com.alvirio.nextprot.tools.sequence.ProgramInfo;
import com.alvirio.nextprot.tools.sequence.align.exec.ExecutionSandbox;
import com.alvirio.nextprot.tools.sequence.align.exec.ExecutionSandboxFactory;

import java.io.IOException;

/**
 * Aligner that runs an external program through an execution sandbox
 *
 */
public class AlignerWithExecution extends AbstractAligner implements Aligner {
    private ExecutionSandboxFactory sandboxFactory;
    public ProgramInfo getProgramInfo() {
        return this.sandboxFactory.getSandboxInfo();
    }
	@Override
	public SeqAlignement alignImpl(GenomicContext context, String protSequence) {
		ExecutionSandbox sandbox = sandboxFactory.buildSandbox(context, protSequence);
		try {
			sandbox.buildInput();
			sandbox.execute();

			// parse output

	       SeqAlignement alg = sandbox.parseOutput();
	       // A null parse result is passed back as is, after the sandbox is cleaned.
	       if (alg != null) {
               alg.setAlignerClass(this.getClass());
               alg.setSummaryTxt(sandbox.getName() + " nb diff=" + alg.getNbDiff());
               alg.setProgramInfo(this.getProgramInfo());
	       }
 		   sandbox.clean();
		   return alg;

		} catch (IOException e) {
			// I/O failures from any sandbox step become unchecked exceptions.
			throw new RuntimeException(e);
		}
	}
	public void setSandboxFactory(ExecutionSandboxFactory sandboxFactory) {
		this.sandboxFactory = sandboxFactory;
	}
	public ExecutionSandboxFactory getSandboxFactory() {
		return sandboxFactory;
	}

}
