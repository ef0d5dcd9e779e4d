/*
 * Checks two search rules in memory. The analyzers are run on sample text through a Lucene
 * TokenStream, and each index analyzer and its query analyzer are compared with the same term
 * list. The boost is computed with the calculator class and parameters read from a @BoostConfig on
 * a private class.
 */
package com.alvirio.nextprot.datamodel.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.TermAttribute;
import org.junit.Test;

/**
 * Rules the indexer and the quick search rest on: the terms the analyzers produce (index and query
 * side must agree) and the logarithmic entity boost.
 */
public class SearchIndexingRulesTest {

	/**
	 * Annotations carry weight 2 and median 6, publications weight 6 and median 4; the class
	 * exists only to hold this annotation.
	 */
	@BoostConfig(impl = LogBoostCalculator.class, countNames = { "annot", "pub" }, params = {
			@BoostParameter(type = BoostCalculator.ParameterType.WEIGHT, name = "annot", value = 2),
			@BoostParameter(type = BoostCalculator.ParameterType.MEDIAN, name = "annot", value = 6),
			@BoostParameter(type = BoostCalculator.ParameterType.WEIGHT, name = "pub", value = 6),
			@BoostParameter(type = BoostCalculator.ParameterType.MEDIAN, name = "pub", value = 4) })
	private static class Boosted {
	}

	private static final BoostConfig CONFIG = Boosted.class.getAnnotation(BoostConfig.class);

	private static List<String> tokens(Analyzer analyzer, String text) throws Exception {
		List<String> terms = new ArrayList<String>();
		// The field name is passed to the analyzer, and the term attribute is read after each
		// incrementToken until the stream ends.
		TokenStream stream = analyzer.tokenStream("all", new StringReader(text));
		TermAttribute term = (TermAttribute) stream.addAttribute(TermAttribute.class);
		while (stream.incrementToken()) {
			terms.add(term.term());
		}
		stream.close();
		return terms;
	}

	@Test
	public void customAnalyzerLowerCasesFoldsDropsStopWordsAndKeepsAccessionsWhole() throws Exception {
		// Expected: the accent in Protéine is folded, The and of are dropped, the comma is
		// removed, and both accessions are kept as single lower-cased terms.
		String text = "The Protéine KINASE of Mitochondria, P12345-1 NX_P12345";
		List<String> expected = Arrays.asList("proteine", "kinase", "mitochondria", "p12345-1", "nx_p12345");

		assertEquals(expected, tokens(new CustomAnalyzer(), text));
		assertEquals(expected, tokens(new CustomAnalyzerQuery(), text));
	}

	@Test
	public void geneNameAnalyzerKeepsDashesAndDigitsAndSplitsOnOtherCharacters() throws Exception {
		// Dashes and digits stay inside terms, while parentheses and commas split them; the accent
		// is folded and the single letter T is kept.
		String text = "HLA-A, BRCA1 (Séc61) T";
		List<String> expected = Arrays.asList("hla-a", "brca1", "sec61", "t");

		assertEquals(expected, tokens(new GeneNameAnalyzer(), text));
		assertEquals(expected, tokens(new GeneNameAnalyzerQuery(), text));
	}

	private static float boost(Integer annot, Integer pub) throws Exception {
		Map<String, Integer> counts = new HashMap<String, Integer>();
		counts.put("annot", annot);
		counts.put("pub", pub);
		// instantiated as IndexDAOImpl does, from the class annotation
		return CONFIG.impl().getConstructor().newInstance().calculateBoost(CONFIG, counts);
	}

	@Test
	public void logBoostIsOnePlusWeightedMeanOfLogCountOverMedian() throws Exception {
		// The expected values fit 1 + Σ weight·ln(1 + count/median) / Σ weight: zero counts give
		// 1, and boost(0, 4) = 1 + 6 ln 2 / 8 exceeds boost(4, 0) = 1 + 2 ln(5/3) / 8.
		assertEquals(1f, boost(0, 0), 1e-6);
		// both counts at their median: 1 + ln 2
		assertEquals(1 + Math.log(2), boost(6, 4), 1e-6);
		// only annot at its median: 1 + 2 * ln 2 / (2 + 6)
		assertEquals(1 + 2 * Math.log(2) / 8, boost(6, 0), 1e-6);
		// publications weigh more than annotations, and more of them boosts more
		assertTrue(boost(0, 4) > boost(4, 0));
		assertTrue(boost(0, 40) > boost(0, 4));
	}
}
