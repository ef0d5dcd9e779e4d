/*
 * Contract for changing the status of stored cv terms, either on a given bean or by accession and
 * category, and for listing a category's accessions.
 */
package com.alvirio.nextprot.dataloader.cv;

import com.alvirio.nextprot.datamodel.cv.CvTerm;
import com.alvirio.nextprot.datamodel.type.cv.CvTermCategory;
import com.alvirio.nextprot.datamodel.type.cv.Status;

import java.util.List;

public interface CvTermStatusSetter {

	void setStatusByBean(CvTerm bean, Status cvStatus);

	CvTerm setStatusByAccession(String accession, CvTermCategory cvTermCategory, Status cvStatus);

	List<String> getAllMainAccessions(CvTermCategory cvTermCategory);

}
