/*
 * Looks up cross-references (DbXref) through Hibernate: single xrefs by accession or cv term
 * within a named database, lists of xrefs linked to an identifier, and bulk find-or-create. Most
 * list lookups take a named query's SQL text, run it as a native query with typed scalar columns,
 * and then load the entities with a Criteria IN on id. The Ensembl path goes from a master
 * identifier to gene unique names and then to xref ids, and sortDbXrefs puts back the id order
 * that the IN load does not keep. The find-or-create methods switch the current session to manual
 * flush, save missing rows, flush after saving and set flush mode back to auto.
 */
package com.alvirio.nextprot.dao.resource.hibernate;

import com.alvirio.nextprot.dao.AbstractDAO;
import com.alvirio.nextprot.dao.cv.CvDatabaseDAO;
import com.alvirio.nextprot.dao.cv.CvDatasourceDAO;
import com.alvirio.nextprot.dao.resource.DbXrefDAO;
import com.alvirio.nextprot.datamodel.cv.CvDatabase;
import com.alvirio.nextprot.datamodel.cv.CvDatasource;
import com.alvirio.nextprot.datamodel.resource.DbXref;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Criteria;
import org.hibernate.FlushMode;
import org.hibernate.Hibernate;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataRetrievalFailureException;
import org.springframework.dao.support.DataAccessUtils;
import org.springframework.stereotype.Repository;

@Repository
public class DbXrefDAOImpl extends AbstractDAO<DbXref, Long> implements DbXrefDAO {

    /**
     * Entity type that every Criteria in this class is built on.
     */
    @Override
    public Class<DbXref> getPersistentClass() {
        return DbXref.class;
    }

    /**
     * Resolves database names to CvDatabase rows; the find-or-create methods use it for the
     * cv_database_id parameter and for the database set on new xrefs.
     */
    @Autowired
    private CvDatabaseDAO cvDatabaseDAO = null;

    /**
     * Matches accession and database name case-insensitively by applying SQL lower() to both
     * sides. The second restriction goes on the joined cvDatabase sub-criteria, so its {alias}
     * points at the database table's cv_name. Throws DataRetrievalFailureException when nothing
     * matches, and DataAccessUtils.uniqueResult throws IncorrectResultSizeDataAccessException when
     * several rows match.
     */
    public DbXref findByAccessionAndDatabase(String accession, String databaseName) {

        Criteria criteria = sessionFactory.getCurrentSession().createCriteria(getPersistentClass());

        Criterion ilikeAccCriterion = Restrictions.sqlRestriction("lower({alias}.accession) = lower(?)", accession, Hibernate.STRING);
        Criterion ilikeDbNameCriterion = Restrictions.sqlRestriction("lower({alias}.cv_name) = lower(?)", databaseName, Hibernate.STRING);

        criteria.add(ilikeAccCriterion).createCriteria("cvDatabase").add(ilikeDbNameCriterion);

        DbXref xref = (DbXref) DataAccessUtils.uniqueResult(criteria.list());

        if (xref == null) {

            throw new DataRetrievalFailureException("No Xref with accession ["
                    + accession + "] and dbName [" + databaseName + "]");

        }

        return xref;
    }

    /**
     * Same pattern as findByAccessionAndDatabase, but the xref must join to a cv term named
     * cvTermName and to a database named cvDatabaseName, both compared case-insensitively. Each
     * {alias} resolves to the sub-criteria it is added to, so both restrictions can use cv_name on
     * different tables.
     */
    public DbXref findByCvTermNameAndDatabase(String cvTermName,
                                              String cvDatabaseName) {

        Criteria criteria = sessionFactory.getCurrentSession().createCriteria(getPersistentClass());

        Criterion ilikeCvTermCriterion = Restrictions.sqlRestriction("lower({alias}.cv_name) = lower(?)", cvTermName, Hibernate.STRING);
        criteria.createCriteria("cvTerms").add(ilikeCvTermCriterion);


        Criterion ilikeDbNameCriterion = Restrictions.sqlRestriction("lower({alias}.cv_name) = lower(?)", cvDatabaseName, Hibernate.STRING);
        criteria.createCriteria("cvDatabase").add(ilikeDbNameCriterion);

        DbXref xref = (DbXref) DataAccessUtils.uniqueResult(criteria.list());

        if (xref == null) {
            throw new DataRetrievalFailureException(
                    "No Xref corresponding to cvTerm [" + cvTermName
                            + "] and cvDbName [" + cvDatabaseName + "]");
        }
        return xref;
    }

