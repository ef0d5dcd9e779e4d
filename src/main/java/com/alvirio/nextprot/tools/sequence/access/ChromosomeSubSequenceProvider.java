package com.alvirio.nextprot.tools.sequence.access;

/**
 * Abstract class needed to retrieve DNA sub-sequences of a chromosome
 * You can write your own implementation and thus load your DNA sequences from a custom data system/warehouse
 *
 */
public abstract class ChromosomeSubSequenceProvider {
	/**
	 * Returns length nucleotides starting genePosition characters after the start of the
	 * chromosome's sequence.
	 */
	public abstract String getChromosomeSubSequence(String chromosome, long genePosition, int length);
}
