/*
 * Reads publications from a Hibernate session in two styles. Criteria queries load whole
 * Publication entities by cross-reference accession and database, or by type and MD5. Named
 * queries, run as native SQL with scalar columns, return publication ids, id pairs or
 * id-to-annotation-category maps for a master or a publication. Several lookups first turn
 * datasource names into CvDatasource beans through the injected datasource DAO, reduce them to id
 * lists and bind those as IN-list parameters. Each method uses the session factory's current
 * session, so callers need an active session context.
 */
package com.alvirio.nextprot.dao.resource.hibernate;

import com.alvirio.nextprot.dao.AbstractDAO;
import com.alvirio.nextprot.dao.cv.CvDatasourceDAO;
import com.alvirio.nextprot.dao.resource.PublicationDAO;
import com.alvirio.nextprot.datamodel.BaseBean;
import com.alvirio.nextprot.datamodel.cv.CvDatasource;
import com.alvirio.nextprot.datamodel.resource.Publication;
import com.alvirio.nextprot.datamodel.type.IntegerEnum;
import com.alvirio.nextprot.datamodel.type.annotation.AnnotationCategory;
import com.alvirio.nextprot.datamodel.type.cv.PublicationType;
import com.alvirio.nextprot.datamodel.type.cv.ResourceAssocType;
import com.alvirio.nextprot.datamodel.type.resource.PublicationXrefType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Criteria;
import org.hibernate.FlushMode;
import org.hibernate.Hibernate;
import org.hibernate.NonUniqueResultException;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataRetrievalFailureException;
import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.dao.support.DataAccessUtils;
import org.springframework.stereotype.Repository;

/**
 * Repository for Publication entities keyed by Long; sessionFactory and logger are used here but
 * not declared in this class.
 */
@Repository
public class PublicationDAOImpl extends AbstractDAO<Publication, Long> implements PublicationDAO {

    /**
     * Named-query keys are built from Publication's class name; the _excludeDatasources variant
     * needs an extra excludedDatasources list parameter, bound only when exclusion is requested.
     */
    private static final String SELECT_SORTED_PUBLICATIONS_BY_IDENTIFIER = Publication.class.getName() + ".selectSortedPublicationIdsByIdentifier";
    private static final String SELECT_SORTED_PUBLICATIONS_BY_IDENTIFIER_EXCLUDED = Publication.class.getName() + ".selectSortedPublicationIdsByIdentifier_excludeDatasources";

    /**
     * Both of these queries must return an id column and a cv_name column, because transform reads
     * them by position.
     */
    private final String SELECT_PUBLI_AND_ANNOT_TYPE_IDS_BY_MASTER = Publication.class.getName() + ".selectPubliAndAnnotTypeIdsLinkedToMaster";
    private final String SELECT_MASTER_AND_ANNOT_TYPE_IDS_BY_PUBLICATION = Publication.class.getName() + ".selectMasterAndAnnotTypeIdsLinkedToPublication";

    /**
     * Shared by the source and document xref lookups, which differ only in the association type id
     * they bind.
     */
    private static final String SELECT_PUBLICATION_ID_BY_XREF = Publication.class.getName() + ".selectPublicationIdFromXref";
    private static final String SELECT_PUBLICATION_IDS_BY_IDENTIFIER_AND_DATASOURCES = Publication.class.getName() + ".selectPublicationIdsByIdentifierAndDatasources";

    /**
     * Resolves datasource names to CvDatasource beans and lists all datasources, whether to
     * include them or to compute the excluded ones.
     */
    @Autowired
    private CvDatasourceDAO datasourceDAO;

    /**
     * Also serves as the criteria root in findPublicationsByDbXref.
     */
    @Override
    public Class<Publication> getPersistentClass() {

        return Publication.class;
    }

