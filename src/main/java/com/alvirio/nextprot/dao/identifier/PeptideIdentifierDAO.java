/*
 * Adds peptide lookups by MD5 and by unique name, peptide ids for a master's sequences, and a next
 * counter value.
 */
package com.alvirio.nextprot.dao.identifier;

import com.alvirio.nextprot.datamodel.identifier.PeptideIdentifier;

import java.util.List;

public interface PeptideIdentifierDAO extends AbstractSequenceIdentifierDAO<PeptideIdentifier> {
	PeptideIdentifier findByMd5(String md5);
	
	/**
	 * Redeclares the inherited unique-name lookup with the peptide type.
	 */
	PeptideIdentifier findByUniqueName(String uniqueName);

	List<Long> getAllPeptideIdsByMasterSequences(Long masterId);

	int getNextCounterVal();

}
