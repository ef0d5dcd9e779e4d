package com.alvirio.nextprot.datamodel.visitor;

import com.alvirio.nextprot.datamodel.annotation.AminoAcidModification;
import com.alvirio.nextprot.datamodel.annotation.GeneralAnnotation;
import com.alvirio.nextprot.datamodel.annotation.MisdefinedRegion;
import com.alvirio.nextprot.datamodel.annotation.MoleculeProcessing;
import com.alvirio.nextprot.datamodel.annotation.OntologyAnnotation;
import com.alvirio.nextprot.datamodel.annotation.Region;
import com.alvirio.nextprot.datamodel.annotation.SecondaryStructure;
import com.alvirio.nextprot.datamodel.annotation.Site;
import com.alvirio.nextprot.datamodel.annotation.Variant;

/**
 * Allows to visit annotations.
 * 
 */
public interface AnnotationVisitor extends Visitor {
    /**
     * Visits a generic annotation
     * 
     * @param annotation
     *            general annotation
     */
    void visit(GeneralAnnotation annotation);

    /**
     * Visits an ontology annotation
     * 
     * @param annotation
     *            ontology annotation
     */
    void visit(OntologyAnnotation annotation);

    /**
     * Visit a modification annotation
     * 
     * @param annotation
     *            modification
     */
    void visit(AminoAcidModification annotation);

    /**
     * Visits a misdefined region annotation
     * 
     * @param annotation
     *            misdefined region annotation
     */
    void visit(MisdefinedRegion annotation);

    /**
     * Visits a molecule processing annotation
     * 
     * @param annotation
     *            molecule processing annotation
     */
    void visit(MoleculeProcessing annotation);

    /**
     * Visits a region
     * 
     * @param annotation
     *            region annotation
     */
    void visit(Region annotation);

    /**
     * Visits a secondary structure annotation
     * 
     * @param annotation
     *            secondary structure annotation
     */
    void visit(SecondaryStructure annotation);

    /**
     * Visits a site annotation
     * 
     * @param annotation
     *            site annotation
     */
    void visit(Site annotation);

    /**
     * Visits a variant annotation
     * 
     * @param annotation
     *            variant annotation
     */
    void visit(Variant annotation);
}
