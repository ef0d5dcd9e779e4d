/*
 * Contract for full-text searches over a BaseBean class, each search built from a list of
 * QueryComponent plus optional QualityQualifier varargs that narrow the results. The same inputs
 * can give a count, the matching ids, or full beans, and highlightResults works on an id list
 * supplied by the caller.
 */
package com.alvirio.nextprot.dao;

import com.alvirio.nextprot.dao.hibernatesearch.QueryComponent;
import com.alvirio.nextprot.datamodel.BaseBean;
import com.alvirio.nextprot.datamodel.search.SearchResult;
import com.alvirio.nextprot.datamodel.search.SearchResultCollection;
import com.alvirio.nextprot.datamodel.type.cv.QualityQualifier;

import java.util.List;

/**
 *
 * Search DAO for beans.
 *
 */
public interface BeanDAOSearch {
	
	//count results of search expression
	public int searchCount(Class<? extends BaseBean> clazz, List<QueryComponent> queryComponents, QualityQualifier... requestedQualities);

	//get ids of beans matching search expression
	public List<Long> searchBeanIds(Class<? extends BaseBean> clazz, List<QueryComponent> queryComponents, QualityQualifier... requestedQualities);

	/**
	 * The result collection is typed to the searched class, so the beans need no cast.
	 */
	public <T extends BaseBean> SearchResultCollection<T> searchBeans(Class<T> clazz, List<QueryComponent> queryComponents, QualityQualifier... requestedQualities);

	<T extends BaseBean> List<SearchResult<T>> highlightResults(Class<T> clazz, final List<Long> ids, List<QueryComponent> queryComponents, QualityQualifier... requestedQualities);

	String getLuceneQuery();
	
}
