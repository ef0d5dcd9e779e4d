/*
 * Declares a name lookup of dictionary entries, filled by build, with an entry count and a listing
 * of entries mapped to several concepts.
 */
package com.alvirio.nextprot.semantic;

import java.util.List;

public interface Dictionary {

	public abstract void build();
	
	public abstract DictionaryEntry findEntryByName(String name);
	
	public abstract List<DictionaryEntry> findEntriesByNameAndSynonyms(String name);
	
	public abstract int numberOfEntries();
	
	public List<DictionaryEntry> getEntriesWithMultipleConcept();
}
