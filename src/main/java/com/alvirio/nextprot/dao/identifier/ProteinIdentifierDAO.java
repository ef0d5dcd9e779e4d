/*
 * Protein identifier access outside the sequence identifier contract: lookup by UniProt id or by
 * several unique names. It also builds an isoform-to-transcripts map filtered by schema, isoform
 * pattern and quality qualifier, and returns FASTA DTOs for master ids.
 */
package com.alvirio.nextprot.dao.identifier;

import com.alvirio.nextprot.dao.DAO;
import com.alvirio.nextprot.datamodel.identifier.ProteinIdentifier;
import com.alvirio.nextprot.datamodel.identifier.TranscriptIdentifier;
import com.alvirio.nextprot.datamodel.identifier.dto.IsoformFastaDTO;
import com.alvirio.nextprot.datamodel.type.cv.QualityQualifier;

import java.util.List;
import java.util.Map;

public interface ProteinIdentifierDAO extends DAO<ProteinIdentifier, Long> {

	ProteinIdentifier findByUniprotId(String protAccession);
	List<ProteinIdentifier> findByUniqueNames(List<String> uniqueNames);
	Map<ProteinIdentifier, List<TranscriptIdentifier>> getIsoformTranscriptMapping(String schemaName, String isoPattern, QualityQualifier qual);

	List<IsoformFastaDTO> getFastaByMasterIds(List<Long> ids);
}
