/*
 * Holds the state of a data release as protected fields, each with a getter and a setter that
 * store and return the value as given. Nothing is checked, so unset fields are null and a setter
 * accepts null. getId overrides the accessor declared by BaseBean.
 */
package com.alvirio.nextprot.datamodel.cv.gen;

import com.alvirio.nextprot.datamodel.BaseBean;
import com.alvirio.nextprot.datamodel.cv.CvDatasource;

/**
 * Base state for CvDataRelease: a kind of data release (e.g. a database dump) published by a
 * datasource.
 */
public abstract class CvDataReleaseGen extends BaseBean {

	protected Long id;
	protected Integer hbnVersion;
	protected String cvName;
	protected String accessionCode;
	/**
	 * Setting the datasource changes only this reference. Nothing on the CvDatasource side is
	 * updated here.
	 */
	protected CvDatasource datasource;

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

	public String getAccessionCode() {
		return accessionCode;
	}

	public void setAccessionCode(String accessionCode) {
		this.accessionCode = accessionCode;
	}

	public CvDatasource getDatasource() {
		return datasource;
	}

	public void setDatasource(CvDatasource datasource) {
		this.datasource = datasource;
	}
}
