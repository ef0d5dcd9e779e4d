/*
 * Turns DbXref references parsed from input into persisted resources. A reference whose database
 * is in the publication category becomes the stored Publication; any other becomes a stored DbXref
 * that is found or created. Results are cached in hResources keyed by the incoming reference. Once
 * the cache holds more than 5000 entries it is emptied, together with the CV database factory's
 * cache. getBean resolves one reference at a time, getMappingBeans resolves a batch with one DAO
 * query per database, and getBeans bypasses the cache; each looks up the reference's database
 * through cvDatabaseFactory to decide its category.
 */
package com.alvirio.nextprot.dataloader.cv;

import com.alvirio.nextprot.dao.resource.DbXrefDAO;
import com.alvirio.nextprot.dao.resource.PublicationDAO;
import com.alvirio.nextprot.dataloader.Watcher;
import com.alvirio.nextprot.dataloader.swissprot.BeanFactory;
import com.alvirio.nextprot.datamodel.cv.CvDatabase;
import com.alvirio.nextprot.datamodel.resource.DbXref;
import com.alvirio.nextprot.datamodel.resource.Publication;
import com.alvirio.nextprot.datamodel.resource.Resource;
import com.alvirio.nextprot.datamodel.type.cv.CvDatabaseCategory;
import com.alvirio.nextprot.exception.AssociationException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataRetrievalFailureException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("resourceFactory")
public class ResourceFactory implements BeanFactory<Resource, DbXref> {

	protected Log logger = LogFactory.getLog(this.getClass());

	@javax.annotation.Resource(name = "cvDatabaseFactory")
	protected BeanFactory<CvDatabase, String> cvDatabaseFactory;

	@Autowired
	protected PublicationDAO publicationDAO;

	@Autowired
	protected DbXrefDAO dbXrefDAO;

	/**
	 * Keyed by the incoming reference, so hits depend on DbXref equals and hashCode; writes are
	 * synchronized on the map itself.
	 */
	protected Map<DbXref, Resource> hResources = new HashMap<DbXref, Resource>();

	Watcher watch = new Watcher("ResourceFactory", false);

	@Transactional
	public void clearCache() {
		synchronized (hResources) {
			hResources.clear();
		}
		cvDatabaseFactory.clearCache();
	}

	@Transactional
	public Resource getBean(DbXref xref, boolean rollback) {
		return getResourceFromDb(xref, rollback);
	}
	
	@Transactional
	public Resource getBean(DbXref xref) {
		return getResourceFromDb(xref, false);
	}

	/**
	 * Groups accessions by database name, trimming them and dropping repeats, so one DAO query can
	 * be made per database; input [db1:A, db1:"A ", db2:B] gives {db1: [A], db2: [B]}.
	 */
	private Map<String, List<String>> getXrefsByDatabase(List<DbXref> dbXrefs) {
		Map<String, List<String>> db2accs = new HashMap<String, List<String>>();
		for (DbXref xref : dbXrefs) {
			String dbName = xref.getCvDatabase().getCvName();
			if (!db2accs.containsKey(dbName))
				db2accs.put(dbName, new ArrayList<String>());
			if (!db2accs.get(dbName).contains(xref.getAccession().trim()))
				db2accs.get(dbName).add(xref.getAccession().trim());
		}
		return db2accs;
	}

	@Transactional
	public Map<Resource, Resource> getMappingBeans(List<DbXref> resources) {

		// The size check runs only before the batch, so the cache can grow past 5000 within one
		// call.
		if (hResources.size() > 5000)
			this.clearCache();

		Map<Resource, Resource> mappingResources = new HashMap<Resource, Resource>();

		List<DbXref> xrefs = new ArrayList<DbXref>();
		List<DbXref> xrefPublis = new ArrayList<DbXref>();

		for (DbXref xref : resources) {

			// Cached references are answered at once. The rest are split by database category,
			// deduplicated, and start mapped to null, so an unresolved publication stays null in
			// the result.
			if (!hResources.containsKey(xref)) {
				// Initialize mappingResources
				mappingResources.put(xref, null);
				CvDatabase cvDb = getCvDatabaseFromDb(xref.getCvDatabase().getCvName());
				if (cvDb.getCategory() != null && cvDb.getCategory().equals(CvDatabaseCategory.PUBLICATION_DBS)) {
					if (!xrefPublis.contains(xref))
						xrefPublis.add(xref);
				} else {
					if (!xrefs.contains(xref))
						xrefs.add(xref);
				}
			} else {
				mappingResources.put(xref, hResources.get(xref));
			}
		}

		// Retrieve publications if necessary
		Map<String, List<String>> xrefPublisByDb = getXrefsByDatabase(xrefPublis);
		List<Publication> dbPublis = new ArrayList<Publication>();
		// A retrieval failure for one database is printed and skipped, leaving its references
		// mapped to null.
		for (String dbName : xrefPublisByDb.keySet()) {
			try {
				dbPublis.addAll(publicationDAO.findPublicationsByDbXref(xrefPublisByDb.get(dbName), dbName));
			} catch (DataRetrievalFailureException e) {
				// just print error
				System.err.println(e.getMessage());
			}
		}
		// Each publication reference takes the first fetched publication whose own
		// cross-references contain it.
		for (DbXref xref : xrefPublis) {
			for (Publication dbPubli : dbPublis) {
				if (dbPubli.getDbXrefs().contains(xref)) {
					// update mapping Resources
					mappingResources.put(xref, dbPubli);
					// update hResources
					synchronized (hResources) {
						hResources.put(xref, dbPubli);
					}
					break;
				}
			}
		}

		// Get grouped list by Cv Db
		watch.start();
		Map<String, List<String>> xrefByDb = getXrefsByDatabase(xrefs);
		List<DbXref> dbXrefs = new ArrayList<DbXref>();
		for (String dbName : xrefByDb.keySet()) {
			dbXrefs.addAll(dbXrefDAO.findOrCreateDBXrefs(xrefByDb.get(dbName), dbName));
		}
		watch.stop("findOrCreateDBXrefs");

		// Every non-publication reference must match a found or created DbXref; otherwise both
		// lists go to standard error and AssociationException stops the batch.
		for (DbXref xref : xrefs) {
			DbXref dbXref = getXrefInList(xref, dbXrefs);
			if (dbXref == null) {
				for (DbXref xr : xrefs)
					System.err.println("XML " + xr.getAccession() + ":" + xr.getCvDatabase().getCvName());
				for (DbXref xr : dbXrefs)
					System.err.println("DB " + xr.getAccession() + ":" + xr.getCvDatabase().getCvName());
				throw new AssociationException("Xref not found in database: " + xref.getAccession() + ":" + xref.getCvDatabase().getCvName());
			}
			// update mapping Resources
			mappingResources.put(xref, dbXref);
			// update hResources
			synchronized (hResources) {
				hResources.put(xref, dbXref);
			}
		}
		watch.print();
		return mappingResources;
	}

