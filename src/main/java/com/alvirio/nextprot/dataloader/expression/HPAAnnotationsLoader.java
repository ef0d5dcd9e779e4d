/*
 * Contract for loading one HPA gene entry onto the single master its antibodies map to.
 */
package com.alvirio.nextprot.dataloader.expression;

import com.alvirio.nextprot.datamodel.identifier.MasterIdentifier;

public interface HPAAnnotationsLoader {
	MasterIdentifier loadHpaEntry(HPAAnnotationsWrapper wrapper);
	MasterIdentifier retrieveMappedMaster(HPAAnnotationsWrapper hpaWrapper);
}
