/*
 * Links a partnership to a resource under an assigning datasource and carries named properties.
 * Equality uses the partnership, the resource id and the datasource. The constructor registers the
 * association with the partnership and, optionally, with the resource. Properties are added and
 * removed through BeanUtils one-to-many helpers and looked up by property name.
 */
package com.alvirio.nextprot.datamodel.partnership;

import com.alvirio.nextprot.datamodel.cv.CvDatasource;
import com.alvirio.nextprot.datamodel.cv.CvPropertyName;
import com.alvirio.nextprot.datamodel.partnership.gen.PartnershipResourceAssocGen;
import com.alvirio.nextprot.datamodel.resource.Resource;
import com.alvirio.nextprot.datamodel.type.property.PropertyName;
import com.alvirio.nextprot.datamodel.util.BeanUtils;

import java.util.HashSet;
import java.util.Set;

public class PartnershipResourceAssoc extends PartnershipResourceAssocGen {

    private static final long serialVersionUID = -4623197100961217650L;

    public PartnershipResourceAssoc() {

    }

    public PartnershipResourceAssoc(Long id) {
        this();
        this.id = id;
    }

    /**
     * Creates a Partnership Resource association and sets the association at both ends.
     *
     * @param partnership
     * @param resource
     * @param synchronizeResource if true will set the assoc relation also on the resource.
     */
    public PartnershipResourceAssoc(Partnership partnership, Resource resource,
                                    CvDatasource assignedBy, Boolean synchronizeResource) {
        // Partnership, resource and assignedBy are all set before the association is added to any
        // set, because all three feed hashCode. synchronizeResource is unboxed, so it must not be
        // null.
        this();
        setPartnership(partnership);
        setResource(resource);
        setAssignedBy(assignedBy);
        BeanUtils.addToSet(partnership, "partnershipResourceAssocs", this);
        if (synchronizeResource) BeanUtils.addToSet(resource, "partnershipResourceAssocs", this);
    }

    public boolean addProperty(PartnershipResourceAssocProperty property) {
        // Passes "assoc" as the property's back-reference name together with the collection name,
        // so both strings must match the bean properties.
        return BeanUtils.addOneToManyAssociation(this, "partnershipResourceAssocProperties", property, "assoc");
    }

    public boolean removeProperty(PartnershipResourceAssocProperty property) {
        return BeanUtils.removeOneToManyAssociation(this, "partnershipResourceAssocProperties", property, "assoc");
    }

    /**
     * Retrieves a property by the given name, returns null if the property is not found and
     * throws a RuntimeException if more than one instance is found.
     *
     * @param name
     * @return
     */
    public PartnershipResourceAssocProperty retrievePropertyByName(CvPropertyName name) {
        if (getPartnershipResourceAssocProperties() == null) {
            return null;
        }
        PartnershipResourceAssocProperty property = null;
        for (PartnershipResourceAssocProperty prop : getPartnershipResourceAssocProperties()) {
            if (prop.getCvPropertyName().equals(name)) {
                if (property != null) {
                    throw new RuntimeException("More than one property of name [" + name.getCvName() + "].");
                }
                property = prop;
            }
        }
        return property;
    }

    /**
     * Delegates through the name's CvPropertyName, so the single-match and duplicate rules above
     * apply.
     */
    public PartnershipResourceAssocProperty retrievePropertyByName(PropertyName name) {
        return retrievePropertyByName(name.getCvPropertyName());
    }

    /**
     * Unlike retrievePropertyByName, several matches are allowed, and the match is made by
     * comparing the CV name string with the label. The result is null, never an empty set, when
     * there are no properties or no match.
     */
    public Set<PartnershipResourceAssocProperty> retrievePropertiesByName(PropertyName propertyName) {

        if (getPartnershipResourceAssocProperties() == null || getPartnershipResourceAssocProperties().isEmpty()) return null;

        Set<PartnershipResourceAssocProperty> properties = new HashSet<PartnershipResourceAssocProperty>();
        for (PartnershipResourceAssocProperty property : getPartnershipResourceAssocProperties()) {
            if (property.getCvPropertyName().getCvName().equals(propertyName.getLabel()))
                properties.add(property);
        }

        return properties.isEmpty() ? null : properties;
    }

    /**
     * The same partnership and resource under two different assignedBy datasources are distinct
     * associations; the resource must have a non-null id.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || !(o instanceof PartnershipResourceAssoc)) return false;

        PartnershipResourceAssoc assoc = (PartnershipResourceAssoc) o;

        if (!this.getPartnership().equals(assoc.getPartnership())) {
            return false;
        }
        if (!this.getResource().getId().equals(assoc.getResource().getId())) {
            return false;
        }
        if (!this.getAssignedBy().equals(assoc.getAssignedBy())) {
            return false;
        }
        return true;
    }

    /**
     * Combines the same three inputs as equals, in the same order.
     */
    @Override
    public int hashCode() {
        int result = 17;
        result = 37 * result + this.getPartnership().hashCode();
        result = 37 * result + this.getResource().getId().hashCode();
        result = 37 * result + this.getAssignedBy().hashCode();
        return result;
    }
}
