package com.alvirio.nextprot.semantic;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GeneNameTagger implements POSTagger {

	/**
	 * Matches one separator character (whitespace, or + , - . / from the range) followed by
	 * uppercase letters or digits captured as group 1. A name at the very start of the text has no
	 * separator and is never matched.
	 */
	Pattern geneNamePattern = Pattern.compile("[\\s+-/]([A-Z0-9]+)");

	@Override
	public Pattern getModel() {
		return geneNamePattern;
	}

	@Override
	public List<AnalyzedChunk> analyzeText(String text, Dictionary dictionary) {
		
		Matcher m = geneNamePattern.matcher(text);
		List<AnalyzedChunk> chunks = new ArrayList<AnalyzedChunk>();
		// Marks the end of the last emitted chunk, so text between hits collects into one untagged
		// chunk.
		int start = 0;

		// First split the text if we detect a pattern matching the gene names
		while (m.find()) {
			String match = m.group(1);
			DictionaryEntry entry = dictionary.findEntryByName(match);
			// Only dictionary hits split the text, and other matches stay inside the surrounding
			// chunk.
			if (entry != null) {
				if (m.start() > start) {
					chunks.add(new AnalyzedChunk(text.substring(start, m.start())));
				}

				// The separator before the gene name becomes its own untagged chunk
				String matchedText = text.substring(m.start(), m.end());
				// For "the TP53 gene" this gives 1, so the chunks are "the", " ", tagged "TP53"
				// and " gene".
				int indexOfGroup = matchedText.indexOf(match);
	
				if (indexOfGroup > 0) {
					chunks.add(new AnalyzedChunk(text.substring(m.start(), m.start()+indexOfGroup)));
				}
				AnalyzedChunk chunk = new AnalyzedChunk(text.substring(m.start()+indexOfGroup, m.end()));
				chunk.addConcepts(entry.getConcepts());
				chunks.add(chunk);
				start = m.end();
			}
		}
		// Adds the text after the last hit, or the whole text when nothing matched. Empty text
		// gives no chunks.
		if (start < text.length())
			chunks.add(new AnalyzedChunk(text.substring(start)));

		return chunks;
	}

	public String tagText(List<AnalyzedChunk> chunks, TagFormatter tagFormatter) {
		StringBuilder sb = new StringBuilder();
		for (AnalyzedChunk chunk : chunks) {
			if (chunk.getConcepts() != null && chunk.getConcepts().size() > 1)
				// Tag with more than one concept are not included
				sb.append(chunk.getText());
			else
				sb.append(tagFormatter.format(chunk));
		}
		return sb.toString();
	}

	@Override
	public String tagText(List<AnalyzedChunk> chunks, TagFormatter tagFormatter, String currentUniqueName) {
		StringBuilder sb = new StringBuilder();
		for (AnalyzedChunk chunk : chunks) {
			// A non-null concept list always holds at least one concept, because AnalyzedChunk
			// creates it only while adding one.
			if (chunk.getConcepts() != null && 
					(chunk.getConcepts().size() > 1 || chunk.getConcepts().get(0).getUniqueName().equals(currentUniqueName)))
				// Tags with more than one concept or pointing to the current entry are not included
				sb.append(chunk.getText());
			else
				sb.append(tagFormatter.format(chunk));
		}
		return sb.toString();
	}

}
