package com.alvirio.nextprot.semantic;

/**
 * 
 * Interface for text tagging 
 *
 */
public interface TagFormatter {

	/**
	 * SingleConceptTagFormatter returns the plain text for a chunk with no concepts.
	 */
	public String format(AnalyzedChunk chunk);
}
