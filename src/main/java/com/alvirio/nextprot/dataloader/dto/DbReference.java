/*
 * Holds one database cross-reference, identified by a type and an id, with an optional numeric
 * key, association type and nested metadata reference. Its two property lists are created on first
 * add, so their getters return null until then. Equality and hashing use only type, id and
 * association type, so references that differ only in key, metadata or properties count as equal
 * in sets and maps.
 */
package com.alvirio.nextprot.dataloader.dto;

import com.alvirio.nextprot.datamodel.identifier.IdentifierResourceAssocProperty;
import com.alvirio.nextprot.datamodel.type.cv.ResourceAssocType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DbReference implements Serializable {

    private static final long serialVersionUID = 1512649624688294450L;

    String type;
    String id;
    Integer key;
    ResourceAssocType assocType;
    DbReference metadata;
    List<ReferenceProperty> referenceProperties;
    List<IdentifierResourceAssocProperty> identifierAssocProperties;
    
    public DbReference(String type, String id, Integer key) {
        this.type = type;
        this.id = id;
        this.key = key;
    }
        
    /**
     * Leaves key null. Id has no setter, so it stays as set here or in the other constructor.
     */
    public DbReference(String type, String id) {
        this.type = type;
        this.id = id;
    }

    /**
     * Creates the list on first use and appends without a duplicate check, so ArrayList.add makes
     * the result true every time.
     */
    public boolean addProperty(ReferenceProperty property) {
        if (referenceProperties==null) {
            referenceProperties = new ArrayList<ReferenceProperty>();
        }
        return referenceProperties.add(property);
    }
    
    /**
     * Returns the first property whose type matches ignoring case, or null when no list exists or
     * nothing matches. For example, asking for "note" finds a property typed "NOTE".
     */
    public ReferenceProperty getReferencePropertyByType(String type) {
        if(getReferenceProperties()==null) return null;
        for(ReferenceProperty property : getReferenceProperties()){
            if(property.getType().equalsIgnoreCase(type)){
                return property;
            }
        }
        return null;
    }
    
    
    /**
     * Uses the same lazy creation as addProperty and keeps duplicates.
     */
    public boolean addIdentifierAssocProperty(IdentifierResourceAssocProperty property) {
        if (identifierAssocProperties==null) {
            identifierAssocProperties = new ArrayList<IdentifierResourceAssocProperty>();
        }
        return identifierAssocProperties.add(property);
    }

    
    public String getType() {
        return type;
    }
    
    public void setType(String type) {
        this.type = type;
    }

    public Integer getKey() {
        return key;
    }

    public void setKey(Integer key) {
        this.key = key;
    }

    public List<ReferenceProperty> getReferenceProperties() {
        return referenceProperties;
    }

    public List<IdentifierResourceAssocProperty> getIdentifierAssocProperties() {
        return identifierAssocProperties;
    }

    public void setIdentifierAssocProperties(List<IdentifierResourceAssocProperty> identifierAssocProperties) {
        this.identifierAssocProperties = identifierAssocProperties;
    }

    public String getId() {
        return id;
    }

    public ResourceAssocType getAssocType() {
        return assocType;
    }

    public void setAssocType(ResourceAssocType assocType) {
        this.assocType = assocType;
    }

    public DbReference getMetadata() {
        return metadata;
    }

    public void setMetadata(DbReference metadata) {
        this.metadata = metadata;
    }

    /**
     * Type and id are dereferenced directly, so both must be non-null here. assocType is compared
     * with ==, so null matches only null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DbReference that = (DbReference) o;

        if (!type.equals(that.type)) return false;
        if (!id.equals(that.id)) return false;
        return assocType == that.assocType;
    }

    /**
     * Mirrors equals by folding type, id and assocType with the 31 multiplier. A null assocType
     * contributes 0, which keeps the hash consistent with equality.
     */
    @Override
    public int hashCode() {
        int result = type.hashCode();
        result = 31 * result + id.hashCode();
        result = 31 * result + (assocType != null ? assocType.hashCode() : 0);
        return result;
    }
}
