package com.alvirio.nextprot.dataloader.dbxref;

import com.alvirio.nextprot.dao.cv.CvDatabaseDAO;
import com.alvirio.nextprot.dataloader.dto.DbReference;
import com.alvirio.nextprot.dataloader.dto.ReferenceProperty;
import com.alvirio.nextprot.dataloader.swissprot.BeanFactory;
import com.alvirio.nextprot.datamodel.cv.CvDatabase;
import com.alvirio.nextprot.datamodel.resource.DbXref;
import com.alvirio.nextprot.datamodel.resource.ResourceProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.dao.DataRetrievalFailureException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Builds a new, unsaved DbXref from a DbReference: accession = id, database = the stored CvDatabase
 * named by type, and one resource property per reference property. Finding or creating the stored
 * copy is left to the callers (resourceFactory or getDbXrefFromDb), which then copy the properties
 * of the built xref onto it.
 */
@Service("dbXrefFactory")
public class DbXrefFactory implements BeanFactory<DbXref, DbReference> {

	protected Log logger = LogFactory.getLog(this.getClass());

	@javax.annotation.Resource(name = "cvDatabaseFactory")
	protected BeanFactory<CvDatabase, String> cvDatabaseFactory;

	/**
	 * Looks the database up: an unknown name thrown through the transactional cvDatabaseFactory would mark the
	 * loader's whole transaction rollback-only.
	 */
	@org.springframework.beans.factory.annotation.Autowired
	protected CvDatabaseDAO cvDatabaseDAO;

	/**
	 * Nothing is cached here (clears the cache of cvDatabaseFactory).
	 */
	@Transactional
	public void clearCache() {
		cvDatabaseFactory.clearCache();
	}

	@Transactional
	public DbXref getBean(DbReference dbReference) {
		return buildDbXref(dbReference, false);
	}

	@Transactional
	public DbXref getBean(DbReference dbReference, boolean rollback) {
		return buildDbXref(dbReference, rollback);
	}

	/**
	 * References whose database is unknown are left out.
	 */
	@Transactional
	public List<DbXref> getBeans(List<DbReference> dbReferences) {
		List<DbXref> xrefs = new ArrayList<DbXref>();
		for (DbReference dbReference : dbReferences) {
			DbXref xref = buildDbXref(dbReference, false);
			if (xref != null) {
				xrefs.add(xref);
			}
		}
		return xrefs;
	}

	/**
	 * The mapping onto stored xrefs is done by resourceFactory. Always throws.
	 */
	public Map<DbXref, DbXref> getMappingBeans(List<DbReference> parameters) {
		throw new RuntimeException(new NoSuchMethodException());
	}

	/**
	 * An unknown database gives null (logged), or the DataRetrievalFailureException with rollback.
	 */
	private DbXref buildDbXref(DbReference dbReference, boolean rollback) {
		CvDatabase cvDatabase;
		try {
			cvDatabase = cvDatabaseDAO.findByName(dbReference.getType());
		} catch (DataRetrievalFailureException e) {
			if (rollback) {
				throw e;
			}
			logger.error("Unknown database [" + dbReference.getType() + "] for xref " + dbReference.getId());
			return null;
		}

		DbXref xref = new DbXref(dbReference.getId(), cvDatabase);
		if (dbReference.getReferenceProperties() != null) {
			for (ReferenceProperty property : dbReference.getReferenceProperties()) {
				xref.addProperty(new ResourceProperty(property.getType(), property.getValue()));
			}
		}
		return xref;
	}
}
