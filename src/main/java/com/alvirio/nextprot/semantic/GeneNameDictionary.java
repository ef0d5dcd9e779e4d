/*
 * Builds an in-memory dictionary keyed by lower-cased gene name from all master identifier short
 * views. Each view with a non-empty gene name adds a PROTEIN concept carrying its unique name to
 * the entry for that name, so a gene name shared by several masters ends up with several concepts.
 * Lookups by name are case-insensitive because both storing and finding lower-case the key.
 */
package com.alvirio.nextprot.semantic;

import com.alvirio.nextprot.dao.identifier.MasterIdentifierDAO;
import com.alvirio.nextprot.datamodel.view.MasterIdentifierShortView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class GeneNameDictionary implements Dictionary {

	@Autowired
	MasterIdentifierDAO masterDAO;

	/**
	 * Not cleared by build, so a second build adds to the existing entries; repeated concepts are
	 * dropped by DictionaryEntry.
	 */
	Map<String, DictionaryEntry> dictionaryIndex = new HashMap<String, DictionaryEntry>();

	@Transactional
	public void build() {
		List<MasterIdentifierShortView> views = masterDAO.getAllMasterIdentifierShortViews();
		for (MasterIdentifierShortView view : views) {
			addEntry(view);
		}
	}

	private void addEntry(MasterIdentifierShortView view) {
		String geneName = view.getGeneName();
		if (StringUtils.isEmpty(geneName))
			return;
		// Example: views with gene names "ABC" and then "abc" share the key "abc"; the first
		// creates the entry named "ABC", the second only adds its concept to it.
		if (dictionaryIndex.containsKey(geneName.toLowerCase())) {
			updateEntry(view);
		} else {
			DictionaryEntry entry = buildNewEntry(view);
			dictionaryIndex.put(entry.getName().toLowerCase(), entry);
		}
	}

	private DictionaryEntry buildNewEntry(MasterIdentifierShortView view) {
		DictionaryEntry entry = new DictionaryEntry(view.getGeneName());
		entry.addConcept(new Concept(ConceptType.PROTEIN, view.getUniqueName()));
		return entry;
	}

	private DictionaryEntry updateEntry(MasterIdentifierShortView view) {
		DictionaryEntry entry = dictionaryIndex.get(view.getGeneName().toLowerCase());
		entry.addConcept(new Concept(ConceptType.PROTEIN, view.getUniqueName()));
		return entry;
	}

	@Override
	public List<DictionaryEntry> findEntriesByNameAndSynonyms(String name) {
		throw new RuntimeException("Not implemented");
	}

	@Override
	public DictionaryEntry findEntryByName(String name) {
		return dictionaryIndex.get(name.toLowerCase());

	}

	@Override
	public int numberOfEntries() {
		return dictionaryIndex.size();
	}

	@Override
	public List<DictionaryEntry> getEntriesWithMultipleConcept() {
		List<DictionaryEntry> multiConceptDictionaryEntries = new ArrayList<DictionaryEntry>();
		for (String name : dictionaryIndex.keySet()) {
			// More than one concept means the gene name is shared by several master entries.
			if (dictionaryIndex.get(name).getConcepts().size() > 1) {
				multiConceptDictionaryEntries.add(dictionaryIndex.get(name));
			}
		}
		return multiConceptDictionaryEntries;
	}
}
