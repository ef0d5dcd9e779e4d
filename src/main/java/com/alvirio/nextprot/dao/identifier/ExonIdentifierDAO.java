/*
 * Looks up exon identifiers by Ensembl id or by synonym words, on top of the generic DAO keyed by
 * Long.
 */
package com.alvirio.nextprot.dao.identifier;

import com.alvirio.nextprot.dao.DAO;
import com.alvirio.nextprot.datamodel.identifier.ExonIdentifier;

import java.util.List;

public interface ExonIdentifierDAO extends DAO<ExonIdentifier, Long> {

	ExonIdentifier findByEnsemblId(String enstId);

	List<ExonIdentifier> findBySynonyms(String[] words);
}
