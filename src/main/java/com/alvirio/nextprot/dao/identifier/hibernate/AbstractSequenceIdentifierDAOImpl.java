/*
 * Hibernate implementations of the shared identifier lookups, run against whatever entity class
 * the subclass returns from getPersistentClass. Most lookups join the identifierSynonyms
 * association and filter on synonym name, main flag and synonym type. The accession-list lookup
 * instead runs a named SQL query for ids, then loads the entities by id. Every method uses the
 * session bound to the current thread, so a Hibernate session or transaction must already be open.
 * Most misses raise a Spring retrieval exception rather than returning null or an empty list.
 */
package com.alvirio.nextprot.dao.identifier.hibernate;

import com.alvirio.nextprot.dao.AbstractDAO;
import com.alvirio.nextprot.datamodel.identifier.SequenceIdentifier;
import com.alvirio.nextprot.datamodel.type.cv.Status;
import com.alvirio.nextprot.datamodel.type.cv.SynonymType;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Hibernate;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.springframework.dao.DataRetrievalFailureException;
import org.springframework.orm.ObjectRetrievalFailureException;

public abstract class AbstractSequenceIdentifierDAOImpl<T extends SequenceIdentifier> extends AbstractDAO<T, Long> {

    /**
     * Key of the named query whose SQL text findAllIdentifiersByAccession re-runs as a native
     * query with an "ac" parameter and an "id" column.
     */
    private final String SELECT_IDENTIFIER_IDS_BY_ACCESSIONS = "selectIdentifierIdsByAccession";

    public T findByMainAccession(String accession)  {
        // Matching is done in upper case, so "p12345" finds a stored "P12345"; the dbXref fallback
        // also uses the upper-cased value. A null accession throws NullPointerException here.
        accession = accession.toUpperCase();
        Criteria criteria = sessionFactory.getCurrentSession().createCriteria(getPersistentClass());
        // The association criteria is an inner join, so the restrictions below apply to synonym
        // rows and identifiers without synonyms never match.
        Criteria synC = criteria.createCriteria("identifierSynonyms");
        synC.add(Restrictions.eq("synonymName", accession))
                .add(Restrictions.eq("isMain", true))
                .add(Restrictions.eq("synonymType", SynonymType.ACCESSION_CODE));
        // If the join matches several distinct identifiers, uniqueResult throws instead of picking
        // one.
        T identifier = (T) criteria.uniqueResult();
        if (identifier == null) {
            // fall back to the accession of the db xref
            criteria = sessionFactory.getCurrentSession().createCriteria(getPersistentClass());
            criteria.createCriteria("dbXref").add(Restrictions.eq("accession", accession));
            identifier = (T) criteria.uniqueResult();
        }
        // A result is returned only when the synonym path or the dbXref path matches; otherwise
        // the method throws, so callers never get null.
        if (identifier == null) throw new ObjectRetrievalFailureException(getPersistentClass(), accession);
        return identifier;
    }

    /**
     * Unlike the accession lookup, the name is matched exactly as given, the synonym type is NAME,
     * and there is no dbXref fallback.
     */
    public T findByMainName(String name) {
        Criteria criteria = sessionFactory.getCurrentSession().createCriteria(getPersistentClass());
        Criteria synC = criteria.createCriteria("identifierSynonyms");
        synC.add(Restrictions.eq("synonymName", name))
                .add(Restrictions.eq("isMain", true))
                .add(Restrictions.eq("synonymType", SynonymType.NAME));
        T identifier = (T) criteria.uniqueResult();
        if (identifier == null) throw new ObjectRetrievalFailureException(getPersistentClass(), name);
        return identifier;
    }

    public List<T> findListByMainName(String name) {
        Criteria criteria = sessionFactory.getCurrentSession().createCriteria(getPersistentClass());
        Criteria synC = criteria.createCriteria("identifierSynonyms");
        synC.add(Restrictions.eq("synonymName", name))
                .add(Restrictions.eq("isMain", true))
                .add(Restrictions.eq("synonymType", SynonymType.NAME));

        // Uses the same filter as findByMainName but keeps every match, so several identifiers
        // sharing a main name are all returned.
        List<T> identifiers = (List<T>) criteria.list();

        // Only a null list raises the exception; when nothing matches, an empty list is returned.
        if (identifiers == null) throw new ObjectRetrievalFailureException(getPersistentClass(), name);
        return identifiers;
    }

    /**
     * Works in two steps: the native query turns the accession into identifier ids, then a
     * criteria query loads the entities with those ids.
     */
    public List<T> findAllIdentifiersByAccession(String accession) {
        Session session = sessionFactory.getCurrentSession();
        // The named query's text is wrapped as a native SQLQuery so addScalar can type its "id"
        // column as Long.
        SQLQuery query = session.createSQLQuery(session.getNamedQuery(SELECT_IDENTIFIER_IDS_BY_ACCESSIONS).getQueryString());
        query.setParameter("ac", accession, Hibernate.STRING);
        query.addScalar("id", Hibernate.LONG);
        List<Long> identifierIds = (List<Long>) query.list();
        // No ids means the accession matched nothing, so the method throws before running the IN
        // query.
        if (identifierIds == null || identifierIds.isEmpty())
            throw new ObjectRetrievalFailureException(getPersistentClass(), accession);
        Criteria criteria = session.createCriteria(getPersistentClass());
        criteria.add(Restrictions.in("id", identifierIds));
        // No ordering is applied, so the entity order need not follow the id order from the first
        // query.
        List<T> identifiers = criteria.list();
        return identifiers;
    }

    /**
     * Exact match on the uniqueName column, with no case folding; a miss throws.
     */
    public T findByUniqueName(String name) {
        Criteria criteria = sessionFactory.getCurrentSession().createCriteria(getPersistentClass());
        criteria.add(Restrictions.eq("uniqueName", name));
        T identifier = (T) criteria.uniqueResult();
        if (identifier == null) throw new ObjectRetrievalFailureException(getPersistentClass(), name);
        return identifier;
    }

    public List<String> findAllUniqueNames() {
        Criteria c = getCurrentSession().createCriteria(getPersistentClass());
        // Only identifiers with status VALID or FAILED are listed; any other status is left out.
        c.add(Restrictions.in("status", new Status[]{Status.VALID, Status.FAILED}));
        // The projection makes list() return the uniqueName strings rather than entities.
        c.setProjection(Projections.property("uniqueName"));
        List<String> uniqueNames = c.list();
        // An empty result is treated as an error here, not returned as an empty list.
        if (uniqueNames == null || uniqueNames.isEmpty())
            throw new DataRetrievalFailureException("No sequence identifiers found in db");
        return uniqueNames;
    }

    public List<String> findAllMainAccessions() {
        Criteria c = getCurrentSession().createCriteria(getPersistentClass());
        // The alias join yields one string per main accession-code synonym row. An identifier with
        // two such synonyms contributes two entries.
        c.createAlias("identifierSynonyms", "synonym")
                .add(Restrictions.eq("synonym.isMain", true))
                .add(Restrictions.eq("synonym.synonymType", SynonymType.ACCESSION_CODE))
                .setProjection(Projections.property("synonym.synonymName"));
        List<String> uniqueNames = c.list();
        if (uniqueNames == null || uniqueNames.isEmpty())
            throw new DataRetrievalFailureException("No sequence identifiers found in db");
        return uniqueNames;
    }
}
