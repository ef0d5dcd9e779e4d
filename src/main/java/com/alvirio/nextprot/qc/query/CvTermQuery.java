package com.alvirio.nextprot.qc.query;

import java.util.List;

/**
 * Java definition of the queries.
 */

public enum CvTermQuery implements QualityControlQuery {
	
	// See corresponding <query> entry in the xml file.
	SELECT_REFERENCED_OBSOLETE_CV_TERMS("selectReferencedObsoleteTerms", 
			0, 
			new String[]{"cvCategoryId", "id", "annotationNum", "annotationPropNum", "experimentalPropNum", "cvName"});
	
	/**
	 * The label is the named-query name used by the DAO to find the SQL; expectedCount 0 means any
	 * row is an error.
	 */
	private final String label;
	private final Integer expectedCount;
	private List<QueryField> queryTransformers;
	
	/**
	 * Default constructor.
	 * @param label
	 * @param expectedCount
	 * @param fieldAliases
	 */
	private CvTermQuery(String label, Integer expectedCount, String[] fieldAliases) {
		this.label = label;
		this.expectedCount = expectedCount;
		// Types come from alias suffixes: annotationPropNum is read as Integer, cvCategoryId as
		// Long, cvName as String.
		if (fieldAliases != null && fieldAliases.length > 0) {
			queryTransformers = QueryUtils.initQueryTransformers(fieldAliases);
		}
	}
	
	/**
	 * @return label
	 */
	@Override
	public String getLabel() {
		return label;
	}
	
	/**
	 * @return expectedCount
	 */
	@Override
	public Integer getExpectedCount() {
		return expectedCount;
	}

	/**
	 * @return queryTransformers
	 */
	@Override
	public List<QueryField> getQueryTransformers() {
		return queryTransformers;
	}

}
