/*
 * Types a feature as a site for visitor dispatch, with no fields of its own and Feature's
 * equality.
 */
package com.alvirio.nextprot.datamodel.annotation;

import com.alvirio.nextprot.datamodel.visitor.AnnotationVisitor;

/**
 * Feature of the SITE annotation category.
 */
public class Site extends Feature {

    private static final long serialVersionUID = 5391864512870253412L;

    public Site() {
        super();
    }

    @Override
    public void accept(AnnotationVisitor visitor) {
        // The overload is chosen by the static type, so only an accept declared in this class
        // reaches the Site overload.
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
