/*
 * Links a sequence identifier to a resource under a datasource, and holds named properties that
 * describe the link. The constructors and property methods go through BeanUtils so that both ends
 * of each one-to-many link are kept in step. Equality and hashing depend only on the identifier,
 * the resource's id and the datasource.
 */
package com.alvirio.nextprot.datamodel.identifier;

import com.alvirio.nextprot.datamodel.cv.CvDatasource;
import com.alvirio.nextprot.datamodel.identifier.gen.IdentifierResourceAssocGen;
import com.alvirio.nextprot.datamodel.resource.Resource;
import com.alvirio.nextprot.datamodel.util.BeanUtils;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class IdentifierResourceAssoc extends IdentifierResourceAssocGen implements Serializable {


	private static final long serialVersionUID = -790069104133211899L;


	public IdentifierResourceAssoc() {
	}
	
	public IdentifierResourceAssoc(Long id) {
		this();
		this.setId(id);
	}
	
	/**
	 * Synchronize the one-to-many association
	 * @param identifier
	 * @param resource
	 * @param datasource
	 * @param synchronizeResource 
	 */
	public IdentifierResourceAssoc(SequenceIdentifier identifier, Resource resource, CvDatasource datasource, Boolean synchronizeResource) {
		// The three setters run before the add calls because equals and hashCode read these
		// fields, and adding the object to a hash-based set before they are set would hash it
		// without them.
		this();
		this.setSequenceIdentifier(identifier);
		this.setResource(resource);
		this.setDatasource(datasource);
		// Synchronize one-to-many relationship on sequence identifier
		BeanUtils.addToSet(identifier, "identifierResourceAssocs", this);
		
		// When the flag is false, only the identifier side records this link, and the resource's
		// collection does not contain it.
		if (synchronizeResource){
			// Synchronize one-to-many relationship on resource
			BeanUtils.addToSet(resource, "identifierResourceAssocs", this);
		}
	}
	
	/**
	 * Synchronize the property association
	 * @param property
	 * @return
	 */
	public boolean addProperty(IdentifierResourceAssocProperty property){
		return BeanUtils.addOneToManyAssociation(this, "identifierResourceAssocProperties", property, "identifierResourceAssoc");
	}
	
	/**
	 * Synchronize the property association
	 * @param property
	 * @return
	 */
	public boolean removeProperty(IdentifierResourceAssocProperty property){
		return BeanUtils.removeOneToManyAssociation(this, "identifierResourceAssocProperties", property, "identifierResourceAssoc");
	}

	/**
	 * Returns null when the property collection itself is null, and otherwise a possibly empty
	 * set. Names are matched exactly and case-sensitively.
	 */
	public Set<IdentifierResourceAssocProperty> retrievePropertiesByName(String name) {
	    if (this.getIdentifierResourceAssocProperties() == null) return null;
		Set<IdentifierResourceAssocProperty> properties = new HashSet<IdentifierResourceAssocProperty>();
		for (IdentifierResourceAssocProperty prop : this.getIdentifierResourceAssocProperties()) {
			if (prop.getPropertyName().equals(name)) {
				properties.add(prop);
			}
		}
		return properties;
	}

	/**
	 * Returns null when no property has the name, and throws when two or more do, so it suits only
	 * names that are expected to be unique.
	 */
	public IdentifierResourceAssocProperty retrievePropertyByName(String name) {
		Set<IdentifierResourceAssocProperty> properties = this.retrievePropertiesByName(name);
		if (properties == null || properties.size() == 0) return null;
		else if (properties.size() > 1) throw new RuntimeException("More than one property of name ["+name+"].");
		else return properties.iterator().next();
	}

	@Override
	public boolean equals(Object obj) {
		
		if (this == obj) return true;
		// getClass equality means an instance of a subclass never equals an instance of this
		// class.
		if (obj == null || !this.getClass().equals(obj.getClass())) return false;

		IdentifierResourceAssoc other = (IdentifierResourceAssoc) obj;

		if (!this.getSequenceIdentifier().equals(other.getSequenceIdentifier())) return false;		
		// Resources are compared by id, so two distinct resource objects with the same id count as
		// the same link.
		if (!this.getResource().getId().equals(other.getResource().getId())) return false;	
		if (!this.getDatasource().equals(other.getDatasource())) return false;		
			
		return true;
	}

	@Override
	public int hashCode() {
		// Uses the same three values as equals, combined with the usual 17/37 multiply-and-add.
		int result = 17;
		result = 37 * result + this.getSequenceIdentifier().hashCode();
		result = 37 * result + this.getResource().getId().hashCode();
		result = 37 * result + this.getDatasource().hashCode();
		return result;
	}
}
