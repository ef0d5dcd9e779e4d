/*
 * Annotation whose class is always ONTOLOGY_ANNOTATION; it dispatches to its own visit overload,
 * and similarity, equality and hashing behave exactly as in Annotation.
 */
package com.alvirio.nextprot.datamodel.annotation;

import com.alvirio.nextprot.datamodel.type.annotation.AnnotationCategory;
import com.alvirio.nextprot.datamodel.visitor.AnnotationVisitor;

public class OntologyAnnotation extends Annotation {

    private static final long serialVersionUID = 535342069486282816L;

    public OntologyAnnotation() {
        super();
    }

    public OntologyAnnotation(String uniqueName) {
        super();
        // Writes the inherited field directly instead of calling a setter.
        this.uniqueName = uniqueName;
    }

    @Override
    public void accept(AnnotationVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public AnnotationCategory getAnnotationClass() {
        return AnnotationCategory.ONTOLOGY_ANNOTATION;
    }

    @Override
    public boolean isSimilar(Annotation annot) {
        // Adds no criteria of its own, so the result is exactly the superclass check.
        if (!super.isSimilar(annot)) {
            return false;
        }
        return true;
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