    /**
     * Named queries whose SQL text is run natively: the first filters by a dbNames list, the
     * second binds only uniqueName. Both return an id column, and the map-returning methods also
     * read assoc_id and datasource_id from them.
     */
    private static final String SELECT_BY_IDENTIFIER_AND_DB_NAMES = "selectDbXrefIdsByIdentifierAndDbNames";
    private static final String SELECT_BY_IDENTIFIER = "selectAllDbXrefIdsByIdentifier";

    /**
     * Collects xref ids in order (Ensembl first, then HPA, then the remaining databases) and
     * returns the entities in that order. Ensembl and HPA are removed from a copy, so the caller's
     * list is left unchanged. Example: [Ensembl, PDB] takes Ensembl ids from the gene path and PDB
     * ids from the named query filtered by [PDB]. Throws DataRetrievalFailureException when no id
     * is found from any source.
     */
    public List<DbXref> findLinkedToIdentifierAndByCvDatabases(
            String identifierUniqueName, List<String> cvDatabaseNames) {

        Session session = sessionFactory.getCurrentSession();
        List<Long> xrefIds = new ArrayList<>();

        List<String> cloneDbNames = new ArrayList<>(cvDatabaseNames);
        if(cloneDbNames.contains("Ensembl")) {
            cloneDbNames.remove("Ensembl");
            try {
                // first add Ensembl gene, transcript and protein xrefs
                List<String> geneUniqueNames = getGeneUniqueNames(identifierUniqueName, session);
                // Either the gene lookup or the Ensembl id query can throw; both cases land in the
                // catch below.
                xrefIds.addAll(getEnsemblXrefIds(geneUniqueNames, session));
            } catch (DataRetrievalFailureException e) {
                // no Ensembl xrefs: go on with the other databases
            }
        }
        if(cloneDbNames.contains("HPA")) {
            cloneDbNames.remove("HPA");
            try {
                // getAllHPAIds returns an empty list rather than throwing, so no hits simply adds
                // nothing here.
                xrefIds.addAll(getAllHPAIds(identifierUniqueName));
            } catch (DataRetrievalFailureException e) {
                // no HPA xrefs: go on with the other databases
            }
        }
        // If the caller gave no names, the query by identifier alone is used, with no database
        // filter. If only Ensembl or HPA were asked for, no further query is run.
        SQLQuery query;
        // then add the rest
        if (!cloneDbNames.isEmpty()) {
            query = session.createSQLQuery(
                    session.getNamedQuery(SELECT_BY_IDENTIFIER_AND_DB_NAMES).getQueryString());
            query.setParameterList("dbNames", cloneDbNames);
        }
        else {
            query = session.createSQLQuery(
                    session.getNamedQuery(SELECT_BY_IDENTIFIER).getQueryString());
        }

        query.setParameter("uniqueName", identifierUniqueName);
        // Only the id column is declared, so query.list() yields Long ids, which are appended
        // after any Ensembl and HPA ids.
        query.addScalar("id", Hibernate.LONG);

        if (!cloneDbNames.isEmpty() || cvDatabaseNames.isEmpty()) {
            xrefIds.addAll(query.list());
        }

        if (xrefIds == null || xrefIds.isEmpty()) {
            throw new DataRetrievalFailureException("No xrefs found for ["
                    + identifierUniqueName + "] with specified database names");
        } else {
            Criteria c = getCurrentSession()
                    .createCriteria(getPersistentClass());
            // An id found by more than one step loads once here; sortDbXrefs then places that
            // entity at every position its id holds.
            c.add(Restrictions.in("id", xrefIds));

            List<DbXref> xrefs = c.list();
            return sortDbXrefs(xrefIds, xrefs);
        }
    }

