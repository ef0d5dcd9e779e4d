package com.alvirio.nextprot.datamodel.common;

import com.alvirio.nextprot.datamodel.BaseBean;
import com.alvirio.nextprot.datamodel.cv.CvPropertyName;
import com.alvirio.nextprot.datamodel.cv.CvPropertyValue;
import com.alvirio.nextprot.datamodel.cv.CvTerm;

/**
 * Base bean for Property-value-type associations.
 */
@SuppressWarnings("serial")
public abstract class BasePropertyCv extends BaseBean
{
	protected Long id;
	protected Integer hbnVersion;
	
	protected CvPropertyName cvPropertyName;
	protected String propertyValue;
	
	protected CvTerm cvTermValue;
	protected CvPropertyValue cvPropertyValue;
	
	/**
	 * Mandatory fields init
	 * @param propertyName
	 * @param value
	 */
	public void init(CvPropertyName propertyName, String value)
	{
		setCvPropertyName(propertyName);
		this.propertyValue = value;
	}
	
	/**
	 * The name is set first, then the term. setCvTermValue also overwrites propertyValue with the
	 * term's name.
	 */
	public void init(CvPropertyName propertyName, CvTerm term)
	{
		setCvPropertyName(propertyName);
		setCvTermValue(term);
	}
	
	public void init(CvPropertyName propertyName, CvPropertyValue value)
	{
		setCvPropertyName(propertyName);
		setCvPropertyValue(value);
	}
	
	/**
	 * Equality uses only the property name and the value string. Id, term and controlled value are
	 * ignored, so properties set from different objects with the same name and value compare
	 * equal. A subclass of one kind can equal a subclass of another.
	 */
	@Override
	public boolean equals(Object o) {
		
		if (this == o) return true;
		
		if (o == null || (!(o instanceof BasePropertyCv))) 
            return false;
		BasePropertyCv property = (BasePropertyCv) o;
		// Throws NullPointerException if this side's name or value is null, for example after init
		// with a null term.
		if (!getCvPropertyName().equals(property.getCvPropertyName()))
			return false;
	
		if (!getPropertyValue().equals(property.getPropertyValue()))
			return false;
		return true;
	}

	/**
	 * Hashes the same two fields as equals: 37 * (37 * 17 + nameHash) + valueHash. It has the same
	 * null rule.
	 */
	@Override
	public int hashCode() {
		int result = 17;
		result = 37 * result +  getCvPropertyName().hashCode(); 
		result = 37 * result + getPropertyValue().hashCode();
		return result;
	}
	
	// --------------------
    // *** BEAN GETTERS AND SETTERS
	// --------------------

	/**
     * Get the database id of this property instance
     * @return the id, or null if the entity is not persisted.
     */
	@Override
	public Long getId() {
        return id;
    }
    
    public void setId(Long id) {
        this.id = id;
    }

	public Integer getHbnVersion() {
		return this.hbnVersion;
	}

	public void setHbnVersion(Integer hbnVersion) {
		this.hbnVersion = hbnVersion;
	}
	
	// --------------------
    // *** GETTERS AND SETTERS
	// --------------------
	
	public CvPropertyName getCvPropertyName() 
	{
		return cvPropertyName;
	}
	public void setCvPropertyName(CvPropertyName propertyName) 
	{
		cvPropertyName = propertyName;
	}
	public String getPropertyValue() 
	{
		return propertyValue;
	}

	public void setPropertyValue(String value) 
	{
		this.propertyValue = value;
	}
	
	public CvTerm getCvTermValue() {
		return cvTermValue;
	}

	/**
	 * Sets the term and copies its name into the property value.
	 */
	public void setCvTermValue(CvTerm cvTermValue) {
		this.cvTermValue = cvTermValue;
		// A null term clears the term but keeps the previous property value. A later
		// setPropertyValue call can make the value differ from the term.
		if(cvTermValue!= null)
			this.setPropertyValue(cvTermValue.getCvName());				
	}


	public CvPropertyValue getCvPropertyValue() {
		return cvPropertyValue;
	}

	/**
	 * Sets the controlled value and copies it into the property value.
	 */
	public void setCvPropertyValue(CvPropertyValue cvPropertyValue) {
		this.cvPropertyValue = cvPropertyValue;	
		// A null argument clears the field but leaves the previous property value in place.
		if (cvPropertyValue!=null)
			this.setPropertyValue(cvPropertyValue.getCvValue());
	}

    
}
