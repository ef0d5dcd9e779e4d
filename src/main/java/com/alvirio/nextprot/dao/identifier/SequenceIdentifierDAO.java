/*
 * Binds the shared sequence identifier contract to the base SequenceIdentifier type.
 */
package com.alvirio.nextprot.dao.identifier;

import com.alvirio.nextprot.datamodel.identifier.SequenceIdentifier;

public interface SequenceIdentifierDAO extends AbstractSequenceIdentifierDAO<SequenceIdentifier> {

}
