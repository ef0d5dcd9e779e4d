/*
 * Contract for loading one Ensembl gene wrapper and returning the stored gene.
 */
package com.alvirio.nextprot.dataloader.ensembl;

import com.alvirio.nextprot.datamodel.identifier.GeneIdentifier;

public interface EnsemblGeneEntryLoader {
	
	GeneIdentifier loadEnsemblGeneEntry(GeneWrapper wrapper);
	
}
