/*
 * Declares splitting text into dictionary-tagged chunks and rendering chunks back to text through
 * a TagFormatter, with one rendering variant also given a current unique name.
 */
package com.alvirio.nextprot.semantic;

import java.util.List;
import java.util.regex.Pattern;

public interface POSTagger {


	public abstract Pattern getModel();
	
	public abstract List<AnalyzedChunk> analyzeText(String text, Dictionary dictionary);

	public abstract String tagText(List<AnalyzedChunk> chunks, TagFormatter tagFormatter);

	public abstract String tagText(List<AnalyzedChunk> chunks, TagFormatter tagFormatter, String currentUniqueName);


}
