package com.alvirio.nextprot.dao.search;

import com.alvirio.nextprot.exception.IndexException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.DataFormatException;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.CompressionTools;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.highlight.Fragmenter;
import org.apache.lucene.search.highlight.Highlighter;
import org.apache.lucene.search.highlight.InvalidTokenOffsetsException;
import org.apache.lucene.search.highlight.QueryScorer;
import org.apache.lucene.search.highlight.SimpleFragmenter;
import org.apache.lucene.search.highlight.SimpleHTMLFormatter;
import org.hibernate.search.SearchException;

public class HighlighterUtil {

	public static String FORMAT_START = "<span class='highlight'>";
	public static String FORMAT_STOP = "</span>";
	// Separator for the field values, in case that the fragment is contained in
	// several fields.
	private static String SEPARATOR = "@@";

	/**
	 * Gets highlighted fragments of documents' fields, corresponding to a
	 * query's search terms.
	 * 
	 * @param documents
	 *            : Documents by id.
	 * @param analyzer
	 *            : Same analyzer that was used to index the document.
	 * @param query
	 * @param fieldName
	 *            : Name of the field where the fragments should be extracted.
	 * @param fragmentSize
	 *            : The fragmenter's fragment size.
	 * @return A map of document ids to highlighted fragments (they will be
	 *         surrounded by HTML tags).
	 */
	public Map<Long, String[]> getFragmentsWithHighlightedTerms(Map<Long, Document> documents, int documentIndex, Analyzer analyzer, Query query, String fieldName, int fragmentSize, int fragmentNumber) {
		// LinkedHashMap keeps the iteration order of the input documents map.
		Map<Long, String[]> highlights = new LinkedHashMap<Long, String[]>();
		QueryScorer score = new QueryScorer(query);
		SimpleHTMLFormatter formatter = new SimpleHTMLFormatter(FORMAT_START, FORMAT_STOP);
		Fragmenter fragmenter = new SimpleFragmenter(fragmentSize);
		// One highlighter is built once and reused for every document.
		Highlighter highlighter = new Highlighter(formatter, score);
		highlighter.setTextFragmenter(fragmenter);
		Document doc;

		for (Long id : documents.keySet()) {
			doc = documents.get(id);
			// All values of the field are joined into one text, so a fragment may span several
			// values. SEPARATOR marks the boundaries so cleanFragments can split them apart again.
			Field[] fields = doc.getFields(fieldName);
			String text = getFieldsText(fields);
			String[] highlightedFragments;
			try {
				highlightedFragments = highlighter.getBestFragments(analyzer, fieldName, text, fragmentNumber);
				String[] cleandedFragments = cleanFragments(highlightedFragments);
				highlights.put(id, cleandedFragments);
			} catch (IOException e) {
				throw new SearchException("Error during highlighting.", e);
			} catch (InvalidTokenOffsetsException e) {
				throw new SearchException("Error during highlighting.", e);
			}
		}

		return highlights;
	}
	
	/**
	 * Concatenates all distinct field values. Every field is followed by the
	 * SEPARATOR string.
	 */
	private String getFieldsText(Field[] fields) {
		StringBuilder sb = new StringBuilder();

		for (Field field : fields) {
			String textField = null;
			// Compressed and binary values are both read by decompressing them as strings. A
			// DataFormatException is rethrown as an IndexException.
			if (!field.isCompressed() && !field.isBinary()) {
				textField = field.stringValue();
			} else {
				try {
					textField = CompressionTools.decompressString(field.getBinaryValue());
				} catch (DataFormatException e) {
					throw new IndexException("Error in compression of field " + field.name());
				}
			}
			// A value is skipped when it occurs anywhere in the text built so far, not only when
			// it equals an earlier value. For example, "kinase" is dropped after "protein kinase".
			if (!sb.toString().contains(textField)) {
				sb.append(textField).append(SEPARATOR);
			}
		}

		return sb.toString();
	}
	
	/**
	 * Splits the fragments on the SEPARATOR and keeps only the parts that
	 * contain a highlighted term.
	 */
	private String[] cleanFragments(String[] fragments) {
		List<String> cleanFragments = new ArrayList<String>();
		int index = 0;
		for (String fragment : fragments) {
			// split takes a regex, but "@@" has no special characters, so it splits literally.
			String[] frs = fragment.split(SEPARATOR);
			for (String f : frs) {
				// Parts without a highlight tag are dropped, so a document can map to an empty
				// array.
				if (f.contains(FORMAT_START)) {
					cleanFragments.add(f);
					index++;
				}
			}
		}

		return cleanFragments.toArray(new String[cleanFragments.size()]);
	}
}
