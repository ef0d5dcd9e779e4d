/*
 * Declares a lookup that returns named boost counts for one bean of a given class, keyed by count
 * name.
 */
package com.alvirio.nextprot.dao.search;

import com.alvirio.nextprot.datamodel.BaseBean;

import java.util.Map;

public interface BoostDAO {
	
	public <T extends BaseBean> Map<String, Integer> getBoostCounts(Class<T> clazz, Long id, String[] countNames);

}
