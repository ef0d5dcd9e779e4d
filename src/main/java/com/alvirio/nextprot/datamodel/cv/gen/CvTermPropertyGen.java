package com.alvirio.nextprot.datamodel.cv.gen;

import com.alvirio.nextprot.datamodel.common.BaseProperty;
import com.alvirio.nextprot.datamodel.cv.CvTerm;

/**
 * A BaseProperty attached to one CvTerm. Setting the term does not add this property to the
 * term's cvTermProperties set.
 */
public abstract class CvTermPropertyGen extends BaseProperty {

	protected CvTerm cvTerm;

	public CvTerm getCvTerm() {
		return cvTerm;
	}

	public void setCvTerm(CvTerm cvTerm) {
		this.cvTerm = cvTerm;
	}
}
