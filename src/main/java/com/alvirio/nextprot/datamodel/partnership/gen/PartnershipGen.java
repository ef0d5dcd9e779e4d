/*
 * Abstract bean holding the stored state of a partnership: its id, hbnVersion counter, note, md5,
 * datasource, quality qualifier, status and xeno flag, plus two sets of association objects. One
 * set links the partnership to partners and the other to resources. Every accessor reads or
 * assigns its field directly, with no validation or defaulting. Fields therefore stay null until
 * set, and each set is the same instance the caller passed in.
 */
package com.alvirio.nextprot.datamodel.partnership.gen;

public abstract class PartnershipGen extends com.alvirio.nextprot.datamodel.BaseBean {

	protected java.lang.Long id;
	protected com.alvirio.nextprot.datamodel.InternalDateInfo internalDateInfo;
	protected java.lang.Integer hbnVersion;

	protected java.lang.String note;
	protected java.lang.String md5;

	protected com.alvirio.nextprot.datamodel.cv.CvDatasource datasource;
	protected com.alvirio.nextprot.datamodel.type.cv.QualityQualifier qualityQualifier;
	protected com.alvirio.nextprot.datamodel.type.cv.Status status;

	protected java.lang.Boolean isXeno;

	/**
	 * Both sets start null rather than empty, so callers must handle null before iterating or
	 * adding.
	 */
	protected java.util.Set<com.alvirio.nextprot.datamodel.partnership.PartnershipPartnerAssoc> partnershipPartnerAssocs;
	protected java.util.Set<com.alvirio.nextprot.datamodel.partnership.PartnershipResourceAssoc> partnershipResourceAssocs;


	public PartnershipGen() {}
	
	/**
	 * Overrides the id accessor declared by BaseBean; what BaseBean does with the id is defined
	 * there.
	 */
	@Override
	public java.lang.Long getId() {
		return this.id;
	}
	public void setId(java.lang.Long id) {
		this.id = id;
	}
	
	public java.lang.Integer getHbnVersion() {
		return this.hbnVersion;
	}
	public void setHbnVersion(java.lang.Integer hbnVersion) {
		this.hbnVersion = hbnVersion;
	}
	
	public java.lang.String getNote() {
		return this.note;
	}
	public void setNote(java.lang.String note) {
		this.note = note;
	}
	
	public java.lang.String getMd5() {
		return this.md5;
	}
	public void setMd5(java.lang.String md5) {
		this.md5 = md5;
	}
	
	public com.alvirio.nextprot.datamodel.cv.CvDatasource getDatasource() {
		return this.datasource;
	}
	public void setDatasource(com.alvirio.nextprot.datamodel.cv.CvDatasource datasource) {
		this.datasource = datasource;
	}
	
	public com.alvirio.nextprot.datamodel.type.cv.QualityQualifier getQualityQualifier() {
		return this.qualityQualifier;
	}
	public void setQualityQualifier(com.alvirio.nextprot.datamodel.type.cv.QualityQualifier qualityQualifier) {
		this.qualityQualifier = qualityQualifier;
	}
	
	public com.alvirio.nextprot.datamodel.type.cv.Status getStatus() {
		return this.status;
	}
	public void setStatus(com.alvirio.nextprot.datamodel.type.cv.Status status) {
		this.status = status;
	}
	
	public java.lang.Boolean getIsXeno() {
		return this.isXeno;
	}
	public void setIsXeno(java.lang.Boolean isXeno) {
		this.isXeno = isXeno;
	}
	
	public com.alvirio.nextprot.datamodel.InternalDateInfo getInternalDateInfo() {
		return this.internalDateInfo;
	}
	public void setInternalDateInfo(com.alvirio.nextprot.datamodel.InternalDateInfo internalDateInfo) {
		this.internalDateInfo = internalDateInfo;
	}
	
	/**
	 * Returns the stored set itself, so adding or removing through it changes this bean's
	 * associations.
	 */
	public java.util.Set<com.alvirio.nextprot.datamodel.partnership.PartnershipPartnerAssoc> getPartnershipPartnerAssocs() {
		return this.partnershipPartnerAssocs;
	}	
	
	public void setPartnershipPartnerAssocs(java.util.Set<com.alvirio.nextprot.datamodel.partnership.PartnershipPartnerAssoc> partnershipPartnerAssocs) {
		this.partnershipPartnerAssocs = partnershipPartnerAssocs;
	}
	
	public java.util.Set<com.alvirio.nextprot.datamodel.partnership.PartnershipResourceAssoc> getPartnershipResourceAssocs() {
		return this.partnershipResourceAssocs;
	}	
	
	/**
	 * Replaces the reference outright; the association objects' own partnership back-references
	 * are not touched here.
	 */
	public void setPartnershipResourceAssocs(java.util.Set<com.alvirio.nextprot.datamodel.partnership.PartnershipResourceAssoc> partnershipResourceAssocs) {
		this.partnershipResourceAssocs = partnershipResourceAssocs;
	}
	
	
}
