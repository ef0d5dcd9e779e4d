/*
 * Adds to BaseProperty a back-reference to its owning IdentifierResourceAssoc and a processed
 * flag.
 */
package com.alvirio.nextprot.datamodel.identifier.gen;

import com.alvirio.nextprot.datamodel.common.BaseProperty;
import com.alvirio.nextprot.datamodel.identifier.IdentifierResourceAssoc;

public abstract class IdentifierResourceAssocPropertyGen extends BaseProperty {

	protected IdentifierResourceAssoc identifierResourceAssoc;
	/**
	 * Boxed Boolean, so null, true and false are three separate states, and callers must handle
	 * null before unboxing it.
	 */
	protected Boolean isProcessed;

	public IdentifierResourceAssoc getIdentifierResourceAssoc() {
		return identifierResourceAssoc;
	}

	public void setIdentifierResourceAssoc(
			IdentifierResourceAssoc identifierResourceAssoc) {
		this.identifierResourceAssoc = identifierResourceAssoc;
	}

	public Boolean getIsProcessed() {
		return isProcessed;
	}

	public void setIsProcessed(Boolean isProcessed) {
		this.isProcessed = isProcessed;
	}
	

}
