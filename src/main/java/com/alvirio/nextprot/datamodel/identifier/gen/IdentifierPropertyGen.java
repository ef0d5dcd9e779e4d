/*
 * Adds to a BasePropertyCv property a back-reference to its SequenceIdentifier; the setter does
 * not add this property to that identifier's own property set.
 */
package com.alvirio.nextprot.datamodel.identifier.gen;

import com.alvirio.nextprot.datamodel.common.BasePropertyCv;
import com.alvirio.nextprot.datamodel.identifier.SequenceIdentifier;

public abstract class IdentifierPropertyGen extends BasePropertyCv {

	protected SequenceIdentifier sequenceIdentifier;

	public SequenceIdentifier getSequenceIdentifier() {
		return sequenceIdentifier;
	}

	public void setSequenceIdentifier(SequenceIdentifier sequenceIdentifier) {
		this.sequenceIdentifier = sequenceIdentifier;
	}
	

}
