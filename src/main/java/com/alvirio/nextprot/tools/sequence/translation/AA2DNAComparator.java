package com.alvirio.nextprot.tools.sequence.translation;

/**
 * Tells whether a protein sequence is the translation of a coding DNA sequence.
 */
public class AA2DNAComparator {

	private final DNATranslator translator = new DNATranslator();

	/**
	 * True if the translation of dna from its first base, without one final stop, equals the
	 * protein (case ignored).
	 */
	public boolean equivalent(String protSequence, String dnaSequence, String chromosome) {
		String aa = translator.translate(dnaSequence, chromosome, 1);
		if (aa.endsWith("*"))
			aa = aa.substring(0, aa.length() - 1);
		return aa.equalsIgnoreCase(protSequence);
	}
}
