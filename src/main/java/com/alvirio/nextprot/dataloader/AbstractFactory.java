/*
 * Resolves controlled-vocabulary terms and datasources by name through DAOs and keeps the results
 * in per-instance maps so repeat lookups skip the database. Both protected term lookups funnel
 * into a private lookup that tries name, accession, secondary xref and then synonym matching,
 * caching what it finds under a name-plus-category key. Callers use a rollback flag to choose
 * whether a miss returns null or throws. Each map is guarded by synchronizing on the map itself,
 * and clearCache empties both.
 */
package com.alvirio.nextprot.dataloader;

import com.alvirio.nextprot.dao.cv.CvDatasourceDAO;
import com.alvirio.nextprot.dao.cv.CvTermDAO;
import com.alvirio.nextprot.datamodel.cv.CvDatasource;
import com.alvirio.nextprot.datamodel.cv.CvTerm;
import com.alvirio.nextprot.datamodel.type.cv.CvTermCategory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.NonUniqueResultException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataRetrievalFailureException;

public abstract class AbstractFactory {

	protected Log logger = LogFactory.getLog(this.getClass());

	@Autowired
	protected CvTermDAO cvTermDAO;

	@Autowired
	protected CvDatasourceDAO cvDatasourceDAO;

	protected Map<String, CvTerm> hCvTerms = new HashMap<String, CvTerm>();

	protected Map<String, CvDatasource> hCvDatasource = new HashMap<String, CvDatasource>();

	/**
	 * Tries each candidate name in order and returns the first term found. A
	 * DataRetrievalFailureException for one name is only recorded in the message, so the next name
	 * is tried. An ambiguous match ends the loop at once and is rethrown as
	 * DataRetrievalFailureException. Example: for names ["a","b"], where "a" misses and "b"
	 * resolves, the term for "b" is returned.
	 */
	protected final CvTerm getCvTermFromDb(List<String> cvTermNames, CvTermCategory cvTermCategory, List<String> relatedXrefAcs, boolean rollback) {
		StringBuffer msg = new StringBuffer();
		for (String name : cvTermNames) {
			try {
				return getCvTermFromDb(name, cvTermCategory, relatedXrefAcs);
			} catch (org.springframework.dao.DataRetrievalFailureException e) {
				msg.append(name + ", " + cvTermCategory.getLabel());
			} catch (NonUniqueResultException e) {
				throw new DataRetrievalFailureException(e.getMessage() + " cvTerm found for " + name + ", " + cvTermCategory.getLabel());
			}
		}
		if (!rollback) {
			return null;
		}
		throw new DataRetrievalFailureException("cvTerm not found: " + msg.toString());
	}

	/**
	 * Single-name variant that passes no related xref accessions. With rollback false, any
	 * DataRetrievalFailureException from the lookup becomes null instead of propagating.
	 */
	protected final CvTerm getCvTermFromDb(String cvTermName, CvTermCategory cvTermCategory, boolean rollback) {
		CvTerm cvTerm;
		try {
			cvTerm = getCvTermFromDb(cvTermName, cvTermCategory, null);
		} catch (DataRetrievalFailureException e) {
			if (!rollback) {
				return null;
			}
			throw e;
		}
		return cvTerm;
	}

	private CvTerm getCvTermFromDb(String cvTermName, CvTermCategory cvTermCategory, List<String> relatedXrefAcs) {
		if (logger.isDebugEnabled()) {
			logger.debug("CvName: " + cvTermName);
		}
		// The key combines the name with the category's integer value, so the same name under two
		// categories is cached separately.
		String key = cvTermName + ":" + cvTermCategory.getIntegerValue();
		// The cache check and the later put are separate synchronized blocks. Two threads missing
		// the same key may both query the database, and the later put wins.
		synchronized (hCvTerms) {
			if (hCvTerms.containsKey(key)) {
				return hCvTerms.get(key);
			}
		}
		CvTerm dbCvTerm = null;
		// Each lookup runs only when the previous one threw DataRetrievalFailureException. An
		// ambiguous synonym match is retried with a third argument of true, then narrowed by the
		// related xref accessions. Any exception escaping the last step propagates, and nothing is
		// cached.
		try {
			dbCvTerm = cvTermDAO.findByNameAndCategory(cvTermName, cvTermCategory);
		} catch (org.springframework.dao.DataRetrievalFailureException e) {
			try {
				dbCvTerm = cvTermDAO.findByAccessionNumber(cvTermName, cvTermCategory);
			} catch (org.springframework.dao.DataRetrievalFailureException e2) {
				try {
					dbCvTerm = cvTermDAO.findBySecondaryXrefAndCategory(cvTermName, cvTermCategory);
				} catch (org.springframework.dao.DataRetrievalFailureException e3) {
					try {
						dbCvTerm = cvTermDAO.findBySynonymAndCategory(cvTermName, cvTermCategory);
					} catch (NonUniqueResultException e4) {
						try {
							dbCvTerm = cvTermDAO.findBySynonymAndCategory(cvTermName, cvTermCategory, true);
						} catch (NonUniqueResultException e5) {
							dbCvTerm = cvTermDAO.findBySynonymRelatedXrefAndCategory(cvTermName, cvTermCategory, relatedXrefAcs);
						}
					}
				}
			}
		}
		// A result reaches the cache only when no exception escaped the lookup chain above.
		synchronized (hCvTerms) {
			hCvTerms.put(key, dbCvTerm);
		}
		return dbCvTerm;
	}

	public void clearCache() {
		synchronized (hCvTerms) {
			this.hCvTerms.clear();
		}
		synchronized (hCvDatasource) {
			this.hCvDatasource.clear();
		}
	}

	/**
	 * The check and the insert happen under one lock, so each datasource name is queried once
	 * until clearCache runs. Whatever findByName returns is stored and returned.
	 */
	protected final CvDatasource getCvDatasourceFromDB(String datasourceName) {
		synchronized (hCvDatasource) {
			if (!hCvDatasource.containsKey(datasourceName)) {
				hCvDatasource.put(datasourceName, cvDatasourceDAO.findByName(datasourceName));
			}
			return hCvDatasource.get(datasourceName);
		}
	}
}
