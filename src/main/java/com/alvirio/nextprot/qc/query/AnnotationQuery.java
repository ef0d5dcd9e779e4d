package com.alvirio.nextprot.qc.query;

import java.util.List;

/**
 * Enumeration of the query located in the MAIN archive (xml) file.
 */


public enum AnnotationQuery implements QualityControlQuery {   

	// See corresponding <query> entry in the xml file.
	SELECT_ERRORS_IN_ANNOTATION_TYPE("selectErrorsInAnnotationType", 
			0, 
			new String[]{"annotationType", "annotationId", "uniqueName", "description"});

	/**
	 * The label must match a named query, because the DAO looks up the SQL by this name.
	 */
	private final String label;
	private final Integer expectedCount;
	private List<QueryField> queryTransformers;

	/**
	 * @param label
	 * @param expectedCount
	 * @param fieldAliases must be the name of the aliases in the query above contained in the ${column.list} string.
	 */
	private AnnotationQuery(String label, Integer expectedCount, String[] fieldAliases) {
		this.label = label;
		this.expectedCount = expectedCount;
		// Without aliases queryTransformers stays null, and listErrors iterates it, so every
		// constant must supply aliases.
		if (fieldAliases != null && fieldAliases.length > 0) {
			queryTransformers = QueryUtils.initQueryTransformers(fieldAliases);
		}
	}

	public String getLabel() {
		return label;
	}

	public Integer getExpectedCount() {
		return expectedCount;
	}

	@Override
	public List<QueryField> getQueryTransformers() {
		return queryTransformers;
	}
	
}
