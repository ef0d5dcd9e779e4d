/*
 * Declares how a list of isoform wrappers is aligned against a set of gene identifiers, returning
 * a gene identifier string; the second form adds a boolean flag.
 */
package com.alvirio.nextprot.dataloader.swissprot.align;

import com.alvirio.nextprot.dataloader.swissprot.ProteinIdentifierWrapper;

import java.util.List;
import java.util.Set;

public interface ProteinIsoformToGeneAligner {
    public String align(Set<String> ensemblGeneIds, List<ProteinIdentifierWrapper> isoform);
    public String align(Set<String> ensemblGeneIds, List<ProteinIdentifierWrapper> isoform,
                        boolean forceMasterReferentialOnGene);
}
