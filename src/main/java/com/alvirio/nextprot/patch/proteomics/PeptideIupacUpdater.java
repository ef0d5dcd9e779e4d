/*
 * Declares one operation taking a peptide sequence and the ids of peptides to update for it.
 */
package com.alvirio.nextprot.patch.proteomics;

import java.util.Set;

public interface PeptideIupacUpdater {
    public void loadPeptide(final String peptideSequence, final Set<Long> peptideIds);

}
