/*
 * Opens a Lucene IndexWriter over a given directory, using an analyzer that turns text into front
 * edge n-grams so that stored words can be matched by any of their prefixes. Lucene's checked
 * failures on open are rethrown as the unchecked IndexException.
 */
package com.alvirio.nextprot.dao.search;

import com.alvirio.nextprot.exception.IndexException;

import java.io.IOException;
import java.io.Reader;

import org.apache.lucene.analysis.ASCIIFoldingFilter;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.LowerCaseFilter;
import org.apache.lucene.analysis.StopFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.ngram.EdgeNGramTokenFilter;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.analysis.standard.StandardFilter;
import org.apache.lucene.analysis.standard.StandardTokenizer;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.LockObtainFailedException;
import org.apache.lucene.util.Version;

public class IndexWriterProvider {

	public IndexWriter openWriter(Directory dir) {
		IndexWriter writer = null;
		try {
			// Clears any write lock left on the directory so that the open below does not fail
			// with LockObtainFailedException.
			IndexWriter.unlock(dir);
			// create: each build replaces the previous auto-complete index instead of adding to it
			writer = new IndexWriter(dir, getNGramAnalyzer(), true, IndexWriter.MaxFieldLength.UNLIMITED);
			// Flushes buffered documents to a new segment every 150 documents, and merges segments
			// of a level only once 300 of them have accumulated.
			writer.setMergeFactor(300);
			writer.setMaxBufferedDocs(150);

			return writer;
		} catch (CorruptIndexException e) {
			throw new IndexException(e);
		} catch (LockObtainFailedException e) {
			throw new IndexException(e);
		} catch (IOException e) {
			throw new IndexException(e);
		}
	}

	/**
	 * Analyzer which generates a stream of tokens consisting of the progressive
	 * prefixes of the originally match words.
	 */
	private Analyzer getNGramAnalyzer() {
		return new Analyzer() {

			@Override
			public TokenStream tokenStream(String fieldName, Reader reader) {
				// Each token passes through this chain in order: tokenize, lower-case, fold to
				// ASCII, drop stop words, then expand into prefixes.
				TokenStream result = new StandardTokenizer(Version.LUCENE_29, reader);
				result = new StandardFilter(result);
				result = new LowerCaseFilter(result);
				// Runs after lower-casing so accented letters are mapped to plain ASCII, making
				// "é" and "e" produce the same prefixes.
				result = new ASCIIFoldingFilter(result);
				// The true flag keeps position gaps where stop words were removed, and those words
				// never reach the n-gram step.
				result = new StopFilter(true, result, StandardAnalyzer.STOP_WORDS_SET);
				// Emits each token's prefixes of length 1 to 20: for example "kinase" gives k, ki,
				// kin, kina, kinas and kinase. Prefixes stop at 20 characters, so longer words
				// never get a full-length gram.
				result = new EdgeNGramTokenFilter(result, EdgeNGramTokenFilter.Side.FRONT, 1, 20);
				return result;
			}

		};
	}
}
