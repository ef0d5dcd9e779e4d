package com.alvirio.nextprot.datamodel.cv.gen;

import com.alvirio.nextprot.datamodel.BaseBean;
import com.alvirio.nextprot.datamodel.resource.DbXref;

/**
 * Base state for CvDatasource: a provider of data, with its accession and the xref of the
 * document that describes it.
 */
public abstract class CvDatasourceGen extends BaseBean {

	protected Long id;
	protected Integer hbnVersion;
	protected String cvName;
	protected String accession;
	protected DbXref document;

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

	public String getAccession() {
		return accession;
	}

	public void setAccession(String accession) {
		this.accession = accession;
	}

	public DbXref getDocument() {
		return document;
	}

	public void setDocument(DbXref document) {
		this.document = document;
	}
}
