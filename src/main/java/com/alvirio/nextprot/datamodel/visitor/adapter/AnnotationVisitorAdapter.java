/*
 * Implements every AnnotationVisitor method with an empty body. A subclass such as
 * AnnotationVisitorHelper can then override only the annotation types it handles and ignore the
 * rest. The class holds no state, so visiting any annotation with a plain instance of it has no
 * effect.
 */
package com.alvirio.nextprot.datamodel.visitor.adapter;

import com.alvirio.nextprot.datamodel.annotation.AminoAcidModification;
import com.alvirio.nextprot.datamodel.annotation.GeneralAnnotation;
import com.alvirio.nextprot.datamodel.annotation.MisdefinedRegion;
import com.alvirio.nextprot.datamodel.annotation.MoleculeProcessing;
import com.alvirio.nextprot.datamodel.annotation.OntologyAnnotation;
import com.alvirio.nextprot.datamodel.annotation.Region;
import com.alvirio.nextprot.datamodel.annotation.SecondaryStructure;
import com.alvirio.nextprot.datamodel.annotation.Site;
import com.alvirio.nextprot.datamodel.annotation.Variant;
import com.alvirio.nextprot.datamodel.visitor.AnnotationVisitor;

/**
 * Visitor Pattern Adapter class for Annotation objects.
 * 
 */
public class AnnotationVisitorAdapter implements AnnotationVisitor
{

    /**
     * Does nothing by default. An override receives the visited annotation already typed, so it
     * needs no cast.
     */
    @Override
    public void visit( GeneralAnnotation annotation )
    {
        
    }

    @Override
    public void visit( OntologyAnnotation annotation )
    {
        
    }

    /**
     * The seven methods that take feature subtypes are empty in the same way.
     */
    @Override
    public void visit( AminoAcidModification feature )
    {
        
    }

    @Override
    public void visit( MisdefinedRegion feature )
    {
        
    }

    @Override
    public void visit( MoleculeProcessing feature )
    {
        
    }

    @Override
    public void visit( Region feature )
    {
        
    }

    @Override
    public void visit( SecondaryStructure feature )
    {
        
    }

    @Override
    public void visit( Site feature )
    {
        
    }

    @Override
    public void visit( Variant feature )
    {
        
    }
}
