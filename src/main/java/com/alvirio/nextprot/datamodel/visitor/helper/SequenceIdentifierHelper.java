/*
 * Wraps one SequenceIdentifier and learns its concrete type by passing itself to the identifier's
 * accept method during construction. Whichever of the seven visit overloads accept calls stores
 * its argument in the field of that type, replacing the empty method inherited from
 * SequenceIdentifierVisitorAdapter. Callers then test the type with an isX method, which checks
 * that field for null, and read the typed object from the matching getter with no casts.
 */
package com.alvirio.nextprot.datamodel.visitor.helper;

import com.alvirio.nextprot.datamodel.identifier.AntibodyIdentifier;
import com.alvirio.nextprot.datamodel.identifier.ExonIdentifier;
import com.alvirio.nextprot.datamodel.identifier.GeneIdentifier;
import com.alvirio.nextprot.datamodel.identifier.MasterIdentifier;
import com.alvirio.nextprot.datamodel.identifier.PeptideIdentifier;
import com.alvirio.nextprot.datamodel.identifier.ProteinIdentifier;
import com.alvirio.nextprot.datamodel.identifier.SequenceIdentifier;
import com.alvirio.nextprot.datamodel.identifier.TranscriptIdentifier;
import com.alvirio.nextprot.datamodel.visitor.adapter.SequenceIdentifierVisitorAdapter;

public class SequenceIdentifierHelper extends SequenceIdentifierVisitorAdapter
{
    
    /**
     * Every field starts null and is assigned only by its own visit overload, so the getters
     * return null for each type the identifier did not report.
     */
    private GeneIdentifier gene;
    
    private ExonIdentifier exon;

    private TranscriptIdentifier transcript;

    private MasterIdentifier master;

    private ProteinIdentifier protein;

    private AntibodyIdentifier antibody;

    private PeptideIdentifier peptide;
    
    /**
     * A null identifier throws NullPointerException. There are no setters, so the fields change
     * only through the public visit methods, normally during this constructor.
     */
    public SequenceIdentifierHelper( SequenceIdentifier identifier )
    {
        identifier.accept( this );
    }
    
    public void visit( GeneIdentifier gene )
    {
        this.gene = gene;
    }
    
    public GeneIdentifier getGeneIdentifier()
    {
        return gene;
    }
    
    public boolean isGeneIdentifier()
    {
        return gene != null;
    }

    public void visit( ExonIdentifier exon )
    {
        this.exon = exon;
    }
    
    public ExonIdentifier getExonIdentifier()
    {
        return exon;
    }
    
    public boolean isExonIdentifier()
    {
        return exon != null;
    }

    public void visit( TranscriptIdentifier transcript )
    {
        this.transcript = transcript;
    }
    public TranscriptIdentifier getTranscriptIdentifier()
    {
        return transcript;
    }
    
    public boolean isTranscriptIdentifier()
    {
        return transcript != null;
    }

    public void visit( MasterIdentifier master )
    {
        this.master = master;
    }
    public MasterIdentifier getMasterIdentifier()
    {
        return master;
    }
    
    public boolean isMasterIdentifier()
    {
        return master != null;
    }

    public void visit( ProteinIdentifier protein )
    {
        this.protein = protein;
    }
    public ProteinIdentifier getProteinIdentifier()
    {
        return protein;
    }
    
    public boolean isProteinIdentifier()
    {
        return protein != null;
    }

    public void visit( AntibodyIdentifier antibody )
    {
        this.antibody = antibody;
    }
    public AntibodyIdentifier getAntibodyIdentifier() {
        return antibody;
    }
    
    public boolean isAntibodyIdentifier()
    {
        return antibody != null;
    }

    public void visit( PeptideIdentifier peptide )
    {
        this.peptide = peptide;
    }
    public PeptideIdentifier getPeptideIdentifier()
    {
        return peptide;
    }
    
    public boolean isPeptideIdentifier()
    {
        return peptide != null;
    }

}
