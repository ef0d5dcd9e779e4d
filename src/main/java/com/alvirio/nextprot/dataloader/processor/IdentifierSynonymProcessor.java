/*
 * Reconciles an identifier's synonyms from one datasource with an incoming synonym tree.
 * processAssociation flattens the tree, stamps every synonym with the source and datasource, and
 * detaches each synonym from its parent while recording the pair. It then adds and removes
 * synonyms by comparing them with the identifier's existing ones for that datasource, and copies
 * the qualifier and main flag onto synonyms found in both. Finally it relinks parents from the
 * recorded pairs. The result is true when a synonym was added, removed or moved to a different
 * parent.
 */
package com.alvirio.nextprot.dataloader.processor;

import com.alvirio.nextprot.dataloader.CollectionComparator;
import com.alvirio.nextprot.dataloader.CollectionFilter;
import com.alvirio.nextprot.datamodel.cv.CvDatasource;
import com.alvirio.nextprot.datamodel.identifier.IdentifierSynonym;
import com.alvirio.nextprot.datamodel.identifier.SequenceIdentifier;
import com.alvirio.nextprot.datamodel.resource.DbXref;
import com.alvirio.nextprot.datamodel.type.cv.SynonymType;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * For each {@link IdentifierSynonym}, check if the synonym has already been added, and if not it is added to the {@link SequenceIdentifier}
 * 
 */
public class IdentifierSynonymProcessor implements AssociationProcessor<SequenceIdentifier, IdentifierSynonym> {

	public boolean processAssociation(SequenceIdentifier identifier, Set<IdentifierSynonym> synonyms,DbXref source, CvDatasource datasource) {

		// Flattening comes first so that child synonyms are compared and stamped just like
		// top-level ones; a tree A with child B becomes the set {A, B}.
		Set<IdentifierSynonym> allSynonyms = getAllSynonyms(synonyms);

		processDatasource(allSynonyms, datasource,source);

		// backup synonym relationships (they are rebuilt afterwards)
		HashMap<IdentifierSynonym, IdentifierSynonym> hSynonymRelationships = new HashMap<IdentifierSynonym, IdentifierSynonym>();
		// Parent links are cut before the comparison, so the hierarchy can be rebuilt afterwards
		// from the map against the synonyms actually kept on the identifier.
		for (IdentifierSynonym syn : allSynonyms) {
			if (syn.getParentSynonym() != null) {
				hSynonymRelationships.put(syn, syn.getParentSynonym());
				syn.getParentSynonym().removeChildSynonym(syn);
				syn.setParentSynonym(null);
			}
		}

		boolean modified = processSynonymAssociation(identifier, allSynonyms, datasource);
		// With |=, the hierarchy rebuild always runs, even when the association step has already
		// reported a change.
		modified |= buildSynonymHierarchy(identifier, hSynonymRelationships, datasource);

		return modified;
	}

	public boolean processSynonymAssociation(SequenceIdentifier identifier, Set<IdentifierSynonym> synonyms, CvDatasource datasource) {

		boolean modified = false;
		
		// The identifier's current synonyms are filtered by the datasource before they are
		// compared with the incoming set.
		Collection<IdentifierSynonym> filteredIdentifierSynonyms = new CollectionFilter<IdentifierSynonym>(identifier.getIdentifierSynonyms(), datasource).getFilteredCollection();
		CollectionComparator<IdentifierSynonym> comparator = new CollectionComparator<IdentifierSynonym>(filteredIdentifierSynonyms, synonyms);

		// remove synonyms (accession codes are kept)
		for (IdentifierSynonym syn : comparator.getOnlyInFirstCollection()) {
			// Existing accession-code synonyms that are missing from the input stay on the
			// identifier and do not count as a change.
			if (syn.getSynonymType().equals(SynonymType.ACCESSION_CODE)) {
				continue;
			}
			identifier.removeIdentifierSynonym(syn);
			if (syn.getParentSynonym() != null) {
				syn.getParentSynonym().removeChildSynonym(syn);	
			}
			modified = true;
		}
		// add synonyms
		for (IdentifierSynonym syn : comparator.getOnlyInSecondCollection()) {
			identifier.addIdentifierSynonym(syn);
			modified = true;
		}

		// For each synonym found in both sets, the key is detached from its parent and takes the
		// qualifier and main flag of its mapped value. Qualifier updates alone do not set
		// modified.
		if (comparator.getCommonElements() != null) {
			for (IdentifierSynonym syn : comparator.getCommonElements().keySet()) {
				// if syn already exist, unlink it from its parent (the parent maybe different, so to avoid a rebuild while and after synonym update, simply unlink and relink later on)
				if (syn.getParentSynonym() != null) {
					syn.getParentSynonym().removeChildSynonym(syn);		
				}
				updateSynonym(syn, (IdentifierSynonym) comparator.getCommonElements().get(syn));
			}
		}
		
		return modified;
	}

