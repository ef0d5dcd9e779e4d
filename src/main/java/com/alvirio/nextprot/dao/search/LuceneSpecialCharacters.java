package com.alvirio.nextprot.dao.search;

/**
 * Escapes the characters of the Lucene query syntax in a user query term, so the query parser reads
 * them as text: "HLA-A" is searched as HLA-A and not as HLA without A.
 * <p>
 * Enclosing quotes (and a proximity suffix such as "~3" after the closing quote) are kept, so a
 * quoted term stays a phrase query. The wildcard '*' is kept as well.
 * </p>
 */
public class LuceneSpecialCharacters {

	private static final String SPECIALS = "\\+-!():^[]\"{}~?|&";

	private LuceneSpecialCharacters() {
	}

	public static String escapeSpecials(String query) {
		StartEndQueryString parts = new StartEndQueryString(query);
		String text = parts.getProcessedQuery();

		StringBuilder sb = new StringBuilder(parts.getStart());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (SPECIALS.indexOf(c) >= 0)
				sb.append('\\');
			sb.append(c);
		}
		return sb.append(parts.getEnd()).toString();
	}
}
