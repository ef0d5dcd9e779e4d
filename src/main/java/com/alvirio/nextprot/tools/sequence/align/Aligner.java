/*
 * Contract for aligners: report program name and version, and align a protein within a genomic
 * context.
 */
package com.alvirio.nextprot.tools.sequence.align;

import com.alvirio.nextprot.tools.sequence.ProgramInfo;

public interface Aligner {
	ProgramInfo getProgramInfo(); 
	SeqAlignement align(GenomicContext context, String protSequence);
}
