/*
 * Wraps one Annotation and records its concrete type by double dispatch. The constructor hands the
 * helper to the annotation's accept method, and whichever visit overload accept calls stores its
 * argument in the field of that type. Callers then test the type with isX and read the typed
 * object with getX, with no casts. The seven feature overloads also store their argument in the
 * shared feature field through setFeature, so isFeature and getFeature answer for every feature
 * subtype at once. The general and ontology overloads leave that field alone.
 */
package com.alvirio.nextprot.datamodel.visitor.helper;

import com.alvirio.nextprot.datamodel.annotation.AminoAcidModification;
import com.alvirio.nextprot.datamodel.annotation.Annotation;
import com.alvirio.nextprot.datamodel.annotation.Feature;
import com.alvirio.nextprot.datamodel.annotation.GeneralAnnotation;
import com.alvirio.nextprot.datamodel.annotation.MisdefinedRegion;
import com.alvirio.nextprot.datamodel.annotation.MoleculeProcessing;
import com.alvirio.nextprot.datamodel.annotation.OntologyAnnotation;
import com.alvirio.nextprot.datamodel.annotation.Region;
import com.alvirio.nextprot.datamodel.annotation.SecondaryStructure;
import com.alvirio.nextprot.datamodel.annotation.Site;
import com.alvirio.nextprot.datamodel.annotation.Variant;
import com.alvirio.nextprot.datamodel.visitor.adapter.AnnotationVisitorAdapter;

/**
 * Visitor Pattern Helper class for Annotation objects.
 * A utility class to help calling the right method depending on the type of the annotation
 * passed as parameter.
 * 
 * 
 */
public class AnnotationVisitorHelper extends AnnotationVisitorAdapter
{
    
    /**
     * Each typed field stays null unless its visit overload ran, and only a non-null field makes
     * its isX method return true.
     */
    private GeneralAnnotation generalAnnotation;
    
    private OntologyAnnotation ontologyAnnotation;

    private AminoAcidModification aminoAcidModification;

    private MisdefinedRegion misdefinedRegion;

    private MoleculeProcessing moleculeProcessing;

    private Region region;

    private SecondaryStructure secondaryStructure;

    private Site site;

    private Variant variant;
    
    /**
     * Every feature overload sets this to the same object as its own typed field, unless
     * setFeature is later called directly. It stays null for general and ontology annotations.
     */
    private Feature feature;

    /**
     * A null annotation throws NullPointerException here. Visiting happens inside the constructor,
     * so the helper is fully populated once construction returns and needs no further calls.
     */
    public AnnotationVisitorHelper( Annotation annotation )
    {
        annotation.accept( this );
    }
    
    /**
     * True after any of the seven feature overloads. For example, a Site visit sets both site and
     * feature, so isSite and isFeature both return true.
     */
    public boolean isFeature()
    {
        return this.feature != null;
    }
    
    /**
     * Retrieves the specific annotation if it is a feature.
     * @return null if the visited annotation is not a feature
     */
    public Feature getFeature()
    {
        return this.feature;
    }

    /**
     * Records the annotation but leaves feature null, so isFeature stays false for a general
     * annotation.
     */
    @Override
    public void visit( GeneralAnnotation annotation )
    {
        generalAnnotation = annotation;
    }
    
    public GeneralAnnotation getGeneralAnnotation()
    {
        return generalAnnotation;
    }
    
    public boolean isGeneralAnnotation()
    {
        return generalAnnotation != null;
    }
    
    @Override
    public void visit( OntologyAnnotation annotation )
    {
        ontologyAnnotation = annotation;
    }
    
    public OntologyAnnotation getOntologyAnnotation()
    {
        return ontologyAnnotation;
    }
    
    public boolean isOntologyAnnotation()
    {
        return ontologyAnnotation != null;
    }

    /**
     * Because this is public, a caller can replace the stored feature after construction. That
     * changes what isFeature and getFeature report without changing any typed field.
     */
    public void setFeature( Feature feature )
    {
        this.feature = feature;
    }

    /**
     * Every feature overload takes the same two steps: store the typed reference, then set feature
     * to the same object.
     */
    @Override
    public void visit( AminoAcidModification feature )
    {
        this.aminoAcidModification = feature;
        setFeature(feature);
    }
    
    public AminoAcidModification getAminoAcidModification()
    {
        return aminoAcidModification;
    }
    
    public boolean isAminoAcidModification()
    {
        return aminoAcidModification != null;
    }
    
    @Override
    public void visit( MisdefinedRegion feature )
    {
        this.misdefinedRegion = feature;
        setFeature(feature);
    }
    
    public MisdefinedRegion getMisdefinedRegion()
    {
        return misdefinedRegion;
    }
    
    public boolean isMisdefinedRegion()
    {
        return misdefinedRegion != null;
    }

    @Override
    public void visit( MoleculeProcessing feature )
    {
        this.moleculeProcessing = feature;
        setFeature(feature);
    }
    
    public MoleculeProcessing getMoleculeProcessing()
    {
        return moleculeProcessing;
    }
    
    public boolean isMoleculeProcessing()
    {
        return moleculeProcessing != null;
    }

    @Override
    public void visit( Region feature )
    {
        this.region = feature;
        setFeature(feature);
    }
    
    public Region getRegion()
    {
        return region;
    }
    
    public boolean isRegion()
    {
        return region != null;
    }

    @Override
    public void visit( SecondaryStructure feature )
    {
        this.secondaryStructure = feature;
        setFeature(feature);
    }
    
    public SecondaryStructure getSecondaryStructure()
    {
        return secondaryStructure;
    }

    public boolean isSecondaryStructure()
    {
        return secondaryStructure != null;
    }
    
    @Override
    public void visit( Site feature )
    {
        this.site = feature;
        setFeature(feature);
    }
    
    public Site getSite()
    {
        return site;
    }
    
    public boolean isSite()
    {
        return site != null;
    }

    @Override
    public void visit( Variant feature )
    {
        this.variant = feature;
        setFeature(feature);
    }
    
    public Variant getVariant()
    {
        return variant;
    }
    
    public boolean isVariant()
    {
        return variant != null;
    }
}
