/*
 * Abstract bean for one resource link of a partnership. It holds the owning Partnership, the
 * linked Resource, the datasource recorded as assigner, an evidence code, a quality qualifier, an
 * association type and a set of property objects. Accessors only read or assign fields. A property
 * points back through its own assoc field, and the owning Partnership keeps these links in its
 * resource set. Neither side updates the other, so callers keep both directions in step.
 */
package com.alvirio.nextprot.datamodel.partnership.gen;

public abstract class PartnershipResourceAssocGen extends com.alvirio.nextprot.datamodel.BaseBean {

	protected java.lang.Long id;
	protected com.alvirio.nextprot.datamodel.partnership.Partnership partnership;
	protected com.alvirio.nextprot.datamodel.resource.Resource resource;
	/**
	 * Typed as a CvDatasource, not a string, unlike the assignedBy of Evidence.
	 */
	protected com.alvirio.nextprot.datamodel.cv.CvDatasource assignedBy;
	/**
	 * Stored as a QualifierType, the same type Evidence uses for its evidence qualifier.
	 */
	protected com.alvirio.nextprot.datamodel.type.cv.QualifierType evidenceCode;
	protected com.alvirio.nextprot.datamodel.type.cv.QualityQualifier qualityQualifier;
	protected com.alvirio.nextprot.datamodel.type.cv.ResourceAssocType type;

	/**
	 * Null until set, like the other collection fields in these beans; each property's assoc field
	 * should point back here.
	 */
	protected java.util.Set<com.alvirio.nextprot.datamodel.partnership.PartnershipResourceAssocProperty> partnershipResourceAssocProperties;

	protected java.lang.Integer hbnVersion;


	public PartnershipResourceAssocGen() {}
	
	@Override
	public java.lang.Long getId() {
		return this.id;
	}
	public void setId(java.lang.Long id) {
		this.id = id;
	}
	
	public com.alvirio.nextprot.datamodel.partnership.Partnership getPartnership() {
		return this.partnership;
	}
	/**
	 * Only assigns the reference; the partnership's resource association set is left unchanged.
	 */
	public void setPartnership(com.alvirio.nextprot.datamodel.partnership.Partnership partnership) {
		this.partnership = partnership;
	}
	
	public com.alvirio.nextprot.datamodel.resource.Resource getResource() {
		return this.resource;
	}
	public void setResource(com.alvirio.nextprot.datamodel.resource.Resource resource) {
		this.resource = resource;
	}
	
	public com.alvirio.nextprot.datamodel.cv.CvDatasource getAssignedBy() {
		return this.assignedBy;
	}
	public void setAssignedBy(com.alvirio.nextprot.datamodel.cv.CvDatasource assignedBy) {
		this.assignedBy = assignedBy;
	}
	
	public com.alvirio.nextprot.datamodel.type.cv.QualifierType getEvidenceCode() {
		return this.evidenceCode;
	}
	public void setEvidenceCode(com.alvirio.nextprot.datamodel.type.cv.QualifierType evidenceCode) {
		this.evidenceCode = evidenceCode;
	}
	
	public com.alvirio.nextprot.datamodel.type.cv.QualityQualifier getQualityQualifier() {
		return this.qualityQualifier;
	}
	public void setQualityQualifier(com.alvirio.nextprot.datamodel.type.cv.QualityQualifier qualityQualifier) {
		this.qualityQualifier = qualityQualifier;
	}
	
	public com.alvirio.nextprot.datamodel.type.cv.ResourceAssocType getType() {
		return this.type;
	}
	public void setType(com.alvirio.nextprot.datamodel.type.cv.ResourceAssocType type) {
		this.type = type;
	}
	
	/**
	 * Returns the live set, so changes made through it are seen by this object.
	 */
	public java.util.Set<com.alvirio.nextprot.datamodel.partnership.PartnershipResourceAssocProperty> getPartnershipResourceAssocProperties() {
		return this.partnershipResourceAssocProperties;
	}	
	
	public void setPartnershipResourceAssocProperties(java.util.Set<com.alvirio.nextprot.datamodel.partnership.PartnershipResourceAssocProperty> partnershipResourceAssocProperties) {
		this.partnershipResourceAssocProperties = partnershipResourceAssocProperties;
	}
	
	public java.lang.Integer getHbnVersion() {
		return this.hbnVersion;
	}
	public void setHbnVersion(java.lang.Integer hbnVersion) {
		this.hbnVersion = hbnVersion;
	}
	
	
}
