/*
 * Binds the generic sequence identifier DAO to SequenceIdentifier, so every lookup comes from the
 * inherited base implementation with no queries of its own.
 */
package com.alvirio.nextprot.dao.identifier.hibernate;

import com.alvirio.nextprot.dao.identifier.SequenceIdentifierDAO;
import com.alvirio.nextprot.datamodel.identifier.SequenceIdentifier;

import org.springframework.stereotype.Repository;

@Repository
public class SequenceIdentifierDAOImpl extends AbstractSequenceIdentifierDAOImpl<SequenceIdentifier> 
implements SequenceIdentifierDAO {
	
	@Override
	public Class<SequenceIdentifier> getPersistentClass() {
		return SequenceIdentifier.class;
	}
}