	public boolean buildSynonymHierarchy(SequenceIdentifier identifier, HashMap<IdentifierSynonym, IdentifierSynonym> hSynonymRelationships, CvDatasource datasource) {

		// An identifier without synonyms has nothing to relink.
		if (identifier.getIdentifierSynonyms() == null) {
			return false;
		}

		boolean modified = false;

		// restore synonym relationships
		for (IdentifierSynonym syn : identifier.getIdentifierSynonyms()) {
			// only process synonyms provided by this datasource (keep existing synonym relationships provided by other datasource)
			if (syn.getDatasource().equals(datasource)) {
				// A synonym with a recorded parent is attached to the identifier's own synonym
				// that equals that parent, so the link points at the object held by the
				// identifier.
				if (hSynonymRelationships.containsKey(syn)) {
					// check original parent of the synonym...
					IdentifierSynonym dbSynParent = retrieveOneSynonym(hSynonymRelationships.get(syn), identifier.getIdentifierSynonyms());
					if (syn.getParentSynonym() != null) {
						// A change is counted only when the synonym already had a different
						// parent; attaching a synonym that had no parent does not set modified.
						modified |= !dbSynParent.equals(syn.getParentSynonym());
					}
					dbSynParent.addChildSynonym(syn);
				} else if (syn.getParentSynonym() != null) {
					syn.getParentSynonym().removeChildSynonym(syn);
					modified = true;
				}
			}
		}
		return modified;
	}

	/**
	 * Linear search by equals; it returns null when no element matches.
	 */
	public IdentifierSynonym retrieveOneSynonym(IdentifierSynonym synonym, Set<IdentifierSynonym> synonyms) {
		for (IdentifierSynonym syn : synonyms) {
			if (syn.equals(synonym)) {
				return syn;
			}
		}
		return null;
	}

	public void updateSynonym(IdentifierSynonym target, IdentifierSynonym source) {
		target.setSynonymQualifier(source.getSynonymQualifier());
		target.setIsMain(source.getIsMain());
	}

	/**
	 * Recurses through the child synonyms, and the HashSet keeps a single copy of equal synonyms.
	 * A null input gives an empty set.
	 */
	public Set<IdentifierSynonym> getAllSynonyms(Set<IdentifierSynonym> synonyms) {
		Set<IdentifierSynonym> allSynonyms = new HashSet<IdentifierSynonym>();
		if (synonyms != null) {
			for (IdentifierSynonym syn : synonyms) {
				allSynonyms.add(syn);
				if (syn.getChildSynonyms() != null) {
					allSynonyms.addAll(getAllSynonyms(syn.getChildSynonyms()));
				}
			}
		}
		return allSynonyms;
	}

	public void processDatasource(Set<IdentifierSynonym> synonyms, CvDatasource datasource, DbXref source) {
		for (IdentifierSynonym syn : synonyms) {
			// Overwrites the source and datasource on every synonym passed in, which includes the
			// children when given the flattened set.
			syn.setSource(source);
			syn.setDatasource(datasource);
		}
	}

    /**
     * This overload does nothing and returns false.
     */
    @Override
    public boolean processAssociation(SequenceIdentifier dbBean, Set<IdentifierSynonym> associatedObjects, Collection<String> included, CvDatasource datasource, Collection<String> evidenceDatabases) {
        return false;
    }
}
