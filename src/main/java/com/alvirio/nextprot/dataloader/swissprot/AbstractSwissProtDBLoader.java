package com.alvirio.nextprot.dataloader.swissprot;

import com.alvirio.nextprot.dao.identifier.MasterIdentifierDAO;
import com.alvirio.nextprot.dataloader.AbstractBaseLoader;
import com.alvirio.nextprot.datamodel.identifier.MasterIdentifier;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Base of the loaders of one part of an entry: the part is attached to the master found by the
 * entry accession.
 */
public abstract class AbstractSwissProtDBLoader<E extends AbstractSwissProtEntryWrapper> extends AbstractBaseLoader<MasterIdentifier, E> {

	@Autowired
	protected MasterIdentifierDAO masterIdentifierDAO;

	/**
	 * Not found is signalled by DataRetrievalFailureException.
	 */
	protected MasterIdentifier getMasterFromDb(String ac) {
		return masterIdentifierDAO.findByUniprotId(ac);
	}

	/**
	 * Saves the master with its update date set to now.
	 */
	protected void saveIdentifier(MasterIdentifier master) {
		save(master);
	}
}