    /**
     * Maps each xref linked to the identifier to the assoc_id of its row, optionally keeping only
     * rows whose datasource_id equals the named datasource's id. A null or empty cvDatabaseNames
     * selects the identifier-only query. Returns null, not an empty map, when the query gives no
     * rows. When the same xref appears in several rows, a later row overwrites the earlier
     * assoc_id.
     */
    public Map<DbXref, Long> findDbXrefsByIdentifierAndDbNames(String identifierUniqueName,
                                                               List<String> cvDatabaseNames, String assocDatasourceName) {

        // A null or empty name means no datasource filter. A name made only of spaces passes
        // isNotEmpty here but fails isNotBlank in getCvDatasourceFromDb, which then throws.
        CvDatasource dbDatasource = StringUtils.isNotEmpty(assocDatasourceName) ?
                getCvDatasourceFromDb(assocDatasourceName) : null;

        Session session = sessionFactory.getCurrentSession();

        SQLQuery query;
        if (cvDatabaseNames != null && !cvDatabaseNames.isEmpty()) {
            query = session.createSQLQuery(
                    session.getNamedQuery(SELECT_BY_IDENTIFIER_AND_DB_NAMES).getQueryString());
            query.setParameterList("dbNames", cvDatabaseNames);
        }
        else {
            query = session.createSQLQuery(
                    session.getNamedQuery(SELECT_BY_IDENTIFIER).getQueryString());
        }

        query.setParameter("uniqueName", identifierUniqueName);
        query.addScalar("id", Hibernate.LONG);
        query.addScalar("assoc_id", Hibernate.LONG);
        query.addScalar("datasource_id", Hibernate.LONG);

        List<Object[]> results = query.list();
        if (results == null || results.isEmpty()) {
            return null;
        } else {
            Map<DbXref, Long> xref2assoc = new HashMap<>();
            Long assocDatasourceId = (dbDatasource==null?null:dbDatasource.getId());
            for (Object[] result : results) {
                Long resourceId = (Long)result[0];
                Long assocId = (Long)result[1];
                Long datasourceId = (Long)result[2];

                // Each row's xref is loaded by its own Criteria lookup on id, one query per row.
                Criteria c = getCurrentSession().createCriteria(getPersistentClass());
                c.add(Restrictions.eq("id", resourceId));
                DbXref xref = (DbXref)c.uniqueResult();

                // Rows from another datasource are dropped only when a filter is set.
                if (dbDatasource != null && !assocDatasourceId.equals(datasourceId))
                    continue;

                xref2assoc.put(xref, assocId);
            }

            return xref2assoc;
        }
    }

    /**
     * Id-only variant: delegates with at most one datasource, then keeps the first assoc_id of
     * each xref. A null name means no filter. Example: rows (5,10), (5,11), (7,12) give {5=10,
     * 7=12}. Returns null whenever the delegate does.
     */
    public Map<Long, Long> findDbXrefIdsByIdentifierAndDbNames(String identifierUniqueName,
                                                               List<String> cvDatabaseNames,
                                                               String assocDatasourceName) {

        List<CvDatasource> datasources = new ArrayList<>();
        if (assocDatasourceName != null) {
            datasources.add(getCvDatasourceFromDb(assocDatasourceName));
        }

        Map<Long,List<Long>> xrefId2assocs = findDbXrefIdsByIdentifierAndDbNamesAndDatasources(identifierUniqueName,
                cvDatabaseNames, datasources);

        if (xrefId2assocs == null)
            return null;

        Map<Long,Long> xrefId2assoc = new HashMap<>();
        for (Long xrefId : xrefId2assocs.keySet()) {
            // get(0) relies on every list from the delegate holding at least one id, since a list
            // is created only when an id is about to be added.
            xrefId2assoc.put(xrefId, xrefId2assocs.get(xrefId).get(0));
        }

        return xrefId2assoc;
    }

