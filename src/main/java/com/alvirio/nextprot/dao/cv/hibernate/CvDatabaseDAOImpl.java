/*
 * Looks up a CvDatabase by name, ignoring case, using a raw SQL restriction on the cv_name column
 * in the current Hibernate session. A missing name and a name matched by several rows both end in
 * exceptions, and the several-rows case is logged first.
 */
package com.alvirio.nextprot.dao.cv.hibernate;

import com.alvirio.nextprot.dao.AbstractDAO;
import com.alvirio.nextprot.dao.cv.CvDatabaseDAO;
import com.alvirio.nextprot.datamodel.cv.CvDatabase;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Criteria;
import org.hibernate.Hibernate;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;
import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.dao.support.DataAccessUtils;
import org.springframework.orm.ObjectRetrievalFailureException;
import org.springframework.stereotype.Repository;

@Repository
public class CvDatabaseDAOImpl extends AbstractDAO<CvDatabase, Long> implements CvDatabaseDAO {

    protected static final Log LOGGER = LogFactory.getLog(CvDatabaseDAOImpl.class);

    @SuppressWarnings("unchecked")
    @Override
    public CvDatabase findByName(String name) {
        Criteria criteria = sessionFactory.getCurrentSession().createCriteria(getPersistentClass());
        Criterion ilikeDbNameCriterion = Restrictions
                .sqlRestriction(
                        "lower({alias}.cv_name) = lower(?)",
                        name,
                        Hibernate.STRING);
        criteria.add(ilikeDbNameCriterion);
        // Only the several-rows case is caught here: it is logged with the searched name and
        // rethrown unchanged, while the not-found exception passes through unlogged.
        try {
            // uniqueResult yields null for zero rows, which is then turned into
            // ObjectRetrievalFailureException.
            CvDatabase cv = (CvDatabase) DataAccessUtils.uniqueResult(criteria.list());
            if (cv == null) {
                throw new ObjectRetrievalFailureException(getPersistentClass(), name);
            }
            return cv;
        } catch (IncorrectResultSizeDataAccessException e) {
            LOGGER.error(e.getMessage() + ": db name " + name);
            throw e;
        }
    }

    @Override
    public Class<CvDatabase> getPersistentClass() {
        return CvDatabase.class;
    }

}