    /**
     * Matches accession and database name case-insensitively through raw SQL restrictions, where
     * {alias} becomes the table alias of each sub-criteria. The database name compared is the enum
     * constant's name(). uniqueResult returns null for no rows and throws
     * IncorrectResultSizeDataAccessException when rows hold more than one distinct instance; that
     * exception is not caught here.
     */
    public Publication findByDbXref(String accession, PublicationXrefType accessionType) {
        Criteria c = sessionFactory.getCurrentSession().createCriteria(Publication.class);
        // The accession is bound as given, untrimmed, unlike the String-database overload.
        Criterion ilikeAccCriterion = Restrictions.sqlRestriction("lower({alias}.accession) = lower(?)", accession, Hibernate.STRING);
        Criterion ilikeDbNameCriterion = Restrictions.sqlRestriction("lower({alias}.cv_name) = lower(?)", accessionType.name(), Hibernate.STRING);
        Criteria xrefC = c.createCriteria("dbXrefs");
        xrefC.add(ilikeAccCriterion).createCriteria("cvDatabase").add(ilikeDbNameCriterion);

        Publication publication = (Publication) DataAccessUtils.uniqueResult(c.list());
        if (publication == null) {
            throw new DataRetrievalFailureException("No publication found for accession [" + accession + "] in " + accessionType);
        }
        return publication;
    }

    /**
     * Exact, case-sensitive match on the trimmed accession and on cvName; a null accession fails
     * at trim().
     */
    public Publication findByDbXref(String accession, String databaseName) {
        Criteria c = sessionFactory.getCurrentSession().createCriteria(Publication.class);

        Criteria xrefC = c.createCriteria("dbXrefs");
        xrefC.add(Restrictions.eq("accession", accession.trim())).createCriteria("cvDatabase").add(Restrictions.eq("cvName", databaseName));

        Publication publication;
        try {
            publication = (Publication) DataAccessUtils.uniqueResult(c.list());
        } catch (IncorrectResultSizeDataAccessException e) {
            // Runs the query a second time just to log every conflicting row before rethrowing
            // with the original cause.
            for (Object o : c.list())
                logger.error("duplicate publi: " + o);

            throw new DataRetrievalFailureException("loading with accession=[" + accession + "] databaseName=[" + databaseName + "]", e);
        }

        if (publication == null) {
            throw new DataRetrievalFailureException("No publication found for accession [" + accession + "] in " + databaseName);
        }
        return publication;
    }

    /**
     * Same pattern as the xref lookup: no match throws, and several matches are logged and then
     * reported as a retrieval failure.
     */
    public Publication findByTypeAndMd5(PublicationType pubType, String md5) {
        Criteria crit = sessionFactory.getCurrentSession().createCriteria(Publication.class);
        crit.add(Restrictions.eq("publicationType", pubType));
        crit.add(Restrictions.eq("md5", md5));
        Publication publication;
        try {
            publication = (Publication) DataAccessUtils.uniqueResult(crit.list());
        } catch (IncorrectResultSizeDataAccessException e) {
            for (Object o : crit.list())
                logger.error("duplicate publi: " + o);

            throw new DataRetrievalFailureException("loading with md5=[" + md5 + "] type=[" + pubType + "]");
        }
        if (publication == null) {
            throw new DataRetrievalFailureException("No publication found for md5 [" + md5 + "] of type " + pubType);
        }

        return publication;
    }


    /**
     * Parses identifierId with Long.valueOf, so non-numeric text raises NumberFormatException. A
     * null or empty type list widens to every PublicationType, datasources are always all of those
     * from findAll, and unlike the sorted variant the ids are returned without removing
     * duplicates.
     */
    public List<Long> findPublicationIdsLinkedToIdentifier(final String identifierId, List<PublicationType> publicationTypes) {

        if (publicationTypes == null || publicationTypes.isEmpty()) publicationTypes = Arrays.asList(PublicationType.values());

        Integer[] pubTypeIds = extractTypeIds(publicationTypes);
        Session session = sessionFactory.getCurrentSession();
        SQLQuery query = session.createSQLQuery(session.getNamedQuery(SELECT_SORTED_PUBLICATIONS_BY_IDENTIFIER).getQueryString());
        query.setParameter("identifierId", Long.valueOf(identifierId));

        query.setParameterList("publicationTypes", pubTypeIds);
        query.setParameterList("datasourceIds", extractBeanIds(getCvDatasourcesFromDb(null)));
        query.addScalar("id", Hibernate.LONG);
        List<Long> pubIds = query.list();

        if (pubIds == null || pubIds.isEmpty())
            throw new DataRetrievalFailureException("No publications linked to identifier [" + identifierId + "]");

        return pubIds;
    }


