/*
 * Reads and bulk-deletes term paths for controlled-vocabulary terms. findAncestors returns the
 * paths whose subject is the given term, and removeAllPaths deletes the paths of one category with
 * a native SQL statement, returning the number of rows removed.
 */
package com.alvirio.nextprot.dao.cv.hibernate;

import com.alvirio.nextprot.dao.AbstractDAO;
import com.alvirio.nextprot.dao.cv.CvTermPathDAO;
import com.alvirio.nextprot.datamodel.cv.CvTerm;
import com.alvirio.nextprot.datamodel.cv.CvTermPath;
import com.alvirio.nextprot.datamodel.type.cv.CvTermCategory;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

@Repository
public class CvTermPathDAOImpl extends AbstractDAO<CvTermPath, Long> implements CvTermPathDAO {

	@Override
	public Class<CvTermPath> getPersistentClass() {
		return CvTermPath.class;
	}

	@SuppressWarnings("unchecked")
	public List<CvTermPath> findAncestors(CvTerm cvterm) {
		Criteria criteria = sessionFactory.getCurrentSession().createCriteria(getPersistentClass());
		// Equality on the subject association compares the term's identifier.
		criteria.add(Restrictions.eq("subject", cvterm));
		return criteria.list();
	}

	@Override
	public int removeAllPaths(CvTermCategory category) {
		
		Session session = sessionFactory.getCurrentSession();
		
		final String queryName = CvTermPath.class.getName() + ".removeAllPaths";
		// The named query is fetched only for its text, which runs as native SQL so executeUpdate
		// can return the deleted row count.
		SQLQuery sqlQuery = session.createSQLQuery(session.getNamedQuery(queryName).getQueryString());
		sqlQuery.setInteger("categoryId", category.getIntegerValue());
        int removed = sqlQuery.executeUpdate();
		
		return removed;
	}
	
}
