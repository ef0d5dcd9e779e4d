/*
 * Records a path of a given distance and category from a subject term to an object term. When
 * built with both ends, it adds itself to the subject's subjectPaths and the object's objectPaths.
 * CvTerm.getAncestors reads the objects of a term's subject paths.
 */
package com.alvirio.nextprot.datamodel.cv;

import com.alvirio.nextprot.datamodel.cv.gen.CvTermPathGen;
import com.alvirio.nextprot.datamodel.type.cv.CvTermCategory;
import com.alvirio.nextprot.datamodel.type.cv.CvTermRelationshipType;
import com.alvirio.nextprot.datamodel.util.BeanUtils;
import com.alvirio.nextprot.datamodel.util.ProxyHelper;

/**
 * For a detailed description of this class, please refer to {@link com.alvirio.nextprot.datamodel.cv.gen.CvTermPathGen}
 */
public class CvTermPath extends CvTermPathGen
        implements
        Comparable<CvTermPath>
{

    private static final long serialVersionUID = -6402083422401898468L;

    public CvTermPath() {
    }

    public CvTermPath(
            CvTerm subject,
            CvTerm object,
            CvTermCategory category,
            Integer distance) {
        this(subject, object, category, distance, null);
    }

    public CvTermPath(
            CvTerm subject,
            CvTerm object,
            CvTermCategory category,
            Integer distance,
            CvTermRelationshipType relationship) {
        this();
        setSubject(subject);
        setObject(object);
        setCvTermCategory(category);
        setPathDistance(distance);
        setCvTermRelationshipType(relationship);
        // Because the path registers itself on both sides here, callers need not add it to either
        // term.
        BeanUtils.addToSet(subject, "subjectPaths", this);
        BeanUtils.addToSet(object, "objectPaths", this);
    }

    @Override
    public int compareTo(
            CvTermPath o) {
        // Orders by distance only, in ascending order, so sorting puts the nearest paths first:
        // distance 1 before distance 3.
        return getPathDistance().compareTo(o.getPathDistance());
    }

    @Override
    public boolean equals(
            Object o) {
        // Equality ignores distance and relationship type. Two paths between the same terms in the
        // same category with distances 1 and 3 are equal and hash alike, so a hash-based set holds
        // only one of them, although compareTo orders them apart.
        if (o == null || !ProxyHelper.getClassWithoutInitializingProxy(this).equals(ProxyHelper.getClassWithoutInitializingProxy(o))) {
            return false;
        }
        CvTermPath cv = (CvTermPath) ProxyHelper.getObjectImplementation(o);
        if (!this.getObject().equals(cv.getObject())) {
            return false;
        }
        if (!this.getSubject().equals(cv.getSubject())) {
            return false;
        }
        if (!this.getCvTermCategory().equals(cv.getCvTermCategory())) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Built from the same three fields as equals, each of which must be non-null.
        int result = 17;
        result = 37 * result + this.getObject().hashCode();
        result = 37 * result + this.getSubject().hashCode();
        result = 37 * result + this.getCvTermCategory().hashCode();
        return result;
    }
}
