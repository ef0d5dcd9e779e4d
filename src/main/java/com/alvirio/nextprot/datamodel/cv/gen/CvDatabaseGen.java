/*
 * Carries the state of a cross-referenced database as protected fields with plain getter and
 * setter pairs. The setters store what they are given, null included, and do no checks and have no
 * side effects. getId overrides the accessor declared by BaseBean.
 */
package com.alvirio.nextprot.datamodel.cv.gen;

import com.alvirio.nextprot.datamodel.BaseBean;
import com.alvirio.nextprot.datamodel.type.cv.CvDatabaseCategory;

/**
 * Base state for CvDatabase: a database cross-references point to, with its code and category.
 */
public abstract class CvDatabaseGen extends BaseBean {

	protected Long id;
	protected Integer hbnVersion;
	protected String cvName;
	/**
	 * dbCode is kept apart from cvName. Neither is checked or normalised here, so case and spacing
	 * are stored exactly as given.
	 */
	protected String dbCode;
	protected CvDatabaseCategory category;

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

	public String getCvName() {
		return cvName;
	}

	public void setCvName(String cvName) {
		this.cvName = cvName;
	}

	public String getDbCode() {
		return dbCode;
	}

	public void setDbCode(String dbCode) {
		this.dbCode = dbCode;
	}

	public CvDatabaseCategory getCategory() {
		return category;
	}

	public void setCategory(CvDatabaseCategory category) {
		this.category = category;
	}
}
