/*
 * Supplies the unique names and main accessions of all master identifiers by delegating each call
 * to MasterIdentifierDAO, and serves as the names source for the master dispatcher. Each query
 * runs in a transaction that joins the caller's one if it exists and starts a new one otherwise
 * (REQUIRED propagation).
 */
package com.alvirio.nextprot.dataloader.processor;

import com.alvirio.nextprot.dao.identifier.MasterIdentifierDAO;
import com.alvirio.nextprot.datamodel.identifier.MasterIdentifier;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service("masterUniqueNamesGetter")
public class MasterUniqueNamesGetter implements UniqueNamesGetter<MasterIdentifier> {

	@Autowired
	private MasterIdentifierDAO sequenceIdentifierDAO;
	
	@Transactional(propagation = Propagation.REQUIRED)
	public List<String> getAllUniqueNames() {
		return sequenceIdentifierDAO.findAllUniqueNames();
	}
	
	@Transactional(propagation = Propagation.REQUIRED)
	public List<String> getAllMainAccessions() {
		return sequenceIdentifierDAO.findAllMainAccessions();
	}

}
