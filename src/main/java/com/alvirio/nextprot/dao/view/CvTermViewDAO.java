/*
 * Declares a lookup of CvTermView rows by a list of numeric ids.
 */
package com.alvirio.nextprot.dao.view;

import com.alvirio.nextprot.datamodel.view.CvTermView;

import java.util.List;

public interface CvTermViewDAO {
	public List<CvTermView> findByIds(List<Long> ids);
}