    /**
     * Groups assoc_ids by xref id in row order, keeping only rows whose datasource_id is among the
     * given datasources' ids; a null or empty list keeps every row. Returns null when the query
     * has no rows, and an empty map when rows exist but none pass the filter.
     */
    public Map<Long, List<Long>> findDbXrefIdsByIdentifierAndDbNamesAndDatasources(String identifierUniqueName,
                                                                                   List<String> cvDatabaseNames,
                                                                                   List<CvDatasource> assocDatasources) {

        List<Long> datasourcesIds = new ArrayList<>();
        if (assocDatasources != null) {
            for (CvDatasource datasource : assocDatasources) {
                datasourcesIds.add(datasource.getId());
            }
        }

        Session session = sessionFactory.getCurrentSession();

        SQLQuery query;
        if (cvDatabaseNames != null && !cvDatabaseNames.isEmpty()) {
            query = session.createSQLQuery(
                    session.getNamedQuery(SELECT_BY_IDENTIFIER_AND_DB_NAMES).getQueryString());
            query.setParameterList("dbNames", cvDatabaseNames);
        }
        else {
            query = session.createSQLQuery(
                    session.getNamedQuery(SELECT_BY_IDENTIFIER).getQueryString());
        }

        query.setParameter("uniqueName", identifierUniqueName);
        query.addScalar("id", Hibernate.LONG);
        query.addScalar("assoc_id", Hibernate.LONG);
        query.addScalar("datasource_id", Hibernate.LONG);

        List<Object[]> results = query.list();
        if (results == null || results.isEmpty()) {
            return null;
        } else {
            Map<Long,List<Long>> xrefId2assoc = new HashMap<>();
            for (Object[] result : results) {
                Long resourceId = (Long)result[0];
                Long assocId = (Long)result[1];
                Long datasourceId = (Long)result[2];

                if (!datasourcesIds.isEmpty() && !datasourcesIds.contains(datasourceId))
                    continue;

                if (!xrefId2assoc.containsKey(resourceId))
                    xrefId2assoc.put(resourceId, new ArrayList<Long>());

                xrefId2assoc.get(resourceId).add(assocId);
            }

            return xrefId2assoc;
        }
    }

    private static final String SELECT_PROBE_NAMES_BY_MASTER = "selectDbXrefIdForProbeNameByMaster";

    /**
     * Loads the xrefs whose ids the probe-name query returns for the master identifier, and throws
     * when it returns none. The entities are returned in whatever order the Criteria gives, since
     * this method has no sortDbXrefs step.
     */
    public List<DbXref> findArrayProbesForMasterIdentifier(String masterUniqueName) {
        Session session = sessionFactory.getCurrentSession();

        SQLQuery query = session.createSQLQuery(
                session.getNamedQuery(SELECT_PROBE_NAMES_BY_MASTER).getQueryString());
        query.setParameter("uniqueName", masterUniqueName);
        query.addScalar("id", Hibernate.LONG);

        List<Long> xrefIds = query.list();

        if (xrefIds == null || xrefIds.isEmpty()) {
            throw new DataRetrievalFailureException("No xrefs for array probe names found for [" + masterUniqueName + "]");
        } else {

            Criteria c = getCurrentSession().createCriteria(getPersistentClass());
            c.add(Restrictions.in("id", xrefIds));

            List<DbXref> xrefs = c.list();
            return xrefs;
        }

    }

    private static final String SELECT_GENE_UNIQUE_NAMES_BY_MASTER = "selectGeneUniqueNamesByMaster";
    private static final String SELECT_ENSEMBL_XREF_BY_GENE_IDENTIFIERS = "selectEnsemblDbXrefIdByGeneIdentifiers";
    /**
     * Gene unique names for the master, then the Ensembl xref ids for those genes, loaded and
     * returned in id order. Both helpers throw DataRetrievalFailureException on an empty result;
     * here it propagates to the caller, while findLinkedToIdentifierAndByCvDatabases catches it.
     */
    public List<DbXref> findEnsemblXrefByMasterIdentifier(String masterUniqueName) {
        Session session = sessionFactory.getCurrentSession();

        List<String> geneUniqueNames = getGeneUniqueNames(masterUniqueName, session);

        List<Long> ensemblXrefIds = getEnsemblXrefIds(geneUniqueNames, session);

        Criteria c = getCurrentSession().createCriteria(getPersistentClass());
        c.add(Restrictions.in("id", ensemblXrefIds));

        List<DbXref> xrefs = c.list();

        return sortDbXrefs(ensemblXrefIds, xrefs);
    }

    /**
     * Throws on an empty result, so getEnsemblXrefIds is never called from this path with an empty
     * uniqueNames list.
     */
    private List<String> getGeneUniqueNames(String masterUniqueName, Session session) {
        SQLQuery query;// first retrieve geneNames associated with master
        query = session.createSQLQuery(
                session.getNamedQuery(SELECT_GENE_UNIQUE_NAMES_BY_MASTER).getQueryString());
        query.setParameter("uniqueName", masterUniqueName);
        query.addScalar("uniqueName", Hibernate.STRING);

        List<String> geneUniqueNames = query.list();
        if (geneUniqueNames == null || geneUniqueNames.isEmpty()) {
            throw new DataRetrievalFailureException("No Ensembl xrefs found for [" + masterUniqueName + "]");
        }
        return geneUniqueNames;
    }

