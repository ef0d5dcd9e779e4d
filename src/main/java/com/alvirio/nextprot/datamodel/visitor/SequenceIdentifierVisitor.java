package com.alvirio.nextprot.datamodel.visitor;

import com.alvirio.nextprot.datamodel.identifier.AntibodyIdentifier;
import com.alvirio.nextprot.datamodel.identifier.ExonIdentifier;
import com.alvirio.nextprot.datamodel.identifier.GeneIdentifier;
import com.alvirio.nextprot.datamodel.identifier.MasterIdentifier;
import com.alvirio.nextprot.datamodel.identifier.PeptideIdentifier;
import com.alvirio.nextprot.datamodel.identifier.ProteinIdentifier;
import com.alvirio.nextprot.datamodel.identifier.TranscriptIdentifier;

/**
 * Allows to visit sequence identifiers
 * 
 */
public interface SequenceIdentifierVisitor extends Visitor {

    /**
     * Visits a gene identifier
     * 
     * @param identifier
     *            gene identifier
     */
    void visit(GeneIdentifier identifier);

    /**
     * Visits an exon identifier
     * 
     * @param identifier
     *            exon identifier
     */
    void visit(ExonIdentifier identifier);

    /**
     * Visits a transcript identifier
     * 
     * @param identifier
     *            transcript identifier
     */
    void visit(TranscriptIdentifier identifier);

    /**
     * Visits a master identifier
     * 
     * @param identifier
     *            master identifier
     */
    void visit(MasterIdentifier identifier);

    /**
     * Visits a protein identifier
     * 
     * @param identifier
     *            protein identifier
     */
    void visit(ProteinIdentifier identifier);

    /**
     * Visits an antibody identifier
     * 
     * @param identifier
     *            antibody identifier
     */
    void visit(AntibodyIdentifier identifier);

    /**
     * Visits a peptide identifier
     * 
     * @param identifier
     *            peptide identifier
     */
    void visit(PeptideIdentifier identifier);

}
