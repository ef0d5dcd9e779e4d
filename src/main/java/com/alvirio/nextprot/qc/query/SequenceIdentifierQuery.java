/*
 * Defines one quality control query: its label names the Hibernate named query to run, an expected
 * count of 0 makes any returned row an error, and its aliases become typed fields.
 */
package com.alvirio.nextprot.qc.query;

import java.util.List;

/**
 * Enumeration of the queries related to sequence identifiers.
 *
 */

public enum SequenceIdentifierQuery implements QualityControlQuery {   

	// See corresponding <query> entry in the xml file.
	SELECT_MASTER_WITHOUT_GENE_NAME("selectMasterWithoutGeneName", 
			0, 
			new String[]{"id", "uniqueName", "displayName"});

	private final String label;
	private final Integer expectedCount;
	private List<QueryField> queryTransformers;

	private SequenceIdentifierQuery(String label, Integer expectedCount, String[] fieldAliases) {
		this.label = label;
		this.expectedCount = expectedCount;
		if (fieldAliases != null && fieldAliases.length > 0) {
			// Aliases are typed by suffix, so "id" becomes LONG while "uniqueName" and
			// "displayName" become STRING.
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
