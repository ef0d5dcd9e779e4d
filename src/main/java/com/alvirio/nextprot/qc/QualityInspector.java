package com.alvirio.nextprot.qc;

import com.alvirio.nextprot.qc.query.QualityControlQuery;

/**
 * This interface exposes the quality control checks to be used on nextprot.
 */

public interface QualityInspector {
	
	/**
	 * Verifies the number of returned records by the query. Returns a report of the status.
	 * Actually, it may return an error report if no query results is expected.
	 * @param query
	 * @return
	 */
	QualityReport verifyCount(QualityControlQuery query);	

}
