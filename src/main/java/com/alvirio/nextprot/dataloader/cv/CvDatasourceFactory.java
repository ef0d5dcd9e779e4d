/*
 * Looks up CV datasources by name, caching each answer in a shared map until clearCache empties
 * it. Two short names are first mapped to their stored names, so an alias and its full name share
 * one cache entry. List and mapping lookups throw.
 */
package com.alvirio.nextprot.dataloader.cv;

import com.alvirio.nextprot.dao.cv.CvDatasourceDAO;
import com.alvirio.nextprot.dataloader.swissprot.BeanFactory;
import com.alvirio.nextprot.datamodel.cv.CvDatasource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("cvDatasourceFactory")
public class CvDatasourceFactory implements BeanFactory<CvDatasource, String> {

	@Autowired
	protected CvDatasourceDAO cvDatasourceDAO;

	//
	// Cache of datasources by name
	//
	protected Map<String, CvDatasource> hCvDatasource = new HashMap<String, CvDatasource>();

	@Transactional
	public void clearCache() {

		synchronized (hCvDatasource) {
			hCvDatasource.clear();
		}
	}

	@Transactional
	public CvDatasource getBean(String datasourceName, boolean rollback) {
		return getCvDatasourceFromDb(datasourceName);
	}

	@Transactional
	public CvDatasource getBean(String datasourceName) {
		return getCvDatasourceFromDb(datasourceName);
	}

	/**
	 * The name must not be null. Aliases are matched ignoring case, so "UNIPROTKB" and "uniprotkb"
	 * both become "UniProt" and "HPA" becomes "Human protein atlas". Any other name is used as
	 * given, which makes the cache keys case-sensitive.
	 */
	protected CvDatasource getCvDatasourceFromDb(String datasourceName) {

		if (datasourceName.equalsIgnoreCase("uniprotkb")) {
			datasourceName = "UniProt";
		}
		if (datasourceName.equalsIgnoreCase("hpa")) {
			datasourceName = "Human protein atlas";
		}
		
		synchronized (hCvDatasource) {
			// A null from findByName is cached as well, since presence is tested with containsKey.
			if (!hCvDatasource.containsKey(datasourceName)) {
				hCvDatasource.put(datasourceName, cvDatasourceDAO.findByName(datasourceName));
			}

			return hCvDatasource.get(datasourceName);
		}
	}

	public List<CvDatasource> getBeans(List<String> parameters) {
		throw new RuntimeException(new NoSuchMethodException());
	}

	public Map<CvDatasource, CvDatasource> getMappingBeans(List<String> parameters) {
		throw new RuntimeException(new NoSuchMethodException());
	}

}
