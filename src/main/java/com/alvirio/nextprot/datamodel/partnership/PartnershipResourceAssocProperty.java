/*
 * Represents one named property of a partnership resource association. Its value is given as a
 * string, a controlled property value or a CV term, and each such constructor hands the name and
 * value to the inherited init. Equality and hashing come unchanged from the superclass.
 */
package com.alvirio.nextprot.datamodel.partnership;

import com.alvirio.nextprot.datamodel.cv.CvPropertyName;
import com.alvirio.nextprot.datamodel.cv.CvPropertyValue;
import com.alvirio.nextprot.datamodel.cv.CvTerm;
import com.alvirio.nextprot.datamodel.partnership.gen.PartnershipResourceAssocPropertyGen;

import java.io.Serializable;

public class PartnershipResourceAssocProperty extends PartnershipResourceAssocPropertyGen implements Serializable {

    private static final long serialVersionUID = -221742620347857115L;

    public PartnershipResourceAssocProperty() {

    }

    /**
     * Sets only the id and skips init, so the name and value stay unset.
     */
    public PartnershipResourceAssocProperty(long id) {
        this.id = id;
    }

    public PartnershipResourceAssocProperty(CvPropertyName propertyName, String propertyValue) {
        init(propertyName, propertyValue);
    }

    public PartnershipResourceAssocProperty(CvPropertyName propertyName, CvPropertyValue propertyValue) {
        init(propertyName, propertyValue);
    }

    public PartnershipResourceAssocProperty(CvPropertyName propertyName, CvTerm propertyValue) {
        init(propertyName, propertyValue);
    }

    /**
     * Delegates unchanged, so equality depends on the superclass definition and stays in step with
     * hashCode.
     */
    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
