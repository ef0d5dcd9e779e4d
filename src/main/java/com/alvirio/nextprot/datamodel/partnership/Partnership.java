/*
 * Models a partnership identified by its md5 together with its datasource. It gathers the xrefs of
 * its partner associations and finds its SOURCE resource association. It can drop a resource
 * association from itself and, on request, from the resource as well.
 */
package com.alvirio.nextprot.datamodel.partnership;

import com.alvirio.nextprot.datamodel.Trackable;
import com.alvirio.nextprot.datamodel.partnership.gen.PartnershipGen;
import com.alvirio.nextprot.datamodel.resource.DbXref;
import com.alvirio.nextprot.datamodel.type.cv.ResourceAssocType;
import com.alvirio.nextprot.datamodel.util.BeanUtils;

import java.util.HashSet;
import java.util.Set;

public class Partnership extends PartnershipGen implements Trackable {

    private static final long serialVersionUID = 8501421455822774842L;

    public Partnership() {

    }

    public Partnership(Long id) {
        this();
        this.id = id;
    }

    /**
     * Builds a fresh set on each call, so changes to it do not affect the associations. The result
     * is empty when the association set is null, and duplicate xrefs collapse under DbXref
     * equality.
     */
    public Set<DbXref> retrievePartnerDbXrefs() {
        Set<DbXref> dbXrefs = new HashSet<DbXref>();
        if (getPartnershipPartnerAssocs() != null) {
            for (PartnershipPartnerAssoc assoc : getPartnershipPartnerAssocs()) {
                dbXrefs.add(assoc.getDbXref());
            }
        }
        return dbXrefs;
    }

    /**
     * Returns the first association typed SOURCE, or null if there is none. The association set
     * must be non-null here, since it is iterated directly.
     */
    public PartnershipResourceAssoc retrieveSourceResourceAssoc() {
        for (PartnershipResourceAssoc assoc : getPartnershipResourceAssocs()) {
            if (assoc.getType().equals(ResourceAssocType.SOURCE)) return assoc;
        }
        return null;
    }

    /**
     * The result reflects only the removal from this partnership; the outcome on the resource side
     * is not returned.
     */
    public boolean removeResourceAssoc(PartnershipResourceAssoc assoc, boolean removeFromResource) {
        boolean removed = BeanUtils.removeFromSet(this, "partnershipResourceAssocs", assoc);
        if (removeFromResource) {
            BeanUtils.removeFromSet(assoc.getResource(), "partnershipResourceAssocs", assoc);
        }
        return removed;
    }

    /**
     * Needs non-null md5 and datasource on this instance. hashCode combines the same two fields,
     * so equal objects hash alike.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || !(o instanceof Partnership)) return false;
        Partnership partnership = (Partnership) o;
        if (!this.md5.equals(partnership.getMd5())) {
            return false;
        }
        if (!this.datasource.equals(partnership.getDatasource())) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = 17;
        result = 37 * result + getMd5().hashCode();
        result = 37 * result + getDatasource().hashCode();
        return result;
    }
}
