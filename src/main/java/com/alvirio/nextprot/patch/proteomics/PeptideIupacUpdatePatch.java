/*
 * Reads a tab-separated file of peptide sequences and numeric peptide ids and groups the ids by
 * sequence. Each group is handed to the updater, one call per distinct sequence.
 */
package com.alvirio.nextprot.patch.proteomics;

import com.alvirio.nextprot.patch.DataPatch;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("peptideIupacUpdatePatch")
public class PeptideIupacUpdatePatch implements DataPatch {

    @Autowired
    PeptideIupacUpdater updater;

    public void executePatch(File dataFile) {
        HashMap<String, Set<Long>> ambiguousPeptides = parsePeptidesFile(dataFile);

        for (String peptideSequence : ambiguousPeptides.keySet()) {
            updater.loadPeptide(peptideSequence, ambiguousPeptides.get(peptideSequence));
        }
    }

    /**
     * Each line needs a sequence and an id in its first two tab fields. A missing second field
     * throws ArrayIndexOutOfBoundsException, and a non-numeric one throws NumberFormatException.
     * Repeated ids for one sequence collapse into a single set entry.
     */
    public HashMap<String, Set<Long>> parsePeptidesFile(File dataFile) {
        HashMap<String, Set<Long>> ambiguousPeptides = new HashMap<String, Set<Long>>();
        try (Scanner scanner = new Scanner(dataFile)) {
            while (scanner.hasNextLine()) {
                String line = scanner.nextLine();
                String[] items = line.split("\t");
                String biosequence = items[0];
                Long id = Long.valueOf(items[1]);

                if (!ambiguousPeptides.containsKey(biosequence)) {
                    ambiguousPeptides.put(biosequence, new HashSet<Long>());
                }
                ambiguousPeptides.get(biosequence).add(id);
            }
        } catch (FileNotFoundException e) {
            // A missing file is only printed, so an empty map is returned and executePatch loads
            // nothing.
            e.printStackTrace();
        }

        return ambiguousPeptides;
    }

}
