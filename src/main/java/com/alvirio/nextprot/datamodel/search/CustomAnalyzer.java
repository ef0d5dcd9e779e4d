package com.alvirio.nextprot.datamodel.search;

import java.io.Reader;

import org.apache.lucene.analysis.ASCIIFoldingFilter;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.LowerCaseFilter;
import org.apache.lucene.analysis.StopFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.analysis.standard.StandardFilter;
import org.apache.lucene.analysis.standard.StandardTokenizer;
import org.apache.lucene.util.Version;

/**
 * Index-time analyzer of the topic fields: standard tokens (words, and identifiers such as "P12345-1"
 * or "NX_P12345" kept whole), lower-cased, folded to ASCII ("é" becomes "e"), English stop words
 * removed with their positions kept. {@link CustomAnalyzerQuery} analyzes the query text the same way.
 */
public class CustomAnalyzer extends Analyzer {

	@Override
	public TokenStream tokenStream(String fieldName, Reader reader) {
		TokenStream result = new StandardTokenizer(Version.LUCENE_29, reader);
		result = new StandardFilter(result);
		result = new LowerCaseFilter(result);
		result = new ASCIIFoldingFilter(result);
		result = new StopFilter(true, result, StandardAnalyzer.STOP_WORDS_SET);
		return result;
	}
}
