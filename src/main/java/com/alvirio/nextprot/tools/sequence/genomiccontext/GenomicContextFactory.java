package com.alvirio.nextprot.tools.sequence.genomiccontext;

import com.alvirio.nextprot.tools.sequence.align.GenomicContext;

/**
 * Defines an object able to create a GenomicContext object for a given ENSEMBL gene
 *
 */
public interface GenomicContextFactory {
	/**
	 * Builds the context of one gene; some implementations return null for unknown ids.
	 */
	GenomicContext getContextFromGeneId(String geneId);
}
