/*
 * Extends the shared contract for master identifiers with a UniProt id lookup, a synonym-word
 * search and id-level queries. These return master ids linked to a publication, to a CV term
 * hierarchy or to the given statuses. They also return short views, and unique names reached from
 * a peptide unique name.
 */
package com.alvirio.nextprot.dao.identifier;

import com.alvirio.nextprot.datamodel.identifier.MasterIdentifier;
import com.alvirio.nextprot.datamodel.type.cv.Status;
import com.alvirio.nextprot.datamodel.view.MasterIdentifierShortView;

import java.util.List;
import java.util.Map;

public interface MasterIdentifierDAO extends AbstractSequenceIdentifierDAO<MasterIdentifier> {
	MasterIdentifier findByUniprotId(String uniprotId);

	List<MasterIdentifier> findBySynonyms(String[] words);

	List<Long> getAllMasterIdsLinkedToPublication(String pubmedId);

	Map<Long, List<Long>> getAllMasterAndAnnotIdsLinkedToPublication(String pubmedId) ;

	List<Long> getAllMasterIdsLinkedToCvTermHierarchy(String terminologyCv);
	
	/**
	 * Returns a count, where the method above returns the id list itself.
	 */
	int countMastersIdsLinkedToCvTermHierarchy(String accession);

	List<Long> getAllMasterIds(Status[] masterStatuses);

	List<MasterIdentifierShortView> getAllMasterIdentifierShortViews();

	List<String> getAllMasterUniqueNamesByPeptide(String peptideUniqueName);
}
