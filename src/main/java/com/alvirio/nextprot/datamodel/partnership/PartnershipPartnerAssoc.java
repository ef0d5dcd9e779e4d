/*
 * Links a partnership to a partner xref. Equality uses the partnership and the xref's id, and the
 * link is registered in the partnership's association set and, optionally, in the xref's own set.
 */
package com.alvirio.nextprot.datamodel.partnership;

import com.alvirio.nextprot.datamodel.partnership.gen.PartnershipPartnerAssocGen;
import com.alvirio.nextprot.datamodel.resource.DbXref;
import com.alvirio.nextprot.datamodel.util.BeanUtils;

public class PartnershipPartnerAssoc extends PartnershipPartnerAssocGen {

    private static final long serialVersionUID = -3758959747926336528L;

    public PartnershipPartnerAssoc() {

    }

    public PartnershipPartnerAssoc(Long id) {
        this();
        this.id = id;
    }

    /**
     * Creates a Partnership Partner association and sets the association at both ends.
     *
     * @param partnership
     * @param dbXref
     * @param synchronizeResource if true will set the assoc relation also on the partner.
     */
    public PartnershipPartnerAssoc(Partnership partnership, DbXref dbXref, Boolean synchronizeResource) {
        // Both ends are set before the sets are filled, because hashCode reads the partnership and
        // the xref id when the association goes into a hash-based set. synchronizeResource is
        // unboxed, so a null value throws.
        this();
        setPartnership(partnership);
        setDbXref(dbXref);
        BeanUtils.addToSet(partnership, "partnershipPartnerAssocs", this);
        if (synchronizeResource) BeanUtils.addToSet(dbXref, "partnershipPartnerAssocs", this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || !(o instanceof PartnershipPartnerAssoc)) return false;

        PartnershipPartnerAssoc assoc = (PartnershipPartnerAssoc) o;

        if (!this.getPartnership().equals(assoc.getPartnership())) {
            return false;
        }
        // Compares xref ids, not DbXref equality, so both xrefs need a non-null id.
        if (!this.getDbXref().getId().equals(assoc.getDbXref().getId())) {
            return false;
        }
        return true;
    }

    /**
     * Uses the same two inputs as equals, so it also needs a non-null partnership and xref id.
     */
    @Override
    public int hashCode() {
        int result = 17;
        result = 37 * result + this.getPartnership().hashCode();
        result = 37 * result + this.getDbXref().getId().hashCode();
        return result;
    }
}
