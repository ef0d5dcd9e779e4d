/*
 * Merges existing peptide records into the peptide loaded for their shared sequence, all inside
 * one transaction. loadPeptide builds a new peptide from the sequence with datasource "NextProt"
 * and passes it to the loader, whose returned identifier becomes the target. Evidence associations
 * are then copied from each old peptide and detached from it, and its annotations are reassigned
 * to the target. Associations tied to srmatlas are treated differently by the copy and detach
 * steps.
 */
package com.alvirio.nextprot.patch.proteomics;

import com.alvirio.nextprot.dao.BeanDAO;
import com.alvirio.nextprot.dao.identifier.PeptideIdentifierDAO;
import com.alvirio.nextprot.dataloader.Loader;
import com.alvirio.nextprot.dataloader.proteomics.PeptideEntryWrapper;
import com.alvirio.nextprot.datamodel.annotation.Annotation;
import com.alvirio.nextprot.datamodel.identifier.BioSequence;
import com.alvirio.nextprot.datamodel.identifier.IdentifierResourceAssoc;
import com.alvirio.nextprot.datamodel.identifier.IdentifierResourceAssocProperty;
import com.alvirio.nextprot.datamodel.identifier.PeptideIdentifier;
import com.alvirio.nextprot.datamodel.resource.DbXref;
import com.alvirio.nextprot.datamodel.type.cv.BioSequenceType;
import com.alvirio.nextprot.datamodel.visitor.helper.ResourceVisitorHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class PeptideIupacUpdaterImpl implements PeptideIupacUpdater {

    @Autowired
    PeptideIdentifierDAO peptideDAO;
    @Autowired
    BeanDAO beanDAO;
    
    @Resource(name = "peptideIdentifierLoader")
    private Loader<PeptideIdentifier, PeptideEntryWrapper> loader;

    @Transactional
    public void loadPeptide(final String peptideSequence, Set<Long> peptideIds) {
        PeptideEntryWrapper wrapper = new PeptideEntryWrapper();
        PeptideIdentifier identifier = new PeptideIdentifier();
        wrapper.setWrappedBean(identifier);
        wrapper.setDatasource("NextProt");
        BioSequence seq = new BioSequence();
        seq.setBioSequence(peptideSequence);
        seq.setBioSequenceType(BioSequenceType.PROTEIN);
        identifier.addBioSequence(seq);

        // The loader's result, not the freshly built identifier, is the target for everything
        // below.
        PeptideIdentifier dbPeptideIdentifier = loader.load(wrapper);

        // Link evidences
        Set<IdentifierResourceAssoc> assocs = new HashSet<IdentifierResourceAssoc>();
        // Every copy runs before any deletion. The shared set keeps an association equal to one
        // already saved from being saved twice when several old peptides carry the same evidence.
        for (Long id: peptideIds) {
            buildEvidences(dbPeptideIdentifier, id, assocs);
        }
        for (Long id: peptideIds) {
            deleteEvidences(id);
        }

        // Move PTMs
        for (Long id: peptideIds) {
            movePTMs(dbPeptideIdentifier, id);
        }

    }

    /**
     * Copies each association onto the target along with its properties. It skips associations
     * whose resource database is srmatlas and those already in assocs.
     */
    protected void buildEvidences(PeptideIdentifier dbPeptideIdentifier, Long id, Set<IdentifierResourceAssoc> assocs) {
        PeptideIdentifier peptide = peptideDAO.getById(id);
        for (IdentifierResourceAssoc assoc: peptide.getIdentifierResourceAssocs()) {
            DbXref xref = new ResourceVisitorHelper(assoc.getResource()).getDbXref();
            if (xref.getCvDatabase().getCvName().equalsIgnoreCase("srmatlas")) {
                continue;
            }

            IdentifierResourceAssoc newAssoc = new IdentifierResourceAssoc(dbPeptideIdentifier, assoc.getResource(), assoc.getDatasource(), false);
            if (assocs.contains(newAssoc)) continue;

            // Copy the properties onto the new association
            for (IdentifierResourceAssocProperty property: assoc.getIdentifierResourceAssocProperties()) {
                newAssoc.addProperty(new IdentifierResourceAssocProperty(property.getPropertyName(), property.getPropertyValue()));
            }
            beanDAO.save(newAssoc);
            assocs.add(newAssoc);
        }
    }

    protected void deleteEvidences(Long id) {
        PeptideIdentifier peptide = peptideDAO.getById(id);
        List<IdentifierResourceAssoc> assocsToDelete = new ArrayList<IdentifierResourceAssoc>();
        for (IdentifierResourceAssoc assoc: peptide.getIdentifierResourceAssocs()) {
            // Associations whose datasource is srmatlas, or whose database is srmatlas (not copied),
            // stay on the old peptide; all others are detached.
            DbXref xref = new ResourceVisitorHelper(assoc.getResource()).getDbXref();
            // An association whose datasource is srmatlas but whose database is not was still
            // copied above, so it ends up on both peptides.
            if (!assoc.getDatasource().getCvName().equalsIgnoreCase("srmatlas")
                    && !xref.getCvDatabase().getCvName().equalsIgnoreCase("srmatlas")) {
               assocsToDelete.add(assoc);
            }
        }

        // Removal happens after the scan so the peptide's association collection is not changed
        // while it is being iterated.
        for (IdentifierResourceAssoc assoc: assocsToDelete) {
            peptide.removeResourceAssociation(assoc);
        }
    }

    /**
     * Moves each annotation of the old peptide to the target, giving it a fresh unique name from
     * the target. The loop runs over a copy of the old set. Nothing happens when the old peptide
     * has no annotations.
     */
    protected void movePTMs(PeptideIdentifier dbPeptideIdentifier, Long id) {
        PeptideIdentifier peptide = peptideDAO.getById(id);
        if (peptide.getAnnotations() == null || peptide.getAnnotations().isEmpty()) return;
        Set<Annotation> annotations = new HashSet<Annotation>(peptide.getAnnotations());
        for (Annotation annotation: annotations) {
            annotation.setUniqueName(dbPeptideIdentifier.getNextAnnotationUniqueName());
            annotation.setSequenceIdentifier(dbPeptideIdentifier);
            // The target's annotation set may be null and is created here on first use.
            if (dbPeptideIdentifier.getAnnotations() == null) {
                dbPeptideIdentifier.setAnnotations( new HashSet<Annotation>());
            }
            dbPeptideIdentifier.getAnnotations().add(annotation);
            beanDAO.save(annotation);
        }
    }
}
