/*
 * Declares a lookup of MasterIdentifierShortView rows by a list of numeric ids.
 */
package com.alvirio.nextprot.dao.view;

import com.alvirio.nextprot.datamodel.view.MasterIdentifierShortView;

import java.util.List;

public interface MasterIdentifierShortViewDAO {
	public List<MasterIdentifierShortView> findByIds(List<Long> ids);
}
