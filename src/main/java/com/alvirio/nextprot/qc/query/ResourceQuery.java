/*
 * Defines two quality control queries, each giving the label of a named query, an expected row
 * count, and the column aliases whose types QueryUtils derives.
 */
package com.alvirio.nextprot.qc.query;

import java.util.List;

/**
 * Enumeration of the queries referring to databases and sources.
 */

public enum ResourceQuery implements QualityControlQuery {   

	// See corresponding <query> entry in the xml file.
	SELECT_HSSP_XREF_WITHOUT_PDB("selectHSSPXrefWithoutPDBAccession", 
			0, 
			new String[]{"id", "accession"}),

	/**
	 * An expected count of 0 means any returned row is reported as an error; "id" maps to LONG and
	 * "accession" to STRING.
	 */
	SELECT_XENO_XREF_WITHOUT_GENE_NAME("selectXenoUniprotWithoutGeneName", 
			0, 
			new String[]{"id", "accession"});

	private final String label;
	private final Integer expectedCount;
	private List<QueryField> queryTransformers;

	private ResourceQuery(String label, Integer expectedCount, String[] fieldAliases) {
		this.label = label;
		this.expectedCount = expectedCount;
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
