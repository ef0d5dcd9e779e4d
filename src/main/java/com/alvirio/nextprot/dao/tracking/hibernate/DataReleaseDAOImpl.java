/*
 * Runs Hibernate queries for DataRelease records, selected by their CvDataRelease entity or by
 * that entity's name, and optionally narrowed by version or status. The single-result lookups go
 * through DataAccessUtils.uniqueResult and throw ObjectRetrievalFailureException when nothing
 * matches. The list lookups return whatever matches, which may be an empty list. Name matching is
 * an SQL restriction on the cv_name column, added to a sub-criteria joined through cvDataRelease.
 * The last-update date comes from a raw SQL aggregate instead of the criteria API.
 */
package com.alvirio.nextprot.dao.tracking.hibernate;

import com.alvirio.nextprot.dao.AbstractDAO;
import com.alvirio.nextprot.dao.tracking.DataReleaseDAO;
import com.alvirio.nextprot.datamodel.cv.CvDataRelease;
import com.alvirio.nextprot.datamodel.tracking.DataRelease;
import com.alvirio.nextprot.datamodel.type.cv.Status;

import java.util.Date;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Hibernate;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.dao.support.DataAccessUtils;
import org.springframework.orm.ObjectRetrievalFailureException;
import org.springframework.stereotype.Repository;

@Repository
public class DataReleaseDAOImpl extends AbstractDAO<DataRelease, Long> implements DataReleaseDAO {


	@SuppressWarnings("unchecked")
	@Override
	public DataRelease findByDataAndVersion(CvDataRelease cvDataRelease, String version) {

		Criteria criteria = sessionFactory.getCurrentSession().createCriteria(getPersistentClass());
		// A null version drops the version filter, so the lookup then fails in uniqueResult if the
		// data has more than one release.
		if(version!=null)
			criteria.add(Restrictions.eq("releaseVersion", version));
		criteria.add(Restrictions.eq("cvDataRelease", cvDataRelease));
		DataRelease data = (DataRelease)DataAccessUtils.uniqueResult(criteria.list());
		if (data == null) {
			// The message key is name:version, and it reads "null" for the version when none was
			// given.
			throw new ObjectRetrievalFailureException(getPersistentClass(), cvDataRelease.getCvName()+":"+version);
		}
		return data;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<DataRelease> findByData(CvDataRelease cvDataRelease) {
		
		Criteria criteria = sessionFactory.getCurrentSession().createCriteria(getPersistentClass());
		criteria.add(Restrictions.eq("cvDataRelease", cvDataRelease));
		List<DataRelease> data = (List<DataRelease>)criteria.list();
		return data;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<DataRelease> findByDataName(String cvDataReleaseName) {
		
		Criteria criteria = sessionFactory.getCurrentSession().createCriteria(getPersistentClass());
		// Hibernate replaces {alias} with the SQL alias of the cvDataRelease sub-criteria, and
		// lower() on both sides makes the equality ignore case, so "ABC" matches "abc".
		Criterion ilikeNameCriterion = Restrictions.sqlRestriction("lower({alias}.cv_name) = lower(?)", cvDataReleaseName, Hibernate.STRING);
		criteria.createCriteria("cvDataRelease").add(ilikeNameCriterion);
		List<DataRelease> data = (List<DataRelease>)criteria.list();
		return data;
	}	

	
	@SuppressWarnings("unchecked")
	@Override
	public List<DataRelease> findByDataAndStatus(CvDataRelease cvDataRelease, Status status) {
		
		Criteria criteria = sessionFactory.getCurrentSession().createCriteria(getPersistentClass());
		criteria.add(Restrictions.eq("cvDataRelease", cvDataRelease));
		criteria.add(Restrictions.eq("status", status));

		List<DataRelease> data = (List<DataRelease>)criteria.list();
		return data;
	}

	@Override
	public Date getNextprotLastUpdateDate() {
		
		Session session = sessionFactory.getCurrentSession();
		// Takes the maximum internal_update_date over rows with cv_status_id 1. If no row matches,
		// max yields SQL null and the method returns null.
		SQLQuery query = session.createSQLQuery("select max(internal_update_date) as date from nextprot.data_releases where cv_status_id = 1");
		query.addScalar("date", Hibernate.DATE);
		Date lastUpdateDate = (Date)query.uniqueResult();
		return lastUpdateDate;
	}
	
	@Override
	public DataRelease findByDataNameAndVersion(String cvDataReleaseName, String version) {

		Criteria criteria = sessionFactory.getCurrentSession().createCriteria(getPersistentClass());
		// As in findByDataAndVersion, a null version means there is no version restriction.
		if(version!=null)
			criteria.add(Restrictions.eq("releaseVersion", version));
		Criterion ilikeNameCriterion = Restrictions.sqlRestriction("lower({alias}.cv_name) = lower(?)", cvDataReleaseName, Hibernate.STRING);
		criteria.createCriteria("cvDataRelease").add(ilikeNameCriterion);
		DataRelease data = (DataRelease)DataAccessUtils.uniqueResult(criteria.list());
		if (data == null) {
			throw new ObjectRetrievalFailureException(getPersistentClass(), cvDataReleaseName+":"+version);
		}
		return data;
	}

	@Override
	public List<DataRelease> findByDataNameAndStatus(String cvDataReleaseName, Status status) {

		Criteria criteria = sessionFactory.getCurrentSession().createCriteria(getPersistentClass());
		// Status is matched exactly, while the name is matched ignoring case.
		criteria.add(Restrictions.eq("status", status));
		Criterion ilikeNameCriterion = Restrictions.sqlRestriction("lower({alias}.cv_name) = lower(?)", cvDataReleaseName, Hibernate.STRING);
		criteria.createCriteria("cvDataRelease").add(ilikeNameCriterion);
		List<DataRelease> data = (List<DataRelease>)criteria.list();
		return data;
	}

	@Override
	public List<DataRelease> findByDataNameLikeAndStatus(String cvDataReleaseName,Status status) {

		Criteria criteria = sessionFactory.getCurrentSession().createCriteria(getPersistentClass());
		criteria.add(Restrictions.eq("status", status));
		// Results come newest-created first.
		criteria.addOrder(Order.desc("internalDateInfo.createDate"));
		// The name is wrapped in % to match any substring, so "abc" matches "xabcy". A % or _
		// inside the given name also acts as an SQL wildcard.
		Criterion ilikeNameCriterion = Restrictions.sqlRestriction("lower({alias}.cv_name) like lower(?)", "%"+cvDataReleaseName+"%", Hibernate.STRING);
		criteria.createCriteria("cvDataRelease").add(ilikeNameCriterion);
		List<DataRelease> data = (List<DataRelease>)criteria.list();
		return data;
	}


	@Override
	public Class<DataRelease> getPersistentClass() {
		// Every criteria query in this class is built on this class.
		return DataRelease.class;
	}

}
