package com.alvirio.nextprot.qc;

import com.alvirio.nextprot.qc.query.QCError;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Quality report. This class stores the consequence of a dataQC query for reporting.
 */

public class QualityReport implements Serializable {
	
	private static final long serialVersionUID = -9168813510049966445L;

	private QualityStatus status;
	private String queryName;
	private String report;		// readable string describing the result
	private Date createdDate;
	/**
	 * Stays null for reports built with the three-argument constructor.
	 */
	private List<QCError> errors;
	
	// No empty instantiation
	@SuppressWarnings("unused")
	private QualityReport() {
		// Every public constructor chains to this one, so createdDate is always the creation time.
		createdDate = new Date();
	}

	/**
	 * Use this constructor when the status is {@link QualityStatus#OK}
	 * @param status
	 * @param queryName
	 * @param report
	 */
	public QualityReport(QualityStatus status, String queryName, String report) {
		this();
		this.status = status;
		this.queryName = queryName;
		this.report = report;
	}
	
	/**
	 * Use this constructor when the status is {@link QualityStatus#ERROR}
	 * @param status
	 * @param queryName
	 * @param report
	 * @param errors
	 */
	public QualityReport(QualityStatus status, String queryName, String report, List<QCError> errors) {
		this(status, queryName, report);
		this.errors = errors;
	}	

	public QualityStatus getStatus() {
		return status;
	}

	public String getReport() {
		return report;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public List<QCError> getErrors() {
		return errors;
	}

	public String getQueryName() {
		return queryName;
	}	
}
