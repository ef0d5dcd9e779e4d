/*
 * Finds one CvJournal by title, ISO abbreviation, MED abbreviation, ISSN or ESSN with Hibernate
 * criteria on the current session. Text fields use case-insensitive ilike matching, while ISSN and
 * ESSN are compared exactly after upper-casing the input. Each lookup passes its result list
 * through Spring's uniqueResult, so no match ends in ObjectRetrievalFailureException and several
 * matches end in IncorrectResultSizeDataAccessException.
 */
package com.alvirio.nextprot.dao.cv.hibernate;

import com.alvirio.nextprot.dao.AbstractDAO;
import com.alvirio.nextprot.dao.cv.CvJournalDAO;
import com.alvirio.nextprot.datamodel.cv.CvJournal;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.dao.support.DataAccessUtils;
import org.springframework.orm.ObjectRetrievalFailureException;
import org.springframework.stereotype.Repository;

@Repository
public class CvJournalDAOImpl extends AbstractDAO<CvJournal, Long> implements CvJournalDAO {

    @SuppressWarnings("unchecked")
    @Override
    public CvJournal findByName(String name) {
        Criteria criteria = sessionFactory.getCurrentSession().createCriteria(getPersistentClass());
        // ilike treats the argument as a pattern, so % and _ in it act as wildcards and can match
        // several journals; without them it is a case-insensitive equality.
        criteria.add(Restrictions.ilike("journalName", name));
        CvJournal cv = (CvJournal) DataAccessUtils.uniqueResult(criteria.list());


        if (cv == null) {
            throw new ObjectRetrievalFailureException(getPersistentClass(), name);
        }
        return cv;
    }

    @SuppressWarnings("unchecked")
    @Override
    public CvJournal findByIsoAbbrev(String name) {
        Criteria criteria = sessionFactory.getCurrentSession().createCriteria(getPersistentClass());
        // Same case-insensitive pattern match as findByName, applied to the isoAbbrev property.
        criteria.add(Restrictions.ilike("isoAbbrev", name));
        CvJournal cv = (CvJournal) DataAccessUtils.uniqueResult(criteria.list());

        if (cv == null) {
            throw new ObjectRetrievalFailureException(getPersistentClass(), name);
        }
        return cv;
    }

    @SuppressWarnings("unchecked")
    @Override
    public CvJournal findByMedAbbrev(String name) {
        Criteria criteria = sessionFactory.getCurrentSession().createCriteria(getPersistentClass());
        criteria.add(Restrictions.ilike("medAbbrev", name));
        CvJournal cv = (CvJournal) DataAccessUtils.uniqueResult(criteria.list());

        if (cv == null) {
            throw new ObjectRetrievalFailureException(getPersistentClass(), name);
        }
        return cv;
    }


    @SuppressWarnings("unchecked")
    @Override
    public CvJournal findByESSN(String essn) {
        Criteria criteria = sessionFactory.getCurrentSession().createCriteria(getPersistentClass());
        // Only the input is upper-cased, so 1234-567x is searched as 1234-567X, and stored values
        // match only when they are already upper case; a null argument throws NullPointerException
        // before any query runs.
        criteria.add(Restrictions.eq("essn", essn.toUpperCase()));
        CvJournal cv = (CvJournal) DataAccessUtils.uniqueResult(criteria.list());

        if (cv == null) {
            throw new ObjectRetrievalFailureException(getPersistentClass(), essn);
        }
        return cv;
    }

    @SuppressWarnings("unchecked")
    @Override
    public CvJournal findByISSN(String issn) {
        Criteria criteria = sessionFactory.getCurrentSession().createCriteria(getPersistentClass());
        // Same rule as findByESSN: an exact match on the upper-cased input, and a null input fails
        // with NullPointerException.
        criteria.add(Restrictions.eq("issn", issn.toUpperCase()));
        CvJournal cv = (CvJournal) DataAccessUtils.uniqueResult(criteria.list());

        if (cv == null) {
            throw new ObjectRetrievalFailureException(getPersistentClass(), issn);
        }
        return cv;
    }

    @Override
    public Class<CvJournal> getPersistentClass() {
        return CvJournal.class;
    }

}
