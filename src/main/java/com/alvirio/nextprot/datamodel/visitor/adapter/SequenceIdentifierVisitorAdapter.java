/*
 * Supplies an empty visit method for each of the seven sequence identifier types in
 * SequenceIdentifierVisitor, so a subclass such as SequenceIdentifierHelper overrides only the
 * types it handles. The adapter keeps no state, and visiting an identifier with a plain instance
 * has no effect.
 */
package com.alvirio.nextprot.datamodel.visitor.adapter;

import com.alvirio.nextprot.datamodel.identifier.AntibodyIdentifier;
import com.alvirio.nextprot.datamodel.identifier.ExonIdentifier;
import com.alvirio.nextprot.datamodel.identifier.GeneIdentifier;
import com.alvirio.nextprot.datamodel.identifier.MasterIdentifier;
import com.alvirio.nextprot.datamodel.identifier.PeptideIdentifier;
import com.alvirio.nextprot.datamodel.identifier.ProteinIdentifier;
import com.alvirio.nextprot.datamodel.identifier.TranscriptIdentifier;
import com.alvirio.nextprot.datamodel.visitor.SequenceIdentifierVisitor;

public class SequenceIdentifierVisitorAdapter implements SequenceIdentifierVisitor
{

    /**
     * A subclass that does not override this method ignores gene identifiers without error, and
     * the same holds for every method below.
     */
    @Override
    public void visit( GeneIdentifier gene )
    {
        
    }

    @Override
    public void visit( ExonIdentifier exon )
    {
        
    }

    @Override
    public void visit( TranscriptIdentifier transcript )
    {
        
    }

    @Override
    public void visit( MasterIdentifier master )
    {
        
    }

    @Override
    public void visit( ProteinIdentifier protein )
    {
        
    }

    @Override
    public void visit( AntibodyIdentifier antibody )
    {
        
    }

    @Override
    public void visit( PeptideIdentifier peptide )
    {
        
    }

}
