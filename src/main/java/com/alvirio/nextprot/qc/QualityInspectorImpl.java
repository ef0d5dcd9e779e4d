/*
 * Checks one quality control query by counting its rows through the DAO, comparing that count with
 * the query's expected count, and wrapping the result in a QualityReport. When the two counts
 * differ, the query is run again through the DAO to fetch each offending row as a QCError. An OK
 * report therefore carries no error list, and an ERROR report carries one.
 */
package com.alvirio.nextprot.qc;

import com.alvirio.nextprot.qc.dao.InspectorDAO;
import com.alvirio.nextprot.qc.query.QCError;
import com.alvirio.nextprot.qc.query.QualityControlQuery;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * This class implements the quality control checks.
 */

@Service("qualityInspector")
public class QualityInspectorImpl implements QualityInspector {

	@Autowired
	private InspectorDAO inspectorDAO;
	
	/* (non-Javadoc)
	 * @see com.alvirio.nextprot.qc.QualityInspector#verifyCount(com.alvirio.nextprot.qc.query.QualityControlQuery)
	 */
	@Transactional
	@Override
	public QualityReport verifyCount(QualityControlQuery query) {

		// The DAO derives this from the size of the returned list, so it is never null and equals
		// can be called on it safely.
		Integer count = inspectorDAO.count(query);
		String message = buildMessage(count, query);
		return buildQualityReport(count, message, query);
	}
	
	private String buildMessage(Integer count, QualityControlQuery query) {
		StringBuilder sb = new StringBuilder();
		// Integer.equals compares values, so with an expected count of 0 and a count of 2 the
		// message reads "ERROR Expected [0] but was [2]".
		if (count.equals(query.getExpectedCount())) {
			sb.append("Query [").append(query.getLabel()).append("] : OK");
		} else {
			sb.append("Query [").append(query.getLabel()).append("] : ERROR Expected [")
			  .append(query.getExpectedCount()).append("] but was [").append(count).append("]");
		}
		return sb.toString();
	}
	
	/**
	 * Creates a quality report.
	 * @param count
	 * @param message
	 * @param query
	 * @return
	 */
	private QualityReport buildQualityReport(Integer count, String message, QualityControlQuery query) {
		QualityStatus status = defineStatus(count, query);
		QualityReport report = null;
		switch(status) {
			case OK: 	
				report = new QualityReport(status, query.getLabel(), message);
				break;
			case ERROR: 
				// Only this branch reaches the database a second time.
				List<QCError> errors = buildErrorTrace(query);
				report = new QualityReport(status, query.getLabel(), message, errors);
				break;
		}	
		return report;
	}
	
	/**
	 * Defines the status of the report.
	 * @param count
	 * @param query
	 * @return
	 */
	private QualityStatus defineStatus(Integer count, QualityControlQuery query) {
		if (count.equals(query.getExpectedCount()))
			return QualityStatus.OK;
		return QualityStatus.ERROR;
	}
	
	/**
	 * Lists the errors related to query failure.
	 * @param query
	 * @return
	 */
	private List<QCError> buildErrorTrace(QualityControlQuery query) {
		return inspectorDAO.listErrors(query);
	}
	
}
