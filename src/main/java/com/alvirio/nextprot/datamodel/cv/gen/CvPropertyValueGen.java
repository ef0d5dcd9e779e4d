/*
 * Stores one allowed value of a property name as protected fields behind getter and setter pairs
 * that pass values through unchanged, with no checks. getId overrides the accessor declared by
 * BaseBean.
 */
package com.alvirio.nextprot.datamodel.cv.gen;

import com.alvirio.nextprot.datamodel.BaseBean;
import com.alvirio.nextprot.datamodel.cv.CvPropertyName;

/**
 * Base state for CvPropertyValue: one allowed value of a property name, with its rank.
 */
public abstract class CvPropertyValueGen extends BaseBean {

	protected Long id;
	protected Integer hbnVersion;
	/**
	 * The link to the owning property name is one-way here: setting it changes only this
	 * reference.
	 */
	protected CvPropertyName cvPropertyName;
	protected String cvValue;
	/**
	 * Boxed Integer, so an unset rank is null. No ordering among values is applied by this class.
	 */
	protected Integer rank;

	@Override
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Integer getHbnVersion() {
		return hbnVersion;
	}

	public void setHbnVersion(Integer hbnVersion) {
		this.hbnVersion = hbnVersion;
	}

	public CvPropertyName getCvPropertyName() {
		return cvPropertyName;
	}

	public void setCvPropertyName(CvPropertyName cvPropertyName) {
		this.cvPropertyName = cvPropertyName;
	}

	public String getCvValue() {
		return cvValue;
	}

	public void setCvValue(String cvValue) {
		this.cvValue = cvValue;
	}

	public Integer getRank() {
		return rank;
	}

	public void setRank(Integer rank) {
		this.rank = rank;
	}
}
