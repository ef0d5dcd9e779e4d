/*
 * Runs the isoform antibody mapping correction for each unique name returned by
 * getAllHPAUniqueNames that contains the text HPA.
 */
package com.alvirio.nextprot.patch.HPA;

import com.alvirio.nextprot.patch.DataPatch;

import java.io.File;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("hpaMappingPatch")
public class HPAMappingPatch implements DataPatch {
    @Autowired
    HPAMappingUpdater updater;

    @Override
    public void executePatch(File dataFile) {
        List<String> uniqueNames = updater.getAllHPAUniqueNames();
        // The contains check is case-sensitive, so a name holding only lowercase hpa is skipped.
        for (String name: uniqueNames)
            if (name.contains("HPA"))
        {
            updater.IsoformAntibodyMappingCorrection(name);
        }
    }
}
