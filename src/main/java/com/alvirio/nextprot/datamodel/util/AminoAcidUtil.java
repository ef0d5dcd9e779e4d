package com.alvirio.nextprot.datamodel.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Amino-acid code conversions.
 */
public class AminoAcidUtil {

	private static final Map<Character, String> THREE_LETTER_CODES = new HashMap<Character, String>();

	static {
		String[][] codes = { { "A", "Ala" }, { "R", "Arg" }, { "N", "Asn" }, { "D", "Asp" }, { "C", "Cys" },
				{ "Q", "Gln" }, { "E", "Glu" }, { "G", "Gly" }, { "H", "His" }, { "I", "Ile" }, { "L", "Leu" },
				{ "K", "Lys" }, { "M", "Met" }, { "F", "Phe" }, { "P", "Pro" }, { "S", "Ser" }, { "T", "Thr" },
				{ "W", "Trp" }, { "Y", "Tyr" }, { "V", "Val" }, { "U", "Sec" }, { "O", "Pyl" }, { "B", "Asx" },
				{ "Z", "Glx" }, { "X", "Xaa" } };
		for (String[] code : codes) {
			THREE_LETTER_CODES.put(code[0].charAt(0), code[1]);
		}
	}

	/**
	 * One-letter to three-letter code, e.g. "A" gives "Ala" (case of the input is ignored). A
	 * sequence of several residues gives the codes one after the other ("AG" gives "AlaGly"), an
	 * unknown letter gives "Xaa" and an empty sequence an empty string.
	 */
	public static String getThreeLetterCode(String oneLetterCode) {
		StringBuilder sb = new StringBuilder();
		for (char c : oneLetterCode.toUpperCase().toCharArray()) {
			String code = THREE_LETTER_CODES.get(c);
			sb.append(code != null ? code : "Xaa");
		}
		return sb.toString();
	}
}
