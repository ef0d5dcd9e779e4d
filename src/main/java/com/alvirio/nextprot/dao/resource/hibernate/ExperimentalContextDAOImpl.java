/*
 * Finds a single ExperimentalContext with Hibernate Criteria, either by its md5 property or by a
 * synonym name joined through contextSynonyms. Both methods throw ObjectRetrievalFailureException,
 * with the searched value as identifier, when nothing matches.
 */
package com.alvirio.nextprot.dao.resource.hibernate;

import com.alvirio.nextprot.dao.AbstractDAO;
import com.alvirio.nextprot.dao.resource.ExperimentalContextDAO;
import com.alvirio.nextprot.datamodel.resource.ExperimentalContext;

import org.hibernate.Criteria;
import org.hibernate.NonUniqueResultException;
import org.hibernate.criterion.Restrictions;
import org.springframework.dao.support.DataAccessUtils;
import org.springframework.orm.ObjectRetrievalFailureException;
import org.springframework.stereotype.Repository;

@Repository
public class ExperimentalContextDAOImpl extends AbstractDAO<ExperimentalContext, Long> implements ExperimentalContextDAO {

	@Override
	public Class<ExperimentalContext> getPersistentClass() {
		return ExperimentalContext.class;
	}
	
	/**
	 * DataAccessUtils.uniqueResult throws IncorrectResultSizeDataAccessException when more than
	 * one context has this md5.
	 */
	public ExperimentalContext findByMd5(String md5) {
		
		Criteria criteria = this.sessionFactory.getCurrentSession().createCriteria(getPersistentClass());
		
		criteria.add(Restrictions.eq("md5", md5));
		
		ExperimentalContext context = (ExperimentalContext) DataAccessUtils.uniqueResult(criteria.list());
		
		if (context == null) {
			
			throw new ObjectRetrievalFailureException(getPersistentClass(), md5);
		}
		
		return context;		
	}

    /**
     * Hibernate's NonUniqueResultException for several distinct matches is rethrown as the JPA
     * javax.persistence.NonUniqueResultException, with the synonym in the message. The
     * ObjectRetrievalFailureException for no match is not caught and reaches the caller.
     */
    public ExperimentalContext findBySynonym(String synonym) {

        Criteria criteria = this.sessionFactory.getCurrentSession().createCriteria(getPersistentClass());
        Criteria synC = criteria.createCriteria("contextSynonyms");
        synC.add(Restrictions.eq("synonymName", synonym));

        try{
            ExperimentalContext context = (ExperimentalContext) criteria.uniqueResult();
            if (context == null) {
                throw new ObjectRetrievalFailureException(getPersistentClass(), synonym);
            }
            return context;
        }catch (NonUniqueResultException e){
            throw new javax.persistence.NonUniqueResultException("findBySynonym ["+synonym+"]: "+e.getMessage());
        }
    }
}
