/*
 * Reads CvDatasource rows through Hibernate criteria on the current session, returning either
 * every row or the one row whose cv_name equals the given name, ignoring case.
 */
package com.alvirio.nextprot.dao.cv.hibernate;

import com.alvirio.nextprot.dao.AbstractDAO;
import com.alvirio.nextprot.dao.cv.CvDatasourceDAO;
import com.alvirio.nextprot.datamodel.cv.CvDatasource;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Hibernate;
import org.hibernate.criterion.Restrictions;
import org.springframework.orm.ObjectRetrievalFailureException;
import org.springframework.stereotype.Repository;

@Repository
public class CvDatasourceDAOImpl extends AbstractDAO<CvDatasource, Long> implements CvDatasourceDAO {

    @Override
    public Class<CvDatasource> getPersistentClass() {
        return CvDatasource.class;
    }

    /**
     * No restriction or ordering is added, so all stored data sources come back in whatever order
     * the database returns.
     */
    @Override
    public List<CvDatasource> findAll() {
        Criteria criteria = sessionFactory.getCurrentSession().createCriteria(getPersistentClass());
        //noinspection unchecked
        return criteria.list();
    }

    @Override
    public CvDatasource findByName(String datasourceName) {
        Criteria criteria = sessionFactory.getCurrentSession().createCriteria(getPersistentClass());
        criteria.add(Restrictions.sqlRestriction(
                "lower({alias}.cv_name) = lower(?)",
                datasourceName,
                Hibernate.STRING));
        // Unlike the other lookups, this uses Hibernate's own uniqueResult, so several matches
        // raise Hibernate's NonUniqueResultException rather than a Spring exception; no match
        // yields null, which becomes ObjectRetrievalFailureException.
        CvDatasource ds = (CvDatasource) criteria.uniqueResult();
        if (ds == null) {
            throw new ObjectRetrievalFailureException
                    (getPersistentClass(), datasourceName);
        }
        return ds;
    }
}