    /**
     * Only the first vararg counts and absence means false; a null first element would fail on
     * unboxing. With null datasources and no flag, this runs the plain sorted query over all
     * datasources and all publication types.
     */
    public List<Long> findSortedPublicationIdsByIdentifier(final Long masterId, List<PublicationType> publicationTypes, List<String> datasources, Boolean... excludeLinkWithOtherDatasources) {

        boolean excluded = excludeLinkWithOtherDatasources.length > 0 ? excludeLinkWithOtherDatasources[0] : false;
        if (publicationTypes == null || publicationTypes.isEmpty()) publicationTypes = Arrays.asList(PublicationType.values());
        List<CvDatasource> dbCvDatasources = getCvDatasourcesFromDb(datasources);

        SQLQuery query = buildQueryForSortedPubliIds(masterId, publicationTypes, dbCvDatasources, excluded);
        List<Long> pubIds = query.list();

        if (pubIds == null || pubIds.isEmpty())
            throw new DataRetrievalFailureException("No publications linked to identifier [" + masterId + "]");

        // Duplicates are dropped while keeping first positions, so [5, 3, 5, 7] becomes [5, 3, 7]
        // and the query's sort order survives.
        return removeDuplicate(pubIds);
    }

    /**
     * Takes the SQL text of the named query and reruns it as a native query so scalar types can be
     * declared on the result columns.
     */
    private SQLQuery buildQueryForSortedPubliIds(Long masterId, List<PublicationType> publicationTypes, List<CvDatasource> datasources, boolean excluded) {

        Integer[] pubTypeIds = extractTypeIds(publicationTypes);
        List<Long> datasourceIds = extractBeanIds(datasources);

        Session session = sessionFactory.getCurrentSession();
        String queryName = excluded ? SELECT_SORTED_PUBLICATIONS_BY_IDENTIFIER_EXCLUDED : SELECT_SORTED_PUBLICATIONS_BY_IDENTIFIER;
        SQLQuery query = session.createSQLQuery(session.getNamedQuery(queryName).getQueryString());
        query.setParameter("identifierId", masterId);
        query.setParameterList("publicationTypes", pubTypeIds);
        query.setParameterList("datasourceIds", datasourceIds);

        // The excluded ids are the complement of the included datasources within findAll.
        if (excluded) {
            List<Long> excludedDatasourceIds = getExcludedDatasourceIds(datasources);
            query.setParameterList("excludedDatasources", excludedDatasourceIds);
        }

        // Declaring id as a LONG scalar makes list() yield Long values, which the callers and
        // removeDuplicate rely on.
        query.addScalar("id", Hibernate.LONG);

        return query;
    }


    /**
     * Linear contains per element keeps insertion order at quadratic cost in the list size.
     */
    private List<Long> removeDuplicate(List<Long> ids) {
        List<Long> distinctIds = new ArrayList<Long>();
        for (Long id : ids)
            if (!distinctIds.contains(id)) distinctIds.add(id);

        return distinctIds;
    }

    /**
     * Looks only for SOURCE associations. Zero rows print to stderr and return null, one row
     * returns its id, and more than one throws NonUniqueResultException carrying the row count.
     */
    public Long findPublicationIdByXref(String accession, String dbName) {

        Session session = sessionFactory.getCurrentSession();
        SQLQuery query = session.createSQLQuery(session.getNamedQuery(SELECT_PUBLICATION_ID_BY_XREF).getQueryString());
        query.setParameter("accession", accession);
        query.setParameter("dbname", dbName);
        query.setParameter("typeId", ResourceAssocType.SOURCE.getIntegerValue());
        query.addScalar("id", Hibernate.LONG);
        List<Long> pubIds = query.list();

        if (pubIds == null || pubIds.size() == 0) {
            System.err.println("No publications linked to xref [" + dbName + ":" + accession + "]");
            return null;
        }
        if (pubIds.size() > 1) {
            System.err.println("Too many publications linked to xref [" + dbName + ":" + accession + "]");
            throw new NonUniqueResultException(pubIds.size());
        }

        return pubIds.get(0);
    }

    /**
     * Same query bound to the DOCUMENT association type; zero rows return null without any
     * message.
     */
    public Long findDocumentIdByXref(String accession, String dbName) {

        Session session = sessionFactory.getCurrentSession();
        SQLQuery query = session.createSQLQuery(session.getNamedQuery(SELECT_PUBLICATION_ID_BY_XREF).getQueryString());
        query.setParameter("accession", accession);
        query.setParameter("dbname", dbName);
        query.setParameter("typeId", ResourceAssocType.DOCUMENT.getIntegerValue());
        query.addScalar("id", Hibernate.LONG);
        List<Long> pubIds = query.list();

        if (pubIds == null || pubIds.size() == 0) {
            return null;
        }
        if (pubIds.size() > 1) {
            System.err.println("Too many documents linked to xref [" + dbName + ":" + accession + "]");
            throw new NonUniqueResultException(pubIds.size());
        }

        return pubIds.get(0);
    }

