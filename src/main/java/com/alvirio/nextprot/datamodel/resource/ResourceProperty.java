/*
 * Name-value pair attached to a resource, with the value given either as text or as a CV term
 * through setCvTermValue. Equality and hash use only the name and getPropertyValue.
 */
package com.alvirio.nextprot.datamodel.resource;

import com.alvirio.nextprot.datamodel.cv.CvTerm;
import com.alvirio.nextprot.datamodel.resource.gen.ResourcePropertyGen;

public class ResourceProperty extends ResourcePropertyGen {

	private static final long serialVersionUID = -4642774573471842201L;

	public ResourceProperty() {
		super();
	}
	
	public ResourceProperty(Long id) {
		this();
		this.id = id;
	}
	
	public ResourceProperty(String propertyName, String propertyValue) {
		this();
		this.propertyName = propertyName;
		this.propertyValue = propertyValue;
	}
	
	public ResourceProperty(String propertyName, CvTerm propertyValue) {
		this();
		this.propertyName = propertyName;
		this.setCvTermValue(propertyValue);
	}
	
	@Override
	public boolean equals(Object o) {
		
	    if (this == o) return true;
	    
	    if (o == null || ! (o instanceof ResourceProperty))
	    	return false;
	    
	    // Ignores the id, so two properties with equal name and value count as duplicates in a
	    // set.
	    ResourceProperty property = (ResourceProperty) o;
	    
	    if (!this.getPropertyName().equals(property.getPropertyName()))
	    	return false;
	    
	    if (!this.getPropertyValue().equals(property.getPropertyValue()))
	    	return false;
	    
		return true;
	}

	/**
	 * Uses the same two fields as equals, keeping equal properties in the same hash bucket.
	 */
	@Override
	public int hashCode() {
		int result = 17;
		result = 37 * result + this.getPropertyName().hashCode();
		result = 37 * result + this.getPropertyValue().hashCode();
		return result;
	}
		
}
