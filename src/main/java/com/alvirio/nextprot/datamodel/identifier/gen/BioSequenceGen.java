/*
 * Abstract bean for one sequence record: a sequence string, an md5 string, a BioSequenceType, a
 * link to a SequenceIdentifier, a numeric id and hbnVersion. Every member is a plain field with a
 * getter and setter, so nothing is computed or checked here, and subclasses may also assign the
 * protected fields directly.
 */
package com.alvirio.nextprot.datamodel.identifier.gen;

import com.alvirio.nextprot.datamodel.BaseBean;
import com.alvirio.nextprot.datamodel.identifier.SequenceIdentifier;
import com.alvirio.nextprot.datamodel.type.cv.BioSequenceType;

public abstract class BioSequenceGen extends BaseBean {
	protected Long id;
	/**
	 * Nothing here derives md5 from this string, so setting one leaves the other unchanged.
	 */
	protected String bioSequence;
	protected String md5;
	protected SequenceIdentifier sequenceIdentifier;
	protected BioSequenceType bioSequenceType;
	protected Integer hbnVersion;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getBioSequence() {
		return bioSequence;
	}

	public void setBioSequence(String bioSequence) {
		this.bioSequence = bioSequence;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public SequenceIdentifier getSequenceIdentifier() {
		return sequenceIdentifier;
	}

	public void setSequenceIdentifier(SequenceIdentifier sequenceIdentifier) {
		this.sequenceIdentifier = sequenceIdentifier;
	}

	public BioSequenceType getBioSequenceType() {
		return bioSequenceType;
	}

	public void setBioSequenceType(BioSequenceType bioSequenceType) {
		this.bioSequenceType = bioSequenceType;
	}

	public Integer getHbnVersion() {
		return hbnVersion;
	}

	public void setHbnVersion(Integer hbnVersion) {
		this.hbnVersion = hbnVersion;
	}
}
