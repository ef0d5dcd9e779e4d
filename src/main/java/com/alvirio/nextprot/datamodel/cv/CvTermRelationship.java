/*
 * A typed link from a subject term to an object term that adds itself to the subject's
 * subjectRelationships and the object's objectRelationships when constructed. CvTerm builds its
 * parents, all parents and children from these sets and calls this constructor in
 * addRelationshipWithObjectCvTerm.
 */
package com.alvirio.nextprot.datamodel.cv;

import com.alvirio.nextprot.datamodel.cv.gen.CvTermRelationshipGen;
import com.alvirio.nextprot.datamodel.type.cv.CvTermRelationshipType;
import com.alvirio.nextprot.datamodel.util.BeanUtils;
import com.alvirio.nextprot.datamodel.util.ProxyHelper;

/**
 * For a detailed description of this class, please refer to {@link com.alvirio.nextprot.datamodel.cv.gen.CvTermRelationshipGen}
 */

public class CvTermRelationship extends CvTermRelationshipGen
        implements Comparable<CvTermRelationship> {

    private static final long serialVersionUID = -3083753972383365910L;

    public CvTermRelationship() {
    }

    public CvTermRelationship(
            CvTerm subject,
            CvTerm object,
            CvTermRelationshipType type) {
        this();
        setSubject(subject);
        setObject(object);
        setCvTermRelationshipType(type);
        // Because registration happens here, building one changes both terms even if the new
        // object is discarded, which is how CvTerm.addRelationshipWithObjectCvTerm works.
        BeanUtils.addToSet(subject, "subjectRelationships", this);
        BeanUtils.addToSet(object, "objectRelationships", this);
    }

    public int compareTo(CvTermRelationship o) {
        // Orders by relationship type only, so two relationships of the same type compare as 0
        // even when equals is false for them.
        return getCvTermRelationshipType().compareTo(o.getCvTermRelationshipType());
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !ProxyHelper.getClassWithoutInitializingProxy(this).equals(ProxyHelper.getClassWithoutInitializingProxy(o))) {
            return false;
        }
        CvTermRelationship cv = (CvTermRelationship) ProxyHelper.getObjectImplementation(o);
        // Equal when object, subject and type all match; the terms are compared with
        // CvTerm.equals, which means by name and category.
        if (!this.getObject().equals(cv.getObject())) {
            return false;
        }
        if (!this.getSubject().equals(cv.getSubject())) {
            return false;
        }
        if (!this.getCvTermRelationshipType().equals(cv.getCvTermRelationshipType())) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Built from the same three fields as equals, so equal relationships give equal hashes.
        int result = 17;
        result = 37 * result + this.getObject().hashCode();
        result = 37 * result + this.getSubject().hashCode();
        result = 37 * result + this.getCvTermRelationshipType().hashCode();
        return result;
    }
}