    /**
     * Notice: the keys returned by the SQL query have to match the annotation category names defined in the
     * database and in the enum AnnotationCategory
     */
    public Map<Long, List<AnnotationCategory>> findAllEvidencesForMaster(final Long masterId) {
        // Each result row pairs a publication id with the cv_name of an annotation category
        // linking it to the master.
        Session session = sessionFactory.getCurrentSession();

        SQLQuery query = session.createSQLQuery(session.getNamedQuery(SELECT_PUBLI_AND_ANNOT_TYPE_IDS_BY_MASTER).getQueryString());
        query.setParameter("masterId", masterId);
        query.addScalar("id", Hibernate.LONG);
        query.addScalar("cv_name", Hibernate.STRING);
        List<Object[]> results = query.list();

        if (results == null || results.isEmpty())
            throw new DataRetrievalFailureException("no publications linked to master via annotations [" + masterId + "]");

        // An empty result has already thrown above, so the map returned always has at least one
        // key.
        return transform(results);
    }

    /**
     * Mirror of the master lookup: each row pairs a master id with a category name, grouped the
     * same way.
     */
    public Map<Long, List<AnnotationCategory>> findAllEvidencesForPublication(final Long publicationId) {
        Session session = sessionFactory.getCurrentSession();
        SQLQuery query = session.createSQLQuery(session.getNamedQuery(SELECT_MASTER_AND_ANNOT_TYPE_IDS_BY_PUBLICATION).getQueryString());
        query.setParameter("publicationId", publicationId);
        query.addScalar("id", Hibernate.LONG);
        query.addScalar("cv_name", Hibernate.STRING);
        List<Object[]> results = query.list();
        if (results == null || results.isEmpty()) throw new DataRetrievalFailureException("no evidence found for [" + publicationId + "]");
        return transform(results);
    }

    /**
     * A blank datasource name on either side means all datasources. No rows returns null instead
     * of throwing. The LinkedHashMap keeps SQL row order, and if one publication id appears twice,
     * its position stays at the first row while the value becomes the later assoc id.
     */
    public LinkedHashMap<Long, Long> findPublicationAssocIdsByIdentifierAndDatasources(final Long identifierId, final String datasourceName, final String assocDatasourceName) {
        List<Long> datasourceIds = getDatasourceIdsFromDb(datasourceName);
        List<Long> assocDatasourceIds = getDatasourceIdsFromDb(assocDatasourceName);
        Session session = sessionFactory.getCurrentSession();
        SQLQuery query = session.createSQLQuery(session.getNamedQuery(SELECT_PUBLICATION_IDS_BY_IDENTIFIER_AND_DATASOURCES).getQueryString());
        query.setParameter("identifierId", identifierId);
        query.setParameterList("datasourceIds", datasourceIds);
        query.setParameterList("assocDatasourceIds", assocDatasourceIds);
        query.addScalar("id", Hibernate.LONG);
        query.addScalar("assoc_id", Hibernate.LONG);

        List<Object[]> results = query.list();
        if (results == null || results.isEmpty()) {
            return null;
        } else {
            LinkedHashMap<Long, Long> publi2assoc = new LinkedHashMap<Long, Long>();
            for (Object[] result : results) {
                Long resourceId = (Long) result[0];
                Long assocId = (Long) result[1];
                publi2assoc.put(resourceId, assocId);
            }

            return publi2assoc;
        }
    }

    /**
     * A non-blank name resolves to exactly one bean; otherwise every datasource is used.
     */
    private List<Long> getDatasourceIdsFromDb(String datasourceName) {

        List<CvDatasource> dbDatasources = new ArrayList<CvDatasource>();
        if (StringUtils.isNotBlank(datasourceName))
            dbDatasources.add(getCvDatasourceFromDb(datasourceName));
        else
            dbDatasources = getCvDatasourcesFromDb(null);

        return extractBeanIds(dbDatasources);
    }

