package com.alvirio.nextprot.semantic;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Class that represents one entry in the dictionary_index
 *
 */
public class DictionaryEntry implements Serializable {

	private static final long serialVersionUID = 3966476568143694528L;

	private String name;
	/**
	 * Both lists start empty, so unlike AnalyzedChunk these getters never return null.
	 */
	private List<String> synonyms = new ArrayList<String>();
	private List<Concept> concepts = new ArrayList<Concept>();

	private DictionaryEntry() {
		// Private constructor to ensure that a DictionaryEntry cannot be created without a name
	}

	public DictionaryEntry(String name) {
		this();
		this.name = name;
	}

	/**
	 * A duplicate synonym returns false and leaves the list unchanged.
	 */
	public boolean addSynonyms(String synonym) {
		if (synonyms.contains(synonym))
			return false;
		else
			return synonyms.add(synonym);
	}

	public boolean addConcept(Concept concept) {
		if (concepts.contains(concept))
			return false;
		else
			return concepts.add(concept);
	}

	public String getName() {
		return name;
	}

	public List<String> getSynonyms() {
		// Returns the field itself, so additions made through it skip the duplicate check.
		return synonyms;
	}

	public List<Concept> getConcepts() {
		return concepts;
	}
}
