package com.alvirio.nextprot.tools.sequence.descriptors;

/**
 * Describe an algorithm to compute a (number) descriptor for a protein from the sequence
 *
 */
public interface SequenceDescriptor {
	/**
	 * Computes one numeric descriptor from the given protein sequence string.
	 */
	Double compute(String protSequence);
}
