/*
 * Aligns one identifier mapped on a master under a peptide propagator mode, stores the resulting
 * mappings and reports whether any alignment was found.
 */
package com.alvirio.nextprot.dataloader.processor;

import com.alvirio.nextprot.datamodel.identifier.IdentifierMappedOnMaster;
import com.alvirio.nextprot.datamodel.identifier.MasterIdentifier;

public interface MappingSequenceOnMasterPropagator<T extends IdentifierMappedOnMaster> {

	boolean processBean(T mappedIdentifier, MasterIdentifier masterIdentifier, PeptidePropagatorMode peptidePropagatorMode);
}
