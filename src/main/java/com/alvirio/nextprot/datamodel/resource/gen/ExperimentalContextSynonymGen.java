/*
 * Stores one name of an experimental context as protected fields with getter and setter pairs that
 * pass values through unchanged. setExperimentalContext changes only this side of the link and
 * leaves the context's synonym set as it is.
 */
package com.alvirio.nextprot.datamodel.resource.gen;

import com.alvirio.nextprot.datamodel.BaseBean;
import com.alvirio.nextprot.datamodel.resource.ExperimentalContext;
import com.alvirio.nextprot.datamodel.type.cv.SynonymType;

/**
 * Base state of ExperimentalContextSynonym, a name of an experimental context.
 */
public abstract class ExperimentalContextSynonymGen extends BaseBean {

	protected Long id;
	protected Integer hbnVersion;

	/**
	 * The name is stored as given, with no trimming or case change.
	 */
	protected String synonymName;
	protected SynonymType synonymType;
	/**
	 * Boxed Boolean, so an unset flag is null rather than false. Assigning it to a plain boolean
	 * unboxes it and throws NullPointerException when it is null.
	 */
	protected Boolean isMain;

	/**
	 * Back-reference set by ExperimentalContext.addSynonym / removeSynonym.
	 */
	protected ExperimentalContext experimentalContext;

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

	public String getSynonymName() {
		return synonymName;
	}

	public void setSynonymName(String synonymName) {
		this.synonymName = synonymName;
	}

	public SynonymType getSynonymType() {
		return synonymType;
	}

	public void setSynonymType(SynonymType synonymType) {
		this.synonymType = synonymType;
	}

	public Boolean getIsMain() {
		return isMain;
	}

	public void setIsMain(Boolean isMain) {
		this.isMain = isMain;
	}

	public ExperimentalContext getExperimentalContext() {
		return experimentalContext;
	}

	public void setExperimentalContext(ExperimentalContext experimentalContext) {
		this.experimentalContext = experimentalContext;
	}
}
