package com.alvirio.nextprot.datamodel.search;

import java.io.Reader;

import org.apache.lucene.analysis.ASCIIFoldingFilter;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.CharTokenizer;
import org.apache.lucene.analysis.LowerCaseFilter;
import org.apache.lucene.analysis.TokenStream;

/**
 * Index-time analyzer of the gene_name field. A gene name stays one token with its digits and dashes
 * ("HLA-DRB1" gives "hla-drb1", "HLA-A" gives "hla-a"); tokens are split on any other character,
 * lower-cased and folded to ASCII. No stop words are removed, since "A" or "T" may be part of a name.
 * {@link GeneNameAnalyzerQuery} analyzes the query text the same way.
 */
public class GeneNameAnalyzer extends Analyzer {

	@Override
	public TokenStream tokenStream(String fieldName, Reader reader) {
		TokenStream result = new CharTokenizer(reader) {
			@Override
			protected boolean isTokenChar(char c) {
				return Character.isLetterOrDigit(c) || c == '-';
			}
		};
		result = new LowerCaseFilter(result);
		result = new ASCIIFoldingFilter(result);
		return result;
	}
}
