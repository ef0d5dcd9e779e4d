package com.alvirio.nextprot.dao;

import com.alvirio.nextprot.datamodel.BaseBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Example;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.support.DataAccessUtils;
import org.springframework.orm.ObjectRetrievalFailureException;

/**
 * Abstract implementation for different methods common to all DAO objects
 */
public abstract class AbstractDAO<T, ID extends Serializable> {

    /**
     * Set by Spring through the setter below; every method here dereferences it, so it must be
     * injected before any call.
     */
    protected SessionFactory sessionFactory;
    protected Log logger = LogFactory.getLog(getClass());

    public abstract Class<T> getPersistentClass();

    @Autowired
    public void setSessionFactory(SessionFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }

    /**
     * Get the Hibernate Session associated with the thread
     * @return
     */
    protected final Session getCurrentSession() {
        // Hibernate only returns a session bound to the current context, usually an open
        // transaction; without one this call throws.
        return sessionFactory.getCurrentSession();
    }

    /**
     * Implementation of the getById method declared in the DAO interface.
     * The class which extends this abstract class should implement the getPersistentClass method
     *
     * @param id
     * @return
     */
    public T getById(ID id) {

        // A null id fails here with a plain NullPointerException, before Hibernate sees it.
        if (id != null) {
            @SuppressWarnings("unchecked")
            T entity = (T) this.sessionFactory.getCurrentSession().get(this.getPersistentClass(), id);

            // Session.get returns null for a missing row; this turns it into an exception, so
            // callers never receive null.
            if (entity == null) {
                throw new ObjectRetrievalFailureException(this.getPersistentClass(), id);
            }
            return entity;
        } else {
            throw new NullPointerException("Id is null");
        }
    }

    /**
     * Implementation of the findByExample method declared in the DAO interface.
     * The class which extends this abstract class should implement the getPersistentClass method
     *
     * @param example a BaseBean object example to use for finding by example
     * @return
     */
    public T findByExample(T example) {

        // Example.create ignores null properties and the identifier, so only non-null fields
        // filter. No match throws ObjectRetrievalFailureException; several distinct matches make
        // DataAccessUtils.uniqueResult throw IncorrectResultSizeDataAccessException.
        Criteria criteria = this.sessionFactory.getCurrentSession().createCriteria(getPersistentClass());
        // Example query
        criteria.add(Example.create(example));

        // Get bean
        @SuppressWarnings("unchecked")
        T entity = (T) DataAccessUtils.uniqueResult(criteria.list());

        if (entity == null) {
            throw new ObjectRetrievalFailureException(this.getPersistentClass(), example.toString());
        }
        return entity;

    }

    /**
     * Implementation of the save method declared in the DAO interface.
     * The class which extends this abstract class should implement the getPersistentClass method
     *
     * @param entity
     */
    public void save(T entity) {
        // Inserts a transient entity and updates a detached one.
        this.sessionFactory.getCurrentSession().saveOrUpdate(entity);
    }

    /**
     * Implementation of the remove method declared in the DAO interface.
     * The class which extends this abstract class should implement the getPersistentClass method
     *
     * @param id
     */
    public void remove(ID id) {
        // Loading through getById means an unknown id throws instead of deleting nothing.
        this.sessionFactory.getCurrentSession().delete(this.getById(id));
    }

    /**
     * Implementation of the count method declared in the DAO interface.
     * The class which extends this abstract class should implement the getPersistentClass method
     *
     * @return
     */
    public int count() {

        Criteria criteria = this.sessionFactory.getCurrentSession().createCriteria(getPersistentClass());
        criteria.setProjection(Projections.rowCount());

        // The cast requires the rowCount projection to yield an Integer.
        return ((Integer) criteria.uniqueResult()).intValue();
    }

    /**
     * Extract the class attributes from a list of Objects[], where each
     * Objects[] is rows of columns return by a query
     *
     * @param type class to extract
     * @param result the results of an HQL query
     * @param position the column positions inside each (row) element of the list (i.e. the second column has position = 1)
     * @return
     */
    protected final <E> List<E> extractColumnFromQueryResult(Class<E> type, List<Object[]> result, int position) {

        List<E> values = new ArrayList<E>();
        // A null or empty result gives an empty list, never null.
        if (result != null && !result.isEmpty()) {
            for (Object[] obj : result) {
                // The cast is unchecked; a wrong type fails only where the element is used.
                // Position must be below every row's length.
                values.add((E) obj[position]);
            }
            return values;
        } else {
            return values;
        }
    }

    /**
     * Returns a list of beans from a list of IDs and the bean class.
     * This general method should be used to get <code>List</code> of beans
     * by IDs instead of first getting each separate object first then return a list
     *
     * @param <E> type of the object
     * @param beanClass class of the objects
     * @param ids list of IDs
     * @return
     */
    @SuppressWarnings("unchecked")
    protected final <E> List<E> findByIds(Class<E> beanClass, List<Long> ids) {
        Criteria c = this.sessionFactory.getCurrentSession().createCriteria(beanClass);
        // The bean class needs an "id" property. Result order does not follow ids, and ids with no
        // row are simply absent.
        c.add(Restrictions.in("id", ids));
        return c.list();
    }

    /**
     * Indexes a list of beans by their ID
     *
     * @param <E> type of the object
     * @param beans list of beans
     * @return
     */
    protected final <E extends BaseBean> Map<Long, E> list2Map(List<E> beans) {

        // Duplicate ids keep the last bean; a null id becomes the null key.
        Map<Long, E> map = new HashMap<Long, E>();
        for (E bean : beans) {
            map.put(bean.getId(), bean);
        }
        return map;
    }
}
