/*
 * A named property of a term whose value can be given as a string or as a term. Both value
 * constructors pass the pair to the inherited init method, and equality depends only on name and
 * value.
 */
package com.alvirio.nextprot.datamodel.cv;

import com.alvirio.nextprot.datamodel.cv.gen.CvTermPropertyGen;

/**
 * For a detailed description of this class, please refer to {@link com.alvirio.nextprot.datamodel.cv.gen.CvTermPropertyGen}
 */
public class CvTermProperty extends CvTermPropertyGen {

    private static final long serialVersionUID = 5697517256291192977L;

    public CvTermProperty() {
    }

    public CvTermProperty(
            Long id) {
        this.id = id;
    }

    /**
     * String and cvterm constructors
     *
     * @param propertyName
     * @param propertyValue
     */

    public CvTermProperty(
            String propertyName,
            String propertyValue) {
        init(propertyName, propertyValue);
    }

    public CvTermProperty(
            String propertyName,
            CvTerm propertyValue) {
        init(propertyName, propertyValue);
    }

    @Override
    public boolean equals(
            Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || !(o instanceof CvTermProperty)) {
            return false;
        }

        CvTermProperty property = (CvTermProperty) o;

        //property Name
        if (!getPropertyName().equals(property.getPropertyName())) {
            // Compares name and value only, not id or owning term; both must be non-null on this
            // property. instanceof also admits subclasses.
            return false;
        }
        //property Value
        if (!getPropertyValue().equals(property.getPropertyValue())) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal properties give equal hashes.
        int result = 17;
        result = 37 * result + this.getPropertyName().hashCode();
        result = 37 * result + this.getPropertyValue().hashCode();
        return result;
    }
}
