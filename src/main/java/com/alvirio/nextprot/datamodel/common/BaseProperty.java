package com.alvirio.nextprot.datamodel.common;

import com.alvirio.nextprot.datamodel.BaseBean;
import com.alvirio.nextprot.datamodel.cv.CvTerm;
import com.alvirio.nextprot.datamodel.search.Topic;

/**
 * Base bean for name-value properties whose name is a plain string (see BasePropertyCv for
 * properties named by a CvPropertyName).
 */
@SuppressWarnings("serial")
public abstract class BaseProperty extends BaseBean
{
	protected Long id;
	protected Integer hbnVersion;

	protected String propertyName;
	/**
	 * Property values are indexed in the quick-search topic of the field that embeds the
	 * properties.
	 */
	@Topic
	protected String propertyValue;

	protected CvTerm cvTermValue;

	/**
	 * Mandatory fields init
	 * @param propertyName
	 * @param value
	 */
	public void init(String propertyName, String value)
	{
		this.propertyName = propertyName;
		this.propertyValue = value;
	}

	/**
	 * The name is set first, then the term. setCvTermValue also overwrites propertyValue with the
	 * term's name.
	 */
	public void init(String propertyName, CvTerm term)
	{
		this.propertyName = propertyName;
		setCvTermValue(term);
	}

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

	public String getPropertyName() {
		return propertyName;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	public String getPropertyValue() {
		return propertyValue;
	}

	public void setPropertyValue(String value) {
		this.propertyValue = value;
	}

	public CvTerm getCvTermValue() {
		return cvTermValue;
	}

	/**
	 * Sets the term and copies its name into the property value. A null term clears the term but
	 * keeps the previous property value.
	 */
	public void setCvTermValue(CvTerm cvTermValue) {
		this.cvTermValue = cvTermValue;
		if (cvTermValue != null)
			this.setPropertyValue(cvTermValue.getCvName());
	}
}
