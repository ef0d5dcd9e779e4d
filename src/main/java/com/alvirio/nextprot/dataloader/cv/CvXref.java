package com.alvirio.nextprot.dataloader.cv;

import com.alvirio.nextprot.datamodel.type.cv.CvTermCategory;

import java.io.Serializable;

import org.springframework.util.StringUtils;

/**
 * One cross-reference of a term as read from the CV file: an accession in a database, or, when the
 * accession is missing, the name of the referenced term with an optional category label.
 */
public class CvXref implements Serializable {

	private static final long serialVersionUID = 5213460418337926915L;

	String accession;
	String dbName;
	String cvName;
	String termCategory;

	public CvXref() {
	}

	public String getAccession() {
		return accession;
	}

	public String getDbName() {
		return dbName;
	}

	public String getCvName() {
		return cvName;
	}

	/**
	 * Category of the referenced term, resolved from its label on every call. A null or blank
	 * label gives null, and the term is then looked up by name and database.
	 */
	public CvTermCategory resolvedCvTermCategory() {
		if (!StringUtils.hasText(termCategory))
			return null;
		return CvTermCategory.getTypeByLabel(termCategory);
	}

	@Override
	public String toString() {
		return "accession: " + accession + " db: " + dbName + " cvName: " + cvName + " termCategory: " + termCategory;
	}
}
