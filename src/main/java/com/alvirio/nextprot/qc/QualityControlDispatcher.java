package com.alvirio.nextprot.qc;

import com.alvirio.nextprot.qc.query.AnnotationQuery;
import com.alvirio.nextprot.qc.query.CvTermQuery;
import com.alvirio.nextprot.qc.query.QCError;
import com.alvirio.nextprot.qc.query.QualityControlQuery;
import com.alvirio.nextprot.qc.query.ResourceQuery;
import com.alvirio.nextprot.qc.query.SequenceIdentifierQuery;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * This class runs the data quality control queries and produces corresponding reports.
 */

@Service("qualityControlDispatcher")
public class QualityControlDispatcher {

	private Log logger = LogFactory.getLog(QualityControlDispatcher.class);
	
	@Autowired
	private QualityInspector qualityInspector;
	
	// The default list of quality control queries. These queries are created by the enums contained in this package.
	List<QualityControlQuery> defaultQualityControlQueries;

	/**
	 * The query list is built here in the constructor, not after injection, because it only reads
	 * the enums and needs no Spring beans.
	 */
	public QualityControlDispatcher() {
		initDefaultQualityControlQueries();
	}
	
	/**
	 * Initialize the queries which are placed in the package
	 */
	private void initDefaultQualityControlQueries() {
		// Enum values come in declaration order, so reports are listed CV terms first, then
		// resources, sequence identifiers and annotations.
		defaultQualityControlQueries = new ArrayList<QualityControlQuery>();
		defaultQualityControlQueries.addAll(Arrays.asList(CvTermQuery.values()));
		defaultQualityControlQueries.addAll(Arrays.asList(ResourceQuery.values()));
		defaultQualityControlQueries.addAll(Arrays.asList(SequenceIdentifierQuery.values()));
		defaultQualityControlQueries.addAll(Arrays.asList(AnnotationQuery.values()));
	}
	
	/**
	 * Dispatch the quality control checks.
	 * 
	 * @param fileName
	 * @return
	 */
	public List<QualityReport> dispatchQualityControl(String... fileName) {

		logger.info("Starting data quality control...");
		List<QualityReport> reports = new ArrayList<QualityReport>();
		// Each query yields exactly one report, so the returned list matches this list in size and
		// order.
		for (QualityControlQuery query : defaultQualityControlQueries) {
			logger.info("Running query: "+query.getLabel());
			QualityReport report = qualityInspector.verifyCount(query);
			reports.add(report);
		}
		
		// Only the first file name is used; if none is given, or it is null, the reports go to
		// stdout instead.
		if (fileName.length > 0 && fileName[0] != null) {
			writeFile(fileName[0], reports);	// text file
		} else {
			systemOut(reports);	// stdout
		}
		logger.info("Quality control DONE...");
		return reports;
	}

	/**
	 * Writes the reports on stdout
	 * @param reports
	 */
	private void systemOut(List<QualityReport> reports) {
		
		System.out.println("Printing reports:");
		for (QualityReport report : reports) {
			System.out.println(report.getCreatedDate()+"\t"+report.getReport());
			// Errors are null for OK reports, so both checks are needed before printing.
			if (report.getErrors() != null && !report.getErrors().isEmpty()) {
				System.out.println("------------ ERRORS --------------\n");
				System.out.println(printErrors(report.getErrors()));
				System.out.println("----------------------------------\n");
			}
		}
		System.out.println("DONE");
	}

	/**
	 * Writes the quality reports in a text file. 
	 * If a report is in error, the errors are written in a second file.
	 * @param filePath
	 * @param reports
	 */
	private void writeFile(String filePath, List<QualityReport> reports) {

		SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy");
		try {
			// The file is opened in append mode, so each run adds to an existing report file
			// instead of replacing it.
			FileWriter fw = new FileWriter(filePath, true);
			PrintWriter pw = new PrintWriter(fw);
			for (QualityReport report : reports) {
				pw.println("------------------------------------------------------------------");
				String date = format.format(report.getCreatedDate());
				pw.println(date + "\t" + report.getReport());
				if (report.getErrors() != null && !report.getErrors().isEmpty()) {
					// error file name: the report path without its extension (if any)
					int extensionIndex = filePath.lastIndexOf('.');
					// For example, "qc/report.txt" with query "selectMasterWithoutGeneName" gives
					// "qc/report-selectMasterWithoutGeneName.err".
					String errorFilePath = (extensionIndex > Math.max(filePath.lastIndexOf('/'), filePath.lastIndexOf('\\'))
							? filePath.substring(0, extensionIndex) : filePath)
							+ "-" + report.getQueryName() + ".err";
					writeErrorFile(errorFilePath, report.getErrors());
					pw.println("-----> ERRORS in " + errorFilePath);
				}
			}
			pw.close();
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Write the errors in a file
	 * @param filePath
	 * @param errors
	 */
	private void writeErrorFile(String filePath, List<QCError> errors) {
		try {
			// Append mode here too, so errors from repeated runs pile up in the same .err file.
			FileWriter fw = new FileWriter(filePath, true);
			PrintWriter pw = new PrintWriter(fw);
				pw.println("-----> ERRORS");
				pw.println(printErrors(errors));
			pw.close();
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Formats the errors to be displayed in TSV format.
	 * @param errors
	 * @return
	 */
	private String printErrors(List<QCError> errors) {
		StringBuilder sb = new StringBuilder();
		// The header is taken from the first error. All errors of one report come from the same
		// query aliases, so they share these columns. The list must not be empty, and both callers
		// check this first.
		List<String> fieldNames = errors.get(0).getFieldNames();
		for (String alias : fieldNames) {
			sb.append(alias).append("\t");
		}
		sb.append("\n");
		for (QCError error : errors) {
			for (String alias : fieldNames) {
				sb.append(error.getValue(alias)).append("\t");
			}
			sb.append("\n");
		}
		return sb.toString();
	}
}
