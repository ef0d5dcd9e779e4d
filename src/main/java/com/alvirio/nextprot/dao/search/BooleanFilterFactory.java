package com.alvirio.nextprot.dao.search;

import org.apache.lucene.index.Term;
import org.apache.lucene.search.Filter;
import org.apache.lucene.search.QueryWrapperFilter;
import org.apache.lucene.search.TermQuery;
import org.hibernate.search.annotations.Factory;
import org.hibernate.search.annotations.Key;
import org.hibernate.search.filter.FilterKey;
import org.hibernate.search.filter.StandardFilterKey;

/**
 * Factory of the "booleanFilter" full-text filter. It keeps the documents whose search filter
 * named by the fieldName parameter (a SearchFilter label, e.g. hasDisease) is true, that is the
 * documents whose untokenized "filters" field holds that label.
 */
public class BooleanFilterFactory {

	public static final String FILTERS_FIELD = "filters";

	private String fieldName;

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	/**
	 * One cached filter per label.
	 */
	@Key
	public FilterKey getKey() {
		StandardFilterKey key = new StandardFilterKey();
		key.addParameter(fieldName);
		return key;
	}

	@Factory
	public Filter getFilter() {
		return new QueryWrapperFilter(new TermQuery(new Term(FILTERS_FIELD, fieldName)));
	}
}
