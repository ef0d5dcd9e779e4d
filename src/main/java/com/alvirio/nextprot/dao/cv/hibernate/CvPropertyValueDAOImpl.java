/*
 * Finds one CvPropertyValue by its value text within a given CvPropertyName, using Hibernate
 * criteria on the current session.
 */
package com.alvirio.nextprot.dao.cv.hibernate;

import com.alvirio.nextprot.dao.AbstractDAO;
import com.alvirio.nextprot.dao.cv.CvPropertyValueDAO;
import com.alvirio.nextprot.datamodel.cv.CvPropertyName;
import com.alvirio.nextprot.datamodel.cv.CvPropertyValue;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.dao.support.DataAccessUtils;
import org.springframework.orm.ObjectRetrievalFailureException;
import org.springframework.stereotype.Repository;

@Repository
public class CvPropertyValueDAOImpl extends AbstractDAO<CvPropertyValue, Long> implements CvPropertyValueDAO {

    @SuppressWarnings("unchecked")
    @Override
    public CvPropertyValue findByValueAndProperty(String value, CvPropertyName cvPropertyName) {
        Criteria criteria = sessionFactory.getCurrentSession().createCriteria(getPersistentClass());
        // The value is matched case-insensitively with ilike, so % and _ act as wildcards, while
        // the property must be the same entity; the two restrictions are combined with AND.
        criteria.add(Restrictions.ilike("cvValue", value));
        criteria.add(Restrictions.eq("cvPropertyName", cvPropertyName));
        CvPropertyValue cv = (CvPropertyValue) DataAccessUtils.uniqueResult(criteria.list());

        if (cv == null) {
            // The not-found message names both the value and the property's cvName; a null
            // property would instead throw NullPointerException here.
            throw new ObjectRetrievalFailureException(getPersistentClass(), value + " for property name " + cvPropertyName.getCvName());
        }
        return cv;
    }

    @Override
    public Class<CvPropertyValue> getPersistentClass() {
        return CvPropertyValue.class;
    }

}