    /**
     * Each row holds three nullable id columns. Nulls are dropped and each id is kept only at its
     * first occurrence, so row and column order is preserved. Example: rows (1,2,3) and (1,4,null)
     * give [1,2,3,4]. Throws when the query returns no rows.
     */
    private List<Long> getEnsemblXrefIds(List<String> geneUniqueNames, Session session) {
        SQLQuery query;// retrieve ensembl xrefs based on retrieved geneNames
        query = session.createSQLQuery(
                session.getNamedQuery(SELECT_ENSEMBL_XREF_BY_GENE_IDENTIFIERS).getQueryString());

        query.setParameterList("uniqueNames", geneUniqueNames);
        query.addScalar("ensgId", Hibernate.LONG);
        query.addScalar("enstId", Hibernate.LONG);
        query.addScalar("enspId", Hibernate.LONG);

        List<Object[]> ensemblXrefIds = query.list();

        if (ensemblXrefIds == null || ensemblXrefIds.isEmpty()) {
            throw new DataRetrievalFailureException("No Ensembl xrefs found for [" + geneUniqueNames + "]");
        } else {
            // The set answers the membership test, and the list keeps the order.
            Set<Long> xrefIds = new HashSet<>();
            List<Long> finalXrefIds = new ArrayList<Long>();
            for (Object[] ensemblIds : ensemblXrefIds) {
                for (int i = 0; i < ensemblIds.length; i++) {
                    Long xrefId = (Long)ensemblIds[i];

                    if (xrefId != null && !xrefIds.contains(xrefId)) {
                        xrefIds.add(xrefId);
                        finalXrefIds.add(xrefId);
                    }
                }
            }
            return finalXrefIds;
        }
    }

    private static final String SELECT_XREF_LINKED_TO_ANNOTATION_BY_IDENTIFIER = "selectDbXrefLinkedToAnnotationsByIdentifierId";
    /**
     * Runs the named query with the numeric identifier id and loads the matching xrefs. Throws
     * both when no ids come back and when the load returns no entities.
     */
    public List<DbXref> findDbXrefLinkedToAnnotationsByIdentifierId(Long identifierId) {

        Session session = sessionFactory.getCurrentSession();

        SQLQuery query = session.createSQLQuery(session.getNamedQuery(
                        SELECT_XREF_LINKED_TO_ANNOTATION_BY_IDENTIFIER).getQueryString());
        query.setParameter("identifierId", identifierId);
        query.addScalar("id", Hibernate.LONG);

        List<Long> xrefIds = query.list();

        // If no ids come back, the criteria is not run (an empty IN list is no valid SQL) and it throws below.
        Criteria c = getCurrentSession().createCriteria(getPersistentClass());
        c.add(Restrictions.in("id", xrefIds));

        List<DbXref> xrefs = xrefIds.isEmpty() ? null : c.list();

        if( xrefs != null && ! xrefs.isEmpty() ){
            return xrefs;
        }else{
            throw new DataRetrievalFailureException( "No xrefs associated with annotations for sequence identifier with id [" + identifierId + "]" );
        }
    }

    private static final String SELECT_HPA_XREF_BY_MASTER_IDENTIFIER = "selectHPADbXrefIdByIdentifier";

    /**
     * Unlike the other helpers, this returns an empty list instead of throwing when the query
     * finds nothing.
     */
    private List<Long> getAllHPAIds(String uniqueName){
        Session session = sessionFactory.getCurrentSession();

        SQLQuery query = session.createSQLQuery(
                session.getNamedQuery(SELECT_HPA_XREF_BY_MASTER_IDENTIFIER).getQueryString());
        query.setParameter("uniqueName", uniqueName);
        query.addScalar("hpaId", Hibernate.LONG);

        List<Object> results = query.list();

        List<Long> hpaIds = new ArrayList<>();
        for (Object result : results) {
            hpaIds.add((Long)result);
        }

        return hpaIds;
    }

