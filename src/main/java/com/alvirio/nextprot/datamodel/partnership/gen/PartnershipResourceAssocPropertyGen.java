/*
 * Abstract property bean that adds to BasePropertyCv a back-reference to the
 * PartnershipResourceAssoc it belongs to, with a plain getter and setter.
 */
package com.alvirio.nextprot.datamodel.partnership.gen;

public abstract class PartnershipResourceAssocPropertyGen extends com.alvirio.nextprot.datamodel.common.BasePropertyCv {

	protected com.alvirio.nextprot.datamodel.partnership.PartnershipResourceAssoc assoc;


	public PartnershipResourceAssocPropertyGen() {}
	
	public com.alvirio.nextprot.datamodel.partnership.PartnershipResourceAssoc getAssoc() {
		return this.assoc;
	}
	public void setAssoc(com.alvirio.nextprot.datamodel.partnership.PartnershipResourceAssoc assoc) {
		this.assoc = assoc;
	}
	
	
}
