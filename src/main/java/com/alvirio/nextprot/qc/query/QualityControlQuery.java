package com.alvirio.nextprot.qc.query;

import java.util.List;

/**
 * This interface specifies the methods to implement to produce a query.
 */

public interface QualityControlQuery {

	/**
	 * Name of the named query to run.
	 */
	public String getLabel();
	
	/**
	 * Number of rows that counts as passing.
	 */
	public Integer getExpectedCount();
	
	public List<QueryField> getQueryTransformers();
	
}
