package com.alvirio.nextprot.patch.HPA;

import com.alvirio.nextprot.patch.DataPatch;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("hpaAntibodyAccessionPatch")
public class HPAAntibodyAccessionPatch implements DataPatch{
    // Matches lines like "<uniprot id>  DR   HPA; HPA018678; <description>"
    Pattern p = Pattern.compile("([A-Z0-9]+)\\s+DR\\s*HPA;\\s+(\\w+);.*$");

    @Autowired
    HPALinkUpdater updater;

    @Override
    @Transactional
    public void executePatch(File dataFile) {
    // The file is parsed before the delete runs. If it cannot be opened, parsing throws and
    // nothing is deleted.
    List<MappingSPToHPA> mappings = parseMapping(dataFile);
        // this step deletes link between all antibodies and uniprot master ids  from identifier_resource_assoc table
        updater.deleteLinkBetweenMasterAndAntiBody();
        // The delete and the inserts join this transaction, so a failed insert also rolls back the delete.
        for (MappingSPToHPA m : mappings)
            updater.insertLink(m);
    }

    List<MappingSPToHPA> parseMapping(File dataFile)
    {
        List<MappingSPToHPA> mappings = new ArrayList<MappingSPToHPA>();
        try {
            Scanner scanner = new Scanner(dataFile);
            while (scanner.hasNextLine())
            {
                String line = scanner.nextLine();
                Matcher m = p.matcher(line);
                // matches() requires the whole line to fit the pattern. Lines that do not fit are
                // skipped.
                if (m.matches())
                {
                    // Group 2 holds the HPA accession and group 1 holds the leading UniProt id.
                    MappingSPToHPA mapping = new MappingSPToHPA(m.group(2), m.group(1));
                    mappings.add(mapping);
                }
            }
            scanner.close();
        } catch (FileNotFoundException e) {
            // A missing file stops the patch here.
            throw new IllegalStateException("Cannot open data file: " + dataFile, e);
        }
        return mappings;
    }

}
