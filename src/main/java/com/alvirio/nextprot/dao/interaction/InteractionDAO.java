package com.alvirio.nextprot.dao.interaction;

import com.alvirio.nextprot.dao.DAO;
import com.alvirio.nextprot.datamodel.interaction.Interaction;
import com.alvirio.nextprot.datamodel.interaction.InteractionDTO;

import java.util.SortedSet;

public interface InteractionDAO extends DAO<Interaction, Long> {

	/**
	 * Retrieves an existing Interaction entity by its accession & its db_xref cv_name
	 *
	 * @param accession
	 * @param dbName
	 * @return
	 * @throws ObjectRetrievalFailureException
	 */
	Interaction findByAccessionNumber(String accession, String dbName);

	/**
	 * Returns the interactions of a master as a sorted set, never an empty one; the implementation
	 * throws DataRetrievalFailureException when none are found.
	 */
	SortedSet<InteractionDTO> findProteinsInteractingWithMaster(Long masterId);



}