    /**
     * Rebuilds the order of sortedXrefIds from an unordered entity list through an id map. Ids
     * with no loaded entity give null entries, and repeated ids repeat the same entity. Example:
     * ids [7,3,7] with entities for 3 and 7 give [x7, x3, x7].
     */
    private List<DbXref> sortDbXrefs(List<Long> sortedXrefIds, List<DbXref> xrefs) {
        List<DbXref> sortedXrefs = new ArrayList<>();
        Map<Long,DbXref> xrefsMap = new HashMap<Long,DbXref>();
        for (DbXref xref : xrefs) {
            xrefsMap.put(xref.getId(), xref);
        }

        for (Long sortedXrefId : sortedXrefIds) {
            sortedXrefs.add(xrefsMap.get(sortedXrefId));
        }

        return sortedXrefs;
    }

    /**
     * Resolves datasource names for getCvDatasourceFromDb.
     */
    @Autowired
    private CvDatasourceDAO datasourceDAO;

    /**
     * Null, empty or whitespace-only names throw DataRetrievalFailureException; any other name
     * returns whatever findByName gives.
     */
    private CvDatasource getCvDatasourceFromDb(String datasourceName) {
        if (StringUtils.isNotBlank(datasourceName)) {
            return datasourceDAO.findByName(datasourceName);
        } else {
            throw new DataRetrievalFailureException(
                "No cvDatasource could be found (cvName not defined) for: " + datasourceName);
        }
    }

    /**
     * Returns the xrefs that already exist in the database and creates the missing ones.
     */
    public List<DbXref> findOrCreateDBXrefs(List<DbXref> xrefs){

        // Manual flush mode stops Hibernate from flushing before each HQL query in the loop.
        // Pending saves are flushed at most once per database below.
        sessionFactory.getCurrentSession().setFlushMode(FlushMode.MANUAL);

        // Keyed by accession@cvName, both lowercased. It collects both existing and created xrefs
        // across all databases.
        Map<String, DbXref> cache = new HashMap<>();

        // Grouped by the database's cvName. The LinkedHashSet keeps input order and drops xrefs
        // that DbXref.equals treats as equal.
        Map<String, Set<DbXref>> xrefsByDbId = new HashMap<>();

        // Group the xref by DB
        for (DbXref xref : xrefs) {
            String db = xref.getCvDatabase().getCvName();
            if(!xrefsByDbId.containsKey(db)){
                xrefsByDbId.put(db, new LinkedHashSet<DbXref>());
            }
            xrefsByDbId.get(xref.getCvDatabase().getCvName()).add(xref);
        }

        Query q;

        // Now execute a query for every database
        for(String dbId: xrefsByDbId.keySet()){

            boolean change = false;
            Set<DbXref> wrappedXs = xrefsByDbId.get(dbId);

            // Lowercased to match lower(d.accession) in the query, so the lookup ignores case.
            List<String> acs = new ArrayList<>();
            for (DbXref x : wrappedXs) {
                acs.add(x.getAccession().toLowerCase());
            }

            q = sessionFactory.getCurrentSession().createQuery("from DbXref d where lower(d.accession) in (:acs) and cv_database_id = :cv_database_id");
            q.setParameterList("acs", acs);
            q.setLong("cv_database_id", cvDatabaseDAO.findByName(dbId).getId());

            List<DbXref> xrefsReturnedByDb = q.list();

            for (DbXref xref : xrefsReturnedByDb) {
                String key = getDbXrefKey(xref);
                cache.put(key, xref);
            }

            // Compares the rows found with the group's xrefs: more found is an error, equal means
            // all exist, fewer means the missing ones are created. Example: three input accessions
            // with two found leads to one new xref.
            if (xrefsReturnedByDb.size() > wrappedXs.size()) {
                throw new RuntimeException("The expected size of xrefs is bigger than the query");
            } else if (xrefsReturnedByDb.size() ==wrappedXs.size()) {
                continue ;
            } else if (xrefsReturnedByDb.size() < wrappedXs.size()) {
                for (DbXref wrappedXref : wrappedXs) {
                    // An xref counts as missing when its lowercased accession@db key is not
                    // cached. The new key is cached right after saving, so input accessions that
                    // differ only in case create a single row.
                    if(!cache.containsKey(getDbXrefKey(wrappedXref))){
                        // The new xref gets the CvDatabase loaded through cvDatabaseDAO, not the
                        // database object carried by the input xref.
                        CvDatabase cvDatabase = cvDatabaseDAO.findByName(wrappedXref.getCvDatabase().getCvName());
                        DbXref xref = new DbXref(wrappedXref.getAccession(), cvDatabase);
                        save(xref);
                        change = true;
                        cache.put(getDbXrefKey(xref), xref);
                    }
                }
            }

            // Flushes only when this group saved something, so the new rows are written before the
            // next group's query.
            if(change){
                sessionFactory.getCurrentSession().flush();
            }
        }

        sessionFactory.getCurrentSession().setFlushMode(FlushMode.AUTO);
        // The order follows the HashMap rather than the input, and each key appears once.
        return new ArrayList<>(cache.values());
    }

