/*
 * Generic Hibernate access for any BaseBean subclass, with the target class passed in on each call
 * instead of being fixed per DAO. Every method works through the session bound to the current
 * thread by the injected SessionFactory, so a session must be open before any call. Single lookups
 * throw rather than return null. getByIds runs one "in" query and then uses sortResults to put the
 * beans back in the order of the requested ids. Writes are not flushed except in removeById, so
 * flush lets callers push pending changes at a chosen point.
 */
package com.alvirio.nextprot.dao;

import com.alvirio.nextprot.datamodel.BaseBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Example;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataRetrievalFailureException;
import org.springframework.orm.ObjectRetrievalFailureException;
import org.springframework.stereotype.Repository;

/**
 *
 * Implementation for BeanDAO.java
 *
 */
@Repository
public class BeanDAOImpl implements BeanDAO {
	
    /**
     * Set once by Spring through the setter below and read by every method, each of which calls
     * getCurrentSession on it.
     */
    protected SessionFactory sessionFactory;
    
    @Autowired
    public void setSessionFactory(SessionFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }
    
    //get unique bean
	public <T extends BaseBean> T getById(Class<T> clazz, Long id) {
        // A null id is rejected up front with NullPointerException, so it never reaches
        // session.get.
        if (id != null) {
           
            T entity = (T) this.sessionFactory.getCurrentSession().get(clazz, id);

            // A missing row becomes ObjectRetrievalFailureException carrying the class and id, so
            // callers never receive null.
            if (entity == null) {
                throw new ObjectRetrievalFailureException(clazz, id);
            }
            return entity;
        } else {
            throw new NullPointerException("Id is null");
        }
    }
	
	public <T extends BaseBean> List<T> getByIds(Class<T> clazz, List<Long> ids) {		
		// A null or empty id list fails before any query is built.
		if (ids != null && !ids.isEmpty()) {
			final Criteria criteria = this.sessionFactory.getCurrentSession().createCriteria(clazz);
			criteria.add(Restrictions.in("id", ids));
			final List<T> results = criteria.list();
			// Only a result with no matches at all throws; if just some ids match, the beans that
			// were found are returned.
			if (results != null && !results.isEmpty()) {
				// We have found at least one result
				return sortResults(ids, results);
			} else {
				throw new DataRetrievalFailureException("No object found for ids");
			}
		} else {
			throw new DataRetrievalFailureException("no ids specified");
		}
	}

	// Subroutine used to sort results based on input parameters
	private <T extends BaseBean> List<T> sortResults(final List<Long> ids, final List<T> results) {
		
		// Beans are indexed by getId and then read back in the order of ids; ids with no bean are
		// skipped. For example, ids [5, 2, 9] with results [2, 5] give [5, 2], and an id listed
		// twice appears twice.
		final Map<Long, T> indexedResults = new HashMap<Long, T>();
		for (final T bean : results) {
			indexedResults.put(bean.getId(), bean);
		}
		
		final List<T> sortedResults = new ArrayList<T>(ids.size());
		for (final Long id : ids) {
			final T bean = indexedResults.get(id);
			if (bean!=null){
				sortedResults.add(bean);
			}
			
		}
		return sortedResults;
	}
	
	/**
	 * Finds the unique bean of the given class matching the example.
	 * 
	 * @param example
	 *            a BaseBean object example to use for finding by example
	 * @return
	 */
	public <T extends BaseBean> T findByExample(final Class<T> clazz,
			final T example) {

		// Example.create matches on the example's property values, and uniqueResult yields null
		// when nothing matches, which is handled below.
		final Criteria criteria = this.sessionFactory.getCurrentSession().createCriteria(clazz);
		// Example query
		criteria.add(Example.create(example));

		// Get bean
		final T entity = (T) criteria.uniqueResult();

		// The example's toString stands in for the id in the exception.
		if (entity == null) {
			throw new ObjectRetrievalFailureException(clazz, example.toString());
		}
		return entity;

	}
	
    //save bean
    public <T extends BaseBean> void save(T bean) {
        // The change stays pending in the session until it is flushed or committed.
        this.sessionFactory.getCurrentSession().saveOrUpdate(bean);
    }

    //delete bean
    public <T extends BaseBean> void remove(T bean) {
        this.sessionFactory.getCurrentSession().delete(bean);
    }
    
    //remove bean by id
    public <T extends BaseBean> void removeById(Class<T> clazz, Long id) {
    	// getById comes first so that an unknown id throws instead of deleting nothing; the flush
    	// that follows sends the delete at once, which remove does not do.
    	T bean = this.getById(clazz, id);
        this.sessionFactory.getCurrentSession().delete(bean);
        this.sessionFactory.getCurrentSession().flush();
    }

    //get count
    public <T extends BaseBean> int count(Class<T> clazz) {
        Criteria criteria = this.sessionFactory.getCurrentSession().createCriteria(clazz);
        // The rowCount projection returns a single value, which is unwrapped to int.
        criteria.setProjection(Projections.rowCount());
        return ((Integer) criteria.uniqueResult()).intValue();
    }
    
	@SuppressWarnings("unchecked")
	public <T extends BaseBean> List<Long> getAllIds(Class<T> clazz) {
		final Criteria criteria = this.sessionFactory.getCurrentSession().createCriteria(clazz);
		// Projecting only the identifier returns the ids without loading whole beans.
		criteria.setProjection(Projections.id());
		final List<Long> ids = criteria.list();
		return ids;
	}

	//hibernate flush
	public <T extends BaseBean> void flush(){
    	this.sessionFactory.getCurrentSession().flush();
    }
	
}
