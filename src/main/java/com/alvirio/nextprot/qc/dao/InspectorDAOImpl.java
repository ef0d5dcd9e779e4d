/*
 * Runs quality control queries as native SQL through the Hibernate session of the current context.
 * Both methods look up the named query registered under the query's label and rebuild it as an
 * SQLQuery. count returns how many rows come back, while listErrors declares typed scalar columns
 * and turns each row into a QCError.
 */
package com.alvirio.nextprot.qc.dao;

import com.alvirio.nextprot.qc.query.QCError;
import com.alvirio.nextprot.qc.query.QualityControlQuery;
import com.alvirio.nextprot.qc.query.QueryField;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Main DAO class to execute queries.
 *
 */

@Repository
public class InspectorDAOImpl implements InspectorDAO {

	protected SessionFactory sessionFactory;
	
	protected Log logger = LogFactory.getLog(getClass());
	
	@Autowired
	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}
	
	/* (non-Javadoc)
	 * @see com.alvirio.nextprot.qc.dao.InspectorDAO#count(com.alvirio.nextprot.qc.query.QualityControlQuery)
	 */
	@Override
	public Integer count(QualityControlQuery query) {
		Session session = sessionFactory.getCurrentSession();
		
		// Build the SQL query from the named query
		SQLQuery sqlQuery = session.createSQLQuery(session.getNamedQuery(query.getLabel()).getQueryString());
		
		// The whole result is loaded and its size taken, so a query returning three rows gives 3.
		Integer count = sqlQuery.list().size();
		return count;
	}

	/* (non-Javadoc)
	 * @see com.alvirio.nextprot.qc.dao.InspectorDAO#listErrors(com.alvirio.nextprot.qc.query.QualityControlQuery)
	 */
	@Override
	public List<QCError> listErrors(QualityControlQuery query) {
		Session session = sessionFactory.getCurrentSession();
		
		// Build the SQL query from the named query
		SQLQuery sqlQuery = session.createSQLQuery(session.getNamedQuery(query.getLabel()).getQueryString());
		
		// Apply type transformations to the query fields
		for (QueryField field : query.getQueryTransformers()) {
			// Declaring scalars makes each row an Object[] ordered like the transformers, with
			// values converted to each field's Hibernate type; QCError relies on that order.
			sqlQuery.addScalar(field.getAlias(), field.getHibernateType());
		}

		List<Object[]> results = sqlQuery.list();
		List<QCError> errors = new ArrayList<QCError>();
		// A null or empty result yields an empty list, never null.
		if (results != null && !results.isEmpty()) {
			for (Object[] line : results) {
				errors.add(new QCError(line, query.getQueryTransformers()));
			}
			return errors;
		} else {
			return errors;
		}
	}

}