    /**
     * Transform the SQL result to a map with the id of the first column and its associated annotation categories.
     */
    private Map<Long, List<AnnotationCategory>> transform(List<Object[]> results) {
        Map<Long, List<AnnotationCategory>> publi2annotType = new HashMap<Long, List<AnnotationCategory>>();
        for (Object[] result : results) {
            Long publicationId = (Long) result[0];
            AnnotationCategory category = AnnotationCategory.getTypeByLabel((String) result[1]);

            if (!publi2annotType.containsKey(publicationId)) {
                publi2annotType.put(publicationId, new ArrayList<AnnotationCategory>());
            }
            publi2annotType.get(publicationId).add(category);
        }

        return publi2annotType;
    }

    /**
     * Produces integer values in the same order as the input list, ready for setParameterList.
     */
    private <E extends IntegerEnum<?>> Integer[] extractTypeIds(List<E> types) {
        Integer[] typeIds = new Integer[types.size()];
        for (int i = 0; i < types.size(); i++)
            typeIds[i] = types.get(i).getIntegerValue();

        return typeIds;
    }

    /**
     * Collects getId() of each bean in list order; an empty input gives an empty list.
     */
    private <E extends BaseBean> List<Long> extractBeanIds(List<E> beans) {
        List<Long> ids = new ArrayList<Long>();
        for (E bean : beans)
            ids.add(bean.getId());

        return ids;
    }

    /**
     * A null or empty name list means every datasource. Otherwise each name is resolved one by
     * one, so a blank entry throws.
     */
    private List<CvDatasource> getCvDatasourcesFromDb(List<String> datasourceNames) {
        List<CvDatasource> dbDatasources = new ArrayList<CvDatasource>();
        if (datasourceNames != null && !datasourceNames.isEmpty()) {
            for (String datasourceName : datasourceNames) {
                dbDatasources.add(getCvDatasourceFromDb(datasourceName));
            }
        } else {
            dbDatasources = datasourceDAO.findAll();
        }
        return dbDatasources;
    }

    /**
     * Blank or null names throw. For any other name, findByName's result is returned as is.
     */
    private CvDatasource getCvDatasourceFromDb(String datasourceName) {
        if (StringUtils.isNotBlank(datasourceName)) return datasourceDAO.findByName(datasourceName);

        throw new DataRetrievalFailureException("No cvDatasource could be found (cvName not defined) for: " + datasourceName);
    }

    /**
     * Membership uses CvDatasource.equals, so the complement is only as exact as that equality.
     */
    private List<Long> getExcludedDatasourceIds(List<CvDatasource> includedDatasources) {
        List<CvDatasource> allDatasources = datasourceDAO.findAll();

        List<Long> excludedIds = new ArrayList<Long>();
        for (CvDatasource ds : allDatasources)
            if (!includedDatasources.contains(ds)) excludedIds.add(ds.getId());

        return excludedIds;
    }

    public List<Publication> findPublicationsByDbXref(List<String> accessions, String databaseName) {
        // Manual flush mode keeps Hibernate from flushing pending session changes before this
        // read-only criteria query runs. AUTO is set again on every path, including when the
        // lookup throws.
        sessionFactory.getCurrentSession().setFlushMode(FlushMode.MANUAL);
        try {
        // Accessions are matched with an IN list, exact case, while the database name is compared
        // case-insensitively. No distinct-root transformer is set, so a publication matched
        // through several accessions can appear more than once.
        Criteria criteria = sessionFactory.getCurrentSession().createCriteria(getPersistentClass());
        Criterion accCriterion = Restrictions.in("accession", accessions);
        Criterion ilikeDbNameCriterion = Restrictions.sqlRestriction("lower({alias}.cv_name) = lower(?)", databaseName, Hibernate.STRING);
        criteria.createCriteria("dbXrefs").add(accCriterion).createCriteria("cvDatabase").add(ilikeDbNameCriterion);

        List<Publication> publications = (List<Publication>) criteria.list();
        if (publications == null || publications.isEmpty())  {
            throw new DataRetrievalFailureException("No publication found for accession [" + accessions + "] in " + databaseName);
        }
        return publications;
        } finally {
        // Runs on normal return and on the exception path, so the session always leaves with AUTO
        // flush mode.
        sessionFactory.getCurrentSession().setFlushMode(FlushMode.AUTO);
        }
    }
}
