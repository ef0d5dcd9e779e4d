package com.alvirio.nextprot.datamodel.cv.gen;

import com.alvirio.nextprot.datamodel.BaseBean;
import com.alvirio.nextprot.datamodel.cv.CvTerm;
import com.alvirio.nextprot.datamodel.search.Topic;
import com.alvirio.nextprot.datamodel.type.cv.SynonymType;

/**
 * Base state for CvTermSynonym. Setting the term does not add this synonym to the term's
 * cvTermSynonyms set.
 */
public abstract class CvTermSynonymGen extends BaseBean {

	protected Long id;
	protected Integer hbnVersion;
	/**
	 * Synonym names are indexed in every quick-search topic the synonyms are embedded in.
	 */
	@Topic
	protected String synonymName;
	protected SynonymType synonymType;
	/**
	 * Boxed Boolean, so an unset value is null rather than false.
	 */
	protected Boolean isMain;
	protected CvTerm cvTerm;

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

	public CvTerm getCvTerm() {
		return cvTerm;
	}

	public void setCvTerm(CvTerm cvTerm) {
		this.cvTerm = cvTerm;
	}
}
