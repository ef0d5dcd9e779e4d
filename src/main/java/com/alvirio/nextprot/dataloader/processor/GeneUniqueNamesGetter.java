/*
 * Supplies the unique names and the main accessions of all stored gene identifiers. Each query
 * runs in the caller's transaction when one exists, or in a new one otherwise.
 */
package com.alvirio.nextprot.dataloader.processor;

import com.alvirio.nextprot.dao.identifier.GeneIdentifierDAO;
import com.alvirio.nextprot.datamodel.identifier.GeneIdentifier;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service(value = "geneUniqueNamesGetter")
public class GeneUniqueNamesGetter implements UniqueNamesGetter<GeneIdentifier> {

	@Autowired
	private GeneIdentifierDAO sequenceIdentifierDAO;

	/**
	 * With REQUIRED propagation, this method joins an active transaction instead of opening a
	 * separate one.
	 */
	@Transactional(propagation = Propagation.REQUIRED)
	public List<String> getAllUniqueNames() {
		return sequenceIdentifierDAO.findAllUniqueNames();
	}

	@Transactional(propagation = Propagation.REQUIRED)
        public List<String> getAllMainAccessions() {
		return sequenceIdentifierDAO.findAllMainAccessions();
	}
}
