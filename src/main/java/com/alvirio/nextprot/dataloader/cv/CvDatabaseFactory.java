/*
 * Looks up CV databases by name and keeps each answer in a map shared by all callers, so a name
 * reaches CvDatabaseDAO once until clearCache empties the map. Both getBean overloads go through
 * the same lookup, while list and mapping lookups are not supported and throw.
 */
package com.alvirio.nextprot.dataloader.cv;

import com.alvirio.nextprot.dao.cv.CvDatabaseDAO;
import com.alvirio.nextprot.dataloader.swissprot.BeanFactory;
import com.alvirio.nextprot.datamodel.cv.CvDatabase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("cvDatabaseFactory")
public class CvDatabaseFactory implements BeanFactory<CvDatabase, String> {

	@Autowired
	protected CvDatabaseDAO cvDatabaseDAO;

	//
	// Cache of databases by name
	//
	protected Map<String, CvDatabase> hCvDatabase = new HashMap<String, CvDatabase>();

	@Transactional
	public void clearCache() {

		synchronized (hCvDatabase) {
			hCvDatabase.clear();
		}
	}

	@Transactional
	public CvDatabase getBean(String databaseName, boolean rollback) {
		return getCvDatabaseFromDb(databaseName);
	}

	@Transactional
	public CvDatabase getBean(String databaseName) {
		return getCvDatabaseFromDb(databaseName);
	}

	/**
	 * Access is synchronized on the map itself. Because presence is tested with containsKey, a
	 * null returned by findByName is stored and returned on later calls without another query.
	 */
	protected CvDatabase getCvDatabaseFromDb(String databaseName) {

		synchronized (hCvDatabase) {
			if (!hCvDatabase.containsKey(databaseName)) {
				hCvDatabase.put(databaseName, cvDatabaseDAO.findByName(databaseName));
			}

			return hCvDatabase.get(databaseName);
		}
	}

	public List<CvDatabase> getBeans(List<String> parameters) {
		throw new RuntimeException(new NoSuchMethodException());
	}

	public Map<CvDatabase, CvDatabase> getMappingBeans(List<String> parameters) {
		throw new RuntimeException(new NoSuchMethodException());
	}

}
