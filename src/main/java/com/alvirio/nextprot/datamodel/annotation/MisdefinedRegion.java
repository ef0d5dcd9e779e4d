/*
 * Marks a feature as a misdefined region so a visitor can tell it apart; it adds no state, and
 * comparison stays that of Feature.
 */
package com.alvirio.nextprot.datamodel.annotation;

import com.alvirio.nextprot.datamodel.visitor.AnnotationVisitor;

/**
 * Feature of the MISDEFINED_REGION annotation category.
 */
public class MisdefinedRegion extends Feature {

    private static final long serialVersionUID = 8243150668741902215L;

    public MisdefinedRegion() {
        super();
    }

    @Override
    public void accept(AnnotationVisitor visitor) {
        // The static type of this picks the visitor's MisdefinedRegion overload.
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
