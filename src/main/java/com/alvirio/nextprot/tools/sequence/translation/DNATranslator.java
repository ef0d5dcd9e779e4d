package com.alvirio.nextprot.tools.sequence.translation;

/**
 * Translates DNA into a protein sequence, with the vertebrate mitochondrial code for the
 * mitochondrial chromosome (MT, M, chrM) and the standard code otherwise.
 */
public class DNATranslator {

	private static final String BASES = "TCAG";
	// standard code, codons ordered TTT, TTC, TTA, TTG, TCT, ... GGG
	private static final String STANDARD = "FFLLSSSSYY**CC*WLLLLPPPPHHQQRRRRIIIMTTTTNNKKSSRRVVVVAAAADDEEGGGG";
	// vertebrate mitochondrial code: TGA=W, ATA=M, AGA/AGG=stop
	private static final String MITOCHONDRIAL = "FFLLSSSSYY**CCWWLLLLPPPPHHQQRRRRIIMMTTTTNNKKSS**VVVVAAAADDEEGGGG";

	/**
	 * Translates the complete codons of dna read from the 1-based position offset. Case is
	 * ignored, stops give '*', codons with other bases than ACGT (or U) give 'X'.
	 */
	public String translate(String dna, String chromosome, int offset) {
		String code = isMitochondrial(chromosome) ? MITOCHONDRIAL : STANDARD;
		String s = dna.toUpperCase().replace('U', 'T');
		StringBuilder aa = new StringBuilder();
		for (int i = offset - 1; i + 3 <= s.length(); i += 3) {
			int b1 = BASES.indexOf(s.charAt(i));
			int b2 = BASES.indexOf(s.charAt(i + 1));
			int b3 = BASES.indexOf(s.charAt(i + 2));
			if (b1 < 0 || b2 < 0 || b3 < 0)
				aa.append('X');
			else
				aa.append(code.charAt(16 * b1 + 4 * b2 + b3));
		}
		return aa.toString();
	}

	private static boolean isMitochondrial(String chromosome) {
		return chromosome != null && chromosome.matches("(?i)(chr)?MT?");
	}
}
