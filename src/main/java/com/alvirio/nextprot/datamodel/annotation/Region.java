/*
 * Sequence-region feature that shows a label only for a few categories; visitor dispatch goes to
 * the Region overload, and equality and hashing are those of Feature.
 */
package com.alvirio.nextprot.datamodel.annotation;

import com.alvirio.nextprot.datamodel.type.annotation.AnnotationCategory;
import com.alvirio.nextprot.datamodel.visitor.AnnotationVisitor;

public class Region extends Feature {

    private static final long serialVersionUID = -2064991430254861097L;
    
    public Region() {
        super();
    }

    public Region(Long id) {
        this();
        setId(id);
    }
    
    @Override
    public String getLabel() {
        // Without a CV term there is nothing to show for any category.
        if (getCvTerm() == null) {
            return "";
        }
        // Only domain, zinc finger, DNA binding and nucleotide phosphate binding regions show the
        // shortest CV term name; the rest show an empty label.
        if (getAnnotationCategory().equals(AnnotationCategory.DOMAIN) 
                    || getAnnotationCategory().equals(AnnotationCategory.ZINC_FINGER)
                    || getAnnotationCategory().equals(AnnotationCategory.DNA_BINDING)
                    || getAnnotationCategory().equals(AnnotationCategory.NUC_PHOSPHATE_BINDING)) {
            return getCvTerm().getShortestName();
        }
        return "";
    }
    
    @Override
    public void accept(AnnotationVisitor visitor) {
        visitor.visit(this);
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
