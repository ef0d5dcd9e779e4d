package com.alvirio.nextprot.dao.hibernatesearch;

import com.alvirio.nextprot.datamodel.search.QuickSearchTopic;

public class QueryComponent {

	private String field;

	private String[] queryTerms;

	private QueryOperator queryOperator;

	private QueryComponent() {}

	/**
	 * Creates a query component with {@link QueryOperator#AND} operator
	 *
	 * @param field
	 *            Resource field to be searched
	 * @param queryTerms
	 *            Array of term strings to match with the field
	 */
	public QueryComponent(String field, String[] queryTerms) {
		this();

		// check if the querytopic has been entered instead
		if (field.equals(field.toUpperCase())) {
			QuickSearchTopic topic = QuickSearchTopic.valueOf(field);
			field = topic.getLabel();
		}
		this.field = field;
		// The caller's array is stored and quoted in place, so the caller sees the quotes.
		this.queryTerms = queryTerms;

		quoteQueryTerms();

		queryOperator = QueryOperator.AND;
	}

	/**
	 * Creates a query component with specific {@link QueryOperator}. For instance if OR {@link QueryOperator} is
	 * specified the matching resources will be those containing at least one of the terms, instead of all of them for
	 * the AND operator.
	 *
	 * @param field
	 *            Resource field to be searched
	 * @param queryTerms
	 *            Array of term strings to match with the field
	 * @param queryOperator
	 *            Query operator to be used
	 */
	public QueryComponent(String field, String[] queryTerms, QueryOperator queryOperator) {
		this(field, queryTerms);
		// The delegated constructor first sets AND; this overrides it.
		this.queryOperator = queryOperator;
	}

	private void quoteQueryTerms() {
		for (int i = 0; i < queryTerms.length; i++) {
			// A term with a space after its first character and no leading quote becomes a phrase,
			// e.g. a b becomes "a b". A space at index 0 alone does not count.
			if (queryTerms[i].indexOf(" ") > 0 && !queryTerms[i].startsWith("\"")) {
				String queryTerm = new StringBuilder("\"").append(queryTerms[i]).append("\"").toString();
				queryTerms[i] = queryTerm;
			}
		}
	}

	/**
	 * @return the queryTerms
	 */
	public String[] getQueryTerms() {
		return queryTerms;
	}

	/**
	 * @return the field
	 */
	public String getField() {
		return field;
	}

	/**
	 * @param field
	 *            the field to set
	 */
	public void setField(String field) {
		this.field = field;
	}

	/**
	 * @return the queryOperator
	 */
	public QueryOperator getQueryOperator() {
		return queryOperator;
	}

	@Override
	public String toString() {
		String s = field + "\t(" + queryOperator + ")\t";
		for (String t : queryTerms)
			s += " '" + t + "'";
		return s;
	}

}
