/*
 * Contract for loading a wrapped entry and returning its master identifier.
 */
package com.alvirio.nextprot.dataloader.swissprot;

import com.alvirio.nextprot.datamodel.identifier.MasterIdentifier;

public interface SwissprotPartLoader {

	MasterIdentifier loadSwissProtEntry(SwissprotEntryWrapper wrapper);

}
