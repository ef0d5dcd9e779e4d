/*
 * Checks how LuceneSpecialCharacters.escapeSpecials handles query-syntax characters. Each such
 * character gets a backslash, and so does a backslash itself. Quotes that enclose a phrase, the ~N
 * that follows a phrase, and a trailing * wildcard are kept. A quote inside a word is escaped.
 */
package com.alvirio.nextprot.dao.search;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LuceneSpecialCharactersTest {

	@Test
	public void escapesQuerySyntaxCharacters() {
		assertEquals("HLA\\-A", LuceneSpecialCharacters.escapeSpecials("HLA-A"));
		// Each character of && and || is escaped on its own, and the backslash in k\l is doubled.
		assertEquals("a\\:b \\(c\\) \\[d\\] \\{e\\} \\+f \\!g \\^h \\~i \\?j \\&\\& \\|\\| k\\\\l",
				LuceneSpecialCharacters.escapeSpecials("a:b (c) [d] {e} +f !g ^h ~i ?j && || k\\l"));
	}

	@Test
	public void keepsPhraseQuotesProximityAndWildcard() {
		// The phrase quotes are kept, but the hyphen inside the phrase is still escaped.
		assertEquals("\"IL\\-2 receptor\"", LuceneSpecialCharacters.escapeSpecials("\"IL-2 receptor\""));
		assertEquals("\"a b\"~3", LuceneSpecialCharacters.escapeSpecials("\"a b\"~3"));
		assertEquals("kinase*", LuceneSpecialCharacters.escapeSpecials("kinase*"));
	}

	@Test
	public void escapesQuoteInsideTerm() {
		// A quote in the middle of a word does not start a phrase, so it is escaped.
		assertEquals("5\\\"UTR", LuceneSpecialCharacters.escapeSpecials("5\"UTR"));
	}
}