    /*
     *   Returns the xrefs of the given database for the accessions, creating the missing ones
     */
    public List<DbXref> findOrCreateDBXrefs(List<String> accessions, String databaseName) {

        // Deduplicates the accessions case-insensitively, queries one database's existing xrefs,
        // saves one new xref per missing distinct accession and flushes once. Manual flush mode
        // keeps the IN query from triggering an automatic flush. The result lists the found xrefs
        // first, then the new ones in input order.
        sessionFactory.getCurrentSession().setFlushMode(FlushMode.MANUAL);

        // The contains check keeps first-seen order: ["A","a","B"] becomes ["a","b"].
        List<String> lowerAccessions = new ArrayList<>();
        for (String accession : accessions) {
            if(!lowerAccessions.contains(accession.toLowerCase())){
                lowerAccessions.add(accession.toLowerCase());
            }
        }
        CvDatabase cvDatabase = cvDatabaseDAO.findByName(databaseName);
        Query q = sessionFactory.getCurrentSession().createQuery("from DbXref d where lower(d.accession) in (:acs) and cv_database_id = :cv_database_id");
        q.setParameterList("acs", lowerAccessions);
        q.setLong("cv_database_id", cvDatabase.getId());

        List<DbXref> dbXrefs = q.list();
        List<String> dbAccessions = new ArrayList<>();
        for (DbXref xref : dbXrefs) {
            dbAccessions.add(xref.getAccession().toLowerCase());
        }

        // These counts compare against the deduplicated accessions list.
        if (dbXrefs.size() > lowerAccessions.size()) {
            throw new RuntimeException("The expected size of xrefs is bigger than the query");
        } else if (dbXrefs.size() < lowerAccessions.size()) {
            // Walks the original list, but dbAccessions grows with each save, so "a" after "A" is
            // not created twice. The new xref keeps the caller's casing.
            for (String accession : accessions) {
                if(!dbAccessions.contains(accession.toLowerCase())){
                    DbXref xref = new DbXref(accession, cvDatabase);
                    save(xref);
                    dbXrefs.add(xref);
                    dbAccessions.add(accession.toLowerCase());
                }
            }

            // After creation there must be exactly one xref per distinct accession. Otherwise the
            // lists are printed and a runtime error is thrown.
            if(dbXrefs.size()!=lowerAccessions.size()){
                List<String> newAccessions = new ArrayList<>();
                for (DbXref xref : dbXrefs) {
                    newAccessions.add(xref.getAccession().toLowerCase());
                }
                System.err.println("DEBUG: " + databaseName);
                System.err.println(dbAccessions);
                System.err.println(accessions);
                System.err.println(newAccessions);
                throw new RuntimeException("The expected size of xrefs is different than expected ["+dbXrefs.size()+ " vs " + lowerAccessions.size() +"]");
            }

            // Flushes only on the branch that saved; when every accession already exists, nothing
            // is flushed.
            sessionFactory.getCurrentSession().flush();
        }
        sessionFactory.getCurrentSession().setFlushMode(FlushMode.AUTO);
        return dbXrefs;
    }

    /**
     * Key with the accession and database name lowercased. Accession X1 in database DB1 gives "x1@db1".
     */
    private static String getDbXrefKey(DbXref xref) {
        return xref.getAccession().toLowerCase() + "@" + xref.getCvDatabase().getCvName().toLowerCase();
    }
}
