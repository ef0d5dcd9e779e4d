package com.alvirio.nextprot.qc;

/**
 * Status codes for quality control queries.
 */

public enum QualityStatus {
	
	/**
	 * OK when the row count equals the query's expected count, ERROR otherwise.
	 */
	OK,
	ERROR;
}
