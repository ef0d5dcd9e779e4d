/*
 * Sets or clears the PRECURSOR_STATUS property on each isoform of a master identifier. The
 * deciding test is whether the isoform is linked to any of the master's signal peptide, mature
 * protein, initiator methionine, transit peptide or maturation peptide annotations. processBean
 * resolves the master, then postprocessing gathers those annotations and collects the protein
 * identifiers from their protein associations. It then walks the master's isoforms, adding the
 * property to matched ones and removing it from the rest. Only isoforms whose state actually
 * changes are saved through proteinIdentifierDAO, within processBean's transaction.
 */
package com.alvirio.nextprot.dataloader.swissprot;

import com.alvirio.nextprot.dao.identifier.ProteinIdentifierDAO;
import com.alvirio.nextprot.dataloader.processor.AbstractSequenceIdentifierPostprocessor;
import com.alvirio.nextprot.datamodel.annotation.Annotation;
import com.alvirio.nextprot.datamodel.annotation.AnnotationProteinAssoc;
import com.alvirio.nextprot.datamodel.identifier.IdentifierProperty;
import com.alvirio.nextprot.datamodel.identifier.MasterIdentifier;
import com.alvirio.nextprot.datamodel.identifier.ProteinIdentifier;
import com.alvirio.nextprot.datamodel.type.annotation.AnnotationCategory;
import com.alvirio.nextprot.datamodel.type.property.PropertyName;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service("isoformPrecursorStatusPostprocessor")
public class IsoformPrecursorStatusPostprocessor extends AbstractSequenceIdentifierPostprocessor<MasterIdentifier> {

    @Autowired
    private ProteinIdentifierDAO proteinIdentifierDAO;

    @Resource(name = "cvPropertyFactory")
    protected BeanFactory<IdentifierProperty, IdentifierProperty> propertyFactory;

    //Tags a new property to Isoforms which have a precursor protein
    //It also remove it for the old precursor from a previous data sets.

    private final static EnumSet<AnnotationCategory> molecularProcessingAnnotations = EnumSet.of(
            AnnotationCategory.SIGNAL_PEPTIDE,
            AnnotationCategory.MATURE_PROTEIN,
            AnnotationCategory.INITIATOR_METHIONINE,
            AnnotationCategory.TRANSIT_PEPTIDE,
            AnnotationCategory.MATURATION_PEPTIDE
    );


    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    public MasterIdentifier processBean(MasterIdentifier master) {

        // A master without an id has not been loaded from the database, so the stored entity is
        // fetched by unique name and the property changes are applied to it rather than to the
        // detached input.
        MasterIdentifier dbMaster = (master.getId() == null)? getBeanFromDb(master.getUniqueName()) : master;
        return postprocessing(dbMaster);
    }

    private MasterIdentifier postprocessing(MasterIdentifier master) {

        // This method does 2 things
        // 1) Add identifierProperty PRECURSOR_STATUS to isoforms if the isoform is referred to as a child isoform for a molecular processing annotation
        // 2) Remove this property if the isoform has been curated so that it is no longer a precursor

        List<Annotation> precursorAnnotations = getPrecursorAnnotations(master);
        // Membership later relies on ProteinIdentifier equality; an associated identifier that is
        // not one of this master's isoforms is collected but never acted on.
        Set<ProteinIdentifier> precursorIsoforms = retrievePrecursorIsoforms(precursorAnnotations);
        processPrecursorProperty(master, precursorIsoforms);

        return master;
    }

    private Set<ProteinIdentifier> retrievePrecursorIsoforms(List<Annotation> precursorAnnotations) {

        Set<ProteinIdentifier> precursors = new HashSet<>();

        for (Annotation annotation : precursorAnnotations) {
            // An annotation without a protein association list adds no isoform.
            if (annotation.getAnnotationProteinAssocs() != null) {
                for (AnnotationProteinAssoc assoc : annotation.getAnnotationProteinAssocs()) {
                    precursors.add(assoc.getProteinIdentifier());
                }
            }
        }
        return precursors;
    }

    private void processPrecursorProperty(MasterIdentifier master, Set<ProteinIdentifier> precursorIsoforms) {

        // Every isoform is visited, so an isoform that lost all its processing annotations since
        // an earlier load has its stale property removed.
        for (ProteinIdentifier isoform : master.getIsoforms()) {
            if (precursorIsoforms.contains(isoform)) {
                addPrecursorProperty(isoform);
            } else {
                removePrecursorProperty(isoform);
            }
        }
    }

    private void addPrecursorProperty(ProteinIdentifier isoform) {

        IdentifierProperty property = isoform.retrievePropertyByName(PropertyName.PRECURSOR_STATUS);

        // Do not create the property if already there.
        if (property != null) {
            // An existing property is kept with whatever value it has, which also avoids adding a
            // duplicate and saving an unchanged isoform.
            return;
        }

        property = new IdentifierProperty(PropertyName.PRECURSOR_STATUS.getCvPropertyName(), "processed into a mature form");
        // The property built with the fixed value is passed through the factory, and the bean it
        // returns is the one attached to the isoform.
        property = propertyFactory.getBean(property);

        isoform.addProperty(property);
        proteinIdentifierDAO.save(isoform);
    }

    private void removePrecursorProperty(ProteinIdentifier isoform) {

        IdentifierProperty property = isoform.retrievePropertyByName(PropertyName.PRECURSOR_STATUS);

        if (property == null) {
            // Nothing to remove, so no save is issued.
            return;
        }

        isoform.removeProperty(property);
        proteinIdentifierDAO.save(isoform);
    }

    private List<Annotation> getPrecursorAnnotations(MasterIdentifier master) {

        List<Annotation> precursorAnnots = new ArrayList<>();

        for (AnnotationCategory annotationCategory : molecularProcessingAnnotations) {

            SortedSet<Annotation> annots = master.retrieveAnnotationByCategory(annotationCategory);
            // Categories with no annotations, returned as null or empty, are skipped.
            if (annots != null && !annots.isEmpty()) precursorAnnots.addAll(annots);
        }

        return precursorAnnots;
    }
}
