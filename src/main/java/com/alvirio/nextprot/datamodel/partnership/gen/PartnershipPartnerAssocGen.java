/*
 * Abstract bean for one partner link of a partnership: an id, the owning Partnership, the DbXref
 * identifying the partner, a self-interaction flag and an hbnVersion counter. All accessors are
 * plain field reads and assignments.
 */
package com.alvirio.nextprot.datamodel.partnership.gen;

public abstract class PartnershipPartnerAssocGen extends com.alvirio.nextprot.datamodel.BaseBean {

	protected java.lang.Long id;
	/**
	 * Back-reference to the owning partnership; setting it does not add this link to that
	 * partnership's partner set, so both sides must be set separately.
	 */
	protected com.alvirio.nextprot.datamodel.partnership.Partnership partnership;
	protected com.alvirio.nextprot.datamodel.resource.DbXref dbXref;
	protected java.lang.Boolean isSelfInteraction;
	protected java.lang.Integer hbnVersion;


	public PartnershipPartnerAssocGen() {}
	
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
	public void setPartnership(com.alvirio.nextprot.datamodel.partnership.Partnership partnership) {
		this.partnership = partnership;
	}
	
	public com.alvirio.nextprot.datamodel.resource.DbXref getDbXref() {
		return this.dbXref;
	}
	public void setDbXref(com.alvirio.nextprot.datamodel.resource.DbXref dbXref) {
		this.dbXref = dbXref;
	}
	
	/**
	 * Boxed Boolean, so null is possible alongside true and false.
	 */
	public java.lang.Boolean getIsSelfInteraction() {
		return this.isSelfInteraction;
	}
	public void setIsSelfInteraction(java.lang.Boolean isSelfInteraction) {
		this.isSelfInteraction = isSelfInteraction;
	}
	
	public java.lang.Integer getHbnVersion() {
		return this.hbnVersion;
	}
	public void setHbnVersion(java.lang.Integer hbnVersion) {
		this.hbnVersion = hbnVersion;
	}
	
	
}
