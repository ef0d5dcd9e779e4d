/*
 * Supplies the unique names and main accessions of all peptide identifiers by delegating each call
 * to PeptideIdentifierDAO, and serves as the names source for the peptide dispatcher. Each query
 * runs in a transaction that joins the caller's one if it exists and starts a new one otherwise
 * (REQUIRED propagation).
 */
package com.alvirio.nextprot.dataloader.processor;

import com.alvirio.nextprot.dao.identifier.PeptideIdentifierDAO;
import com.alvirio.nextprot.datamodel.identifier.PeptideIdentifier;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service("peptideUniqueNamesGetter")
public class PeptideUniqueNamesGetter implements UniqueNamesGetter<PeptideIdentifier> {

	@Autowired
	private PeptideIdentifierDAO sequenceIdentifierDAO;
	
	@Transactional(propagation = Propagation.REQUIRED)
	public List<String> getAllUniqueNames() {
		return sequenceIdentifierDAO.findAllUniqueNames();
	}
	
	@Transactional(propagation = Propagation.REQUIRED)
	public List<String> getAllMainAccessions() {
		return sequenceIdentifierDAO.findAllMainAccessions();
	}

}
