package com.alvirio.nextprot.qc.dao;

import com.alvirio.nextprot.qc.query.QCError;
import com.alvirio.nextprot.qc.query.QualityControlQuery;

import java.util.List;

/**
 * This class is the top interface of DAO to execute queries.
 *
 */

public interface InspectorDAO {

	/**
	 * Counts the number of rows returned by the query.
	 * @param query
	 * @return
	 */
	Integer count(QualityControlQuery query);
	
	/**
	 * Fetches the results of a nextprot data quality query
	 * @param query
	 * @return
	 */
	List<QCError> listErrors(QualityControlQuery query);
}