	public DbXref getXrefInList(DbXref xref, List<DbXref> xrefs) {
		for (DbXref xr : xrefs) {
			// Matches on accession, trimmed only on the incoming side, and on database name, both
			// compared ignoring case.
			if (xr.getAccession().equalsIgnoreCase(xref.getAccession().trim()) && xr.getCvDatabase().getCvName().equalsIgnoreCase(xref.getCvDatabase().getCvName()))
				return xr;
		}
		return null;
	}

	/**
	 * Bypasses the cache. The result holds publications first, in input order, then what one
	 * findOrCreateDBXrefs call returns for the rest.
	 */
	public List<Resource> getBeans(List<DbXref> resources) {
		List<Resource> result = new ArrayList<Resource>();

		List<DbXref> xrefs = new ArrayList<DbXref>();

		for (DbXref xref : resources) {
			CvDatabase cvDb = getCvDatabaseFromDb(xref.getCvDatabase().getCvName());
			if (cvDb.getCategory() != null && cvDb.getCategory().equals(CvDatabaseCategory.PUBLICATION_DBS)) {
				Publication p = publicationDAO.findByDbXref(xref.getAccession(), cvDb.getCvName());
				result.add(p);
			} else {
				xrefs.add(xref);
			}
		}
		result.addAll(dbXrefDAO.findOrCreateDBXrefs(xrefs));
		return result;
	}

	private Resource getResourceFromDb(DbXref xref, boolean rollback) {

		if (hResources.size() > 5000)
			this.clearCache();

		// The database is fetched before the cache check, so its category is resolved even on a
		// cache hit.
		CvDatabase cvDb = this.getCvDatabaseFromDb(xref.getCvDatabase().getCvName());

		if (!hResources.containsKey(xref)) {

			if (cvDb.getCategory() != null && cvDb.getCategory().equals(CvDatabaseCategory.PUBLICATION_DBS)) {
				try {
					Publication pub = publicationDAO.findByDbXref(xref.getAccession(), cvDb.getCvName());
					synchronized (hResources) {
						hResources.put(xref, pub);
					}
				} catch (DataRetrievalFailureException e) {
					// With rollback false, a missing publication is logged and null is returned
					// without caching. With rollback true, the runtime exception propagates and
					// rolls back the surrounding Spring transaction.
					if (!rollback) {
						// just print error
						logger.error(e.getMessage());
						System.err.println(e.getMessage());
						return null;
					}
					throw e;
				}
			} else {
				DbXref dbXref = getDbXrefFromDb(xref);
				synchronized (hResources) {
					hResources.put(xref, dbXref);
				}
			}
		}
		return hResources.get(xref);
	}

	protected DbXref getDbXrefFromDb(DbXref xref) {
		DbXref dbXref = this.getDbXrefFromDb(xref.getAccession(), xref.getCvDatabase().getCvName());
		return dbXref;
	}

	/**
	 * A DataRetrievalFailureException from the lookup is read as absence: a new DbXref for that
	 * accession and database is saved and returned.
	 */
	protected DbXref getDbXrefFromDb(String accession, String cvDatabaseName) {
		try {
			return this.dbXrefDAO.findByAccessionAndDatabase(accession, cvDatabaseName);
		} catch (DataRetrievalFailureException e) {
			CvDatabase cvDatabase = this.getCvDatabaseFromDb(cvDatabaseName);
			DbXref xref = new DbXref(accession, cvDatabase);
			this.dbXrefDAO.save(xref);
			return xref;
		}
	}

	protected CvDatabase getCvDatabaseFromDb(String databaseName) {
		return this.cvDatabaseFactory.getBean(databaseName);
	}
}
