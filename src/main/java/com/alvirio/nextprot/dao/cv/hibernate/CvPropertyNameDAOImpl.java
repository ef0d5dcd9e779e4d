/*
 * Finds one CvPropertyName by exact cvName through Hibernate criteria on the current session,
 * throwing ObjectRetrievalFailureException when none matches.
 */
package com.alvirio.nextprot.dao.cv.hibernate;

import com.alvirio.nextprot.dao.AbstractDAO;
import com.alvirio.nextprot.dao.cv.CvPropertyNameDAO;
import com.alvirio.nextprot.datamodel.cv.CvPropertyName;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.dao.support.DataAccessUtils;
import org.springframework.orm.ObjectRetrievalFailureException;
import org.springframework.stereotype.Repository;

@Repository
public class CvPropertyNameDAOImpl extends AbstractDAO<CvPropertyName, Long> implements CvPropertyNameDAO {

    @SuppressWarnings("unchecked")
    @Override
    public CvPropertyName findByName(String name) {
        Criteria criteria = sessionFactory.getCurrentSession().createCriteria(getPersistentClass());
        // Unlike the lower()-based name lookups, eq is case-sensitive, so Tissue and tissue are
        // different names; several matches make Spring's uniqueResult throw
        // IncorrectResultSizeDataAccessException.
        criteria.add(Restrictions.eq("cvName", name));
        CvPropertyName cv = (CvPropertyName) DataAccessUtils.uniqueResult(criteria.list());

        if (cv == null) {
            throw new ObjectRetrievalFailureException(getPersistentClass(), name);
        }
        return cv;
    }

    @Override
    public Class<CvPropertyName> getPersistentClass() {
        return CvPropertyName.class;
    }

}
