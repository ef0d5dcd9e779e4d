/*
 * Renders a chunk with exactly one concept as a db_xref element carrying the concept type, a fixed
 * db value and the unique name as key around the chunk text. Chunks with a null or empty concept
 * list come back as their plain text.
 */
package com.alvirio.nextprot.semantic;

import com.alvirio.nextprot.exception.TextAnalysisException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SingleConceptTagFormatter implements TagFormatter {

	public static String START_TAG = "<db_xref ";
	public static String STOP_TAG = "</db_xref>";
	public static Map<String, String> TAG_ATTRS = createMap();

	private static Map<String, String> createMap() {
        Map<String,String> result = new HashMap<String,String>();
        result.put("type", "concept_type=\"");
        result.put("db", "db=\"");
        result.put("accession", "dbKey=\"");
        return Collections.unmodifiableMap(result);
    }

	public String format(AnalyzedChunk chunk) {
		StringBuilder sb = new StringBuilder();
		if (chunk.getConcepts() != null && !chunk.getConcepts().isEmpty()) {
			// Several concepts cannot fit in one tag, so this throws rather than choosing one.
			if (chunk.getConcepts().size() > 1)
				throw new TextAnalysisException("More than one concepts in tag");
			Concept concept =chunk.getConcepts().get(0);
			// Example: chunk text ABC with a PROTEIN concept named X1 yields the start tag with
			// concept_type PROTEIN and dbKey X1, then ABC, then the closing tag.
			sb.append(START_TAG).append(TAG_ATTRS.get("type")).append(concept.getType()).append("\" ")
			.append(TAG_ATTRS.get("db")).append("NextProt\" ")
			.append(TAG_ATTRS.get("accession")).append(concept.getUniqueName()).append("\" >")
			.append(chunk.getText()).append(STOP_TAG);
			return sb.toString();
				
		}
		else
			return chunk.getText();
	}
}
