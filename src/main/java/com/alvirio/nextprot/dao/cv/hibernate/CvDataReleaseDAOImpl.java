/*
 * Looks up a CvDataRelease by name, ignoring case, through a Hibernate criteria query on the
 * current session, and supplies the entity class used for that query and its error.
 */
package com.alvirio.nextprot.dao.cv.hibernate;

import com.alvirio.nextprot.dao.AbstractDAO;
import com.alvirio.nextprot.dao.cv.CvDataReleaseDAO;
import com.alvirio.nextprot.datamodel.cv.CvDataRelease;

import org.hibernate.Criteria;
import org.hibernate.Hibernate;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;
import org.springframework.dao.support.DataAccessUtils;
import org.springframework.orm.ObjectRetrievalFailureException;
import org.springframework.stereotype.Repository;

@Repository
public class CvDataReleaseDAOImpl extends AbstractDAO<CvDataRelease, Long> implements CvDataReleaseDAO {

    @SuppressWarnings("unchecked")
    @Override
    public CvDataRelease findByName(String name) {
        Criteria criteria = sessionFactory.getCurrentSession().createCriteria(getPersistentClass());
        // Hibernate replaces {alias} with the root table alias, and lowering both sides makes
        // Release and RELEASE match.
        Criterion ilikeNameCriterion = Restrictions
                .sqlRestriction(
                        "lower({alias}.cv_name) = lower(?)",
                        name,
                        Hibernate.STRING);
        criteria.add(ilikeNameCriterion);

        // Spring's uniqueResult gives null for no row and throws
        // IncorrectResultSizeDataAccessException for several rows; null becomes
        // ObjectRetrievalFailureException naming the input.
        CvDataRelease cv = (CvDataRelease) DataAccessUtils.uniqueResult(criteria.list());

        if (cv == null) {
            throw new ObjectRetrievalFailureException(getPersistentClass(), name);
        }
        return cv;

    }

    @Override
    public Class<CvDataRelease> getPersistentClass() {
        return CvDataRelease.class;
    }

}
