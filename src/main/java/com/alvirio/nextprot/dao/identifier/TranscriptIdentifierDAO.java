/*
 * Transcript identifier access: lookup by Ensembl transcript id, transcripts with clone names for
 * a master unique name, and a map from transcripts to their exons for an Ensembl id.
 */
package com.alvirio.nextprot.dao.identifier;

import com.alvirio.nextprot.dao.DAO;
import com.alvirio.nextprot.datamodel.identifier.ExonIdentifier;
import com.alvirio.nextprot.datamodel.identifier.TranscriptIdentifier;

import java.util.List;
import java.util.Map;

public interface TranscriptIdentifierDAO extends DAO<TranscriptIdentifier, Long> {

	TranscriptIdentifier findByEnsemblId(String enstId);

	List<TranscriptIdentifier> findWithCloneNamesAndByMasterUniqueName(String masterUniqueName);

	Map<TranscriptIdentifier, List<ExonIdentifier>> getTranscriptExonsMapping(String enstId);

}
