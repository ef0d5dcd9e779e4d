/*
 * Marks annotations from Ensembl variant loading with the SILVER quality qualifier and returns the
 * same annotation instance it was given.
 */
package com.alvirio.nextprot.dataloader.ensembl;

import com.alvirio.nextprot.dataloader.processor.QualityQualifierProcessor;
import com.alvirio.nextprot.datamodel.annotation.Annotation;
import com.alvirio.nextprot.datamodel.annotation.AnnotationRelationship;
import com.alvirio.nextprot.datamodel.type.cv.QualityQualifier;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Sets the quality qualifier to SILVER on annotations that have subject relationships
 * and on the objects of those relationships.
 */
@Service("ensemblVariantQualityQualifierProcessor")
public class EnsemblVariantQualityQualifierProcessor implements QualityQualifierProcessor<Annotation> {

    /**
     * This joins a running transaction or starts one, so the changes to the related objects happen
     * in the caller's unit of work.
     */
    @Transactional(propagation= Propagation.REQUIRED)
    public Annotation processQualityQualifier(Annotation annotation) {

        // A null or empty subject relationship list leaves the annotation and its related objects
        // untouched. With one or more relationships, the annotation is set on every pass, which
        // ends the same as setting it once.
        if(annotation.getSubjectRelationships()!=null){
            for(AnnotationRelationship relationship:annotation.getSubjectRelationships()){
                annotation.setQualityQualifier(QualityQualifier.SILVER);
                relationship.getObject().setQualityQualifier(QualityQualifier.SILVER);
            }
        }
        return annotation;
    }
}
