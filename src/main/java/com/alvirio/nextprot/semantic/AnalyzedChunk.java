/*
 * Holds a span of text with the distinct concepts found for it. The concept list stays null until
 * the first concept is added, so readers of getConcepts must handle null.
 */
package com.alvirio.nextprot.semantic;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Class that corresponds to a piece of a larger text, with POS tagging
 *
 */
public class AnalyzedChunk implements Serializable {

	private static final long serialVersionUID = 2107630872104678529L;
	
	private final String text;
	private List<Concept> concepts;

	public AnalyzedChunk(String text) {
		this.text = text;
	}

	public boolean addConcept(Concept concept) {
		if (concepts == null)
			concepts = new ArrayList<Concept>();

		// Duplicates, judged by Concept.equals, are skipped and reported as false.
		return concepts.contains(concept) ? false : concepts.add(concept);
	}

	public void addConcepts(List<Concept> concepts) {
		for (Concept concept : concepts)
			addConcept(concept);
	}

	public String getText() {
		return text;
	}

	public List<Concept> getConcepts() {
		return concepts;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(text);
		// Renders the text followed by " TYPE - uniqueName;" per concept, e.g. "abc PROTEIN -
		// X1;".
		if (concepts != null && !concepts.isEmpty()) {
			for (Concept c : concepts) {
				sb.append(" ").append(c.getType()).append(" - ").append(c.getUniqueName()).append(";");
			}
		}
		return sb.toString();
	}
}
