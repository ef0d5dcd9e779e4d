/*
 * Adds a lookup by HPA id to the shared sequence identifier contract for antibodies.
 */
package com.alvirio.nextprot.dao.identifier;

import com.alvirio.nextprot.datamodel.identifier.AntibodyIdentifier;

public interface AntibodyIdentifierDAO extends AbstractSequenceIdentifierDAO<AntibodyIdentifier>{

	AntibodyIdentifier findByHpaId(String hpaId);
}
