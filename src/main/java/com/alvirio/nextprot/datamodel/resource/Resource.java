/*
 * Abstract base for resources, holding named ResourceProperty entries linked both ways through
 * BeanUtils, with lookup by name for one or many. Equality here rests only on resource type;
 * accept and getMetadata are empty defaults that subclasses such as Publication override.
 */
package com.alvirio.nextprot.datamodel.resource;

import com.alvirio.nextprot.datamodel.Trackable;
import com.alvirio.nextprot.datamodel.resource.gen.ResourceGen;
import com.alvirio.nextprot.datamodel.util.BeanUtils;
import com.alvirio.nextprot.datamodel.util.ProxyHelper;
import com.alvirio.nextprot.datamodel.visitor.ResourceVisitor;
import com.alvirio.nextprot.datamodel.visitor.Visitable;

import java.util.HashSet;
import java.util.Set;

public abstract class Resource extends ResourceGen implements Visitable<ResourceVisitor>, Trackable {

	public Resource() {	}

	public void accept(ResourceVisitor visitor) {	}


	public boolean addProperty(ResourceProperty property) {
		return BeanUtils.addOneToManyAssociation(this, "resourceProperties", property, "resource");
	}

	public boolean removeProperty(ResourceProperty property) {
		return BeanUtils.removeOneToManyAssociation(this, "resourceProperties", property, "resource");
	}
	
	/**
	 * Scans every property even after a match, so a second property with the same name raises
	 * RuntimeException instead of being ignored. Returns null when the set is null or nothing
	 * matches.
	 */
	public ResourceProperty retrievePropertyByName(String name) {
		
		if (this.resourceProperties == null) return null;

		ResourceProperty property = null;
		for (ResourceProperty prop: this.resourceProperties) {
			if (prop.getPropertyName().equals(name)) {
				if (property != null)
					throw new RuntimeException("More than one property of name ["+name+"].");
				property = prop;
			}
		}

		return property;
	} 

	/**
	 * Returns an empty set when nothing matches but null when the property set itself is null, so
	 * callers must handle both cases.
	 */
	public Set<ResourceProperty> retrievePropertiesByName(String name) {
		
		if (this.resourceProperties == null) return null;

		Set<ResourceProperty> properties = new HashSet<ResourceProperty>();
		for (ResourceProperty prop: this.resourceProperties) {
			if (prop.getPropertyName().equals(name))
				properties.add(prop);
		}
		return properties;
	} 

	public Publication getMetadata() {
		return null;
	}
	
	@Override
	public boolean equals(Object o) {

		if (this == o) return true;

		// At this level any two resources of the same type are equal; the other object is
		// unwrapped from its proxy before its type is read.
		if (o == null || !Resource.class.isAssignableFrom(this.getClass()) || !Resource.class.isAssignableFrom(o.getClass()))
			return false;
		Resource source = (Resource) ProxyHelper.getObjectImplementation(o);

		if (!this.getResourceType().equals(source.getResourceType())) return false;				
		return true;
	}

	@Override
	public int hashCode() {
		int result = 17;
		result = 37 * result + this.getResourceType().hashCode();
		return result;
	}	
	
}
