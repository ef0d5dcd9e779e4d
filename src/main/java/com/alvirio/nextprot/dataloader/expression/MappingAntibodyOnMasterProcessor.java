/*
 * Post-processes one master inside a transaction. Every antibody on the master whose unique name
 * contains "HPA" is passed to the sequence-on-master propagator in PREST mode. When that call
 * returns false, the antibody's mapping reference is removed from the master and from each isoform
 * found for that master. Afterwards, every antibody mapping annotation on the master gets the
 * "Uniprot" datasource, and the same master instance is returned.
 */
package com.alvirio.nextprot.dataloader.expression;

import com.alvirio.nextprot.dao.identifier.MasterIdentifierDAO;
import com.alvirio.nextprot.dataloader.processor.AbstractSequenceIdentifierPostprocessor;
import com.alvirio.nextprot.dataloader.processor.MappingSequenceOnMasterPropagator;
import com.alvirio.nextprot.dataloader.processor.PeptidePropagatorMode;
import com.alvirio.nextprot.datamodel.annotation.MappingAnnotation;
import com.alvirio.nextprot.datamodel.identifier.AntibodyIdentifier;
import com.alvirio.nextprot.datamodel.identifier.MasterIdentifier;
import com.alvirio.nextprot.datamodel.identifier.ProteinIdentifier;

import java.util.Collection;
import java.util.Set;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("mappingAntibodiesOnMasterProcessor")
public class MappingAntibodyOnMasterProcessor extends AbstractSequenceIdentifierPostprocessor<MasterIdentifier> {

    @Autowired protected MasterIdentifierDAO masterIdentifierDAO;
    @Resource(name = "mappingSequenceOnMasterPropagator") protected MappingSequenceOnMasterPropagator<AntibodyIdentifier> sequenceOnMasterPropagator;

    @Override
    @Transactional
    public MasterIdentifier processBean(MasterIdentifier master) {
        // Logs the master being processed to standard error before any change is made.
        System.err.println("POSTPROCESS: " + master.getUniqueName());

        Collection<AntibodyIdentifier> antibodies = master.getAntibodies();
        for (AntibodyIdentifier antibody : antibodies) {

            // This is a substring test, so "HPA" anywhere in the name qualifies; antibodies
            // without it keep their mappings unchanged.
            if(antibody.getUniqueName().contains("HPA")) {
                if (! sequenceOnMasterPropagator.processBean(antibody, master, PeptidePropagatorMode.PREST)) {
                    System.err.println("REMOVE ANTIBODY ON MASTER (" +antibody.getUniqueName()+ ":" + master.getUniqueName() +")");
                    // The reference is dropped only when propagation returns false, so antibodies
                    // that propagate stay mapped.
                    master.removeReferenceOfMappingAnnotation(antibody);
                    // The isoforms are found through the antibody for this master, so the
                    // reference is removed on both the master and its isoforms.
                    Set<ProteinIdentifier> isoforms = antibody.getIsoformsByMasterAndRank(master, null);
                    for (ProteinIdentifier isoform : isoforms) {
                        isoform.removeReferenceOfMappingAnnotation(antibody);
                    }
                }
            }
        }

        for (MappingAnnotation mapping : master.getAntibodiesMapping()) {
            // The datasource is looked up again for each mapping rather than once before the loop.
            mapping.setDatasource(getCvDatasourceFromDb("Uniprot"));
        }
        return master;
    }
}
