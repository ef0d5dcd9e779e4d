/*
 * Contract for loading one Swiss-Prot entry wrapper and returning its master identifier.
 */
package com.alvirio.nextprot.dataloader.swissprot;

import com.alvirio.nextprot.datamodel.identifier.MasterIdentifier;

public interface SwissprotEntryLoader {

  MasterIdentifier loadSwissProtEntry(SwissprotEntryWrapper wrapper);
}
