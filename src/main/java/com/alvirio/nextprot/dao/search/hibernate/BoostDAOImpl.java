/*
 * Reads boost counts for one bean from the database. It runs the SQL text of the named query
 * registered as the bean class's name plus ".selectBoost", with the id parameter bound. The result
 * must be exactly one row, whose columns are returned keyed by countNames. Needs a Hibernate
 * session bound to the current context.
 */
package com.alvirio.nextprot.dao.search.hibernate;

import com.alvirio.nextprot.dao.search.BoostDAO;
import com.alvirio.nextprot.datamodel.BaseBean;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Hibernate;
import org.hibernate.NonUniqueObjectException;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataRetrievalFailureException;
import org.springframework.stereotype.Repository;

@Repository
public class BoostDAOImpl implements BoostDAO {

	protected SessionFactory sessionFactory;

	@Autowired
	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends BaseBean> Map<String, Integer> getBoostCounts(Class<T> clazz, Long id, String[] countNames) {
		Session session = sessionFactory.getCurrentSession();
		String boostQueryName = clazz.getName() + ".selectBoost";
		// Only the SQL text of the named query is reused; wrapping it in a new SQLQuery lets the
		// scalar columns below be declared on each call.
		SQLQuery query = session.createSQLQuery(session.getNamedQuery(boostQueryName).getQueryString());
		query.setParameter("id", id);
		// Each name must match a column alias in that SQL, and each such column is read as an
		// Integer.
		for (int i = 0; i < countNames.length; i++) {
			query.addScalar(countNames[i], Hibernate.INTEGER);
		}
		List<?> countRow = query.list();
		if (countRow == null || countRow.isEmpty()) {
			throw new DataRetrievalFailureException("No Count values found for [" + clazz.getSimpleName() + "] with [" + id + "]");
		} else if (countRow.size() > 1) {
			throw new NonUniqueObjectException("Non unique boost count.", id, clazz.getSimpleName());
		} else {
			Map<String, Integer> countParams = new LinkedHashMap<String, Integer>();
			Object row = countRow.get(0);
			// With a single declared scalar Hibernate returns the bare value rather than an array,
			// so the value is wrapped to index both cases the same way.
			Object[] values = row instanceof Object[] ? (Object[]) row : new Object[] { row };
			for (int i = 0; i < countNames.length; i++) {
				// The LinkedHashMap keeps the keys in countNames order; a NULL column value is
				// stored as null.
				countParams.put(countNames[i], (Integer) values[i]);
			}
			return countParams;
		}

	}
}
