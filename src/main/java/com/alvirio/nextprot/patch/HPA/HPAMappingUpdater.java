/*
 * Declares listing HPA unique names and correcting isoform antibody mapping for one.
 */
package com.alvirio.nextprot.patch.HPA;

import java.util.List;

public interface HPAMappingUpdater {
    void IsoformAntibodyMappingCorrection(String uniqueName);

    List<String> getAllHPAUniqueNames();
}
