/*
 * Loads annotation synonyms in two steps: a named native query selects synonym ids for a master id
 * and a synonym type, then a Criteria query loads those entities by id. When no id matches, it
 * throws instead of returning an empty list.
 */
package com.alvirio.nextprot.dao.annotation.hibernate;

import com.alvirio.nextprot.dao.AbstractDAO;
import com.alvirio.nextprot.dao.annotation.AnnotationSynonymDAO;
import com.alvirio.nextprot.datamodel.annotation.AnnotationSynonym;
import com.alvirio.nextprot.datamodel.type.cv.SynonymType;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Hibernate;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;
import org.springframework.dao.DataRetrievalFailureException;
import org.springframework.stereotype.Repository;

@Repository
public class AnnotationSynonymDAOImpl extends AbstractDAO<AnnotationSynonym, Long> implements AnnotationSynonymDAO {
	
	/**
	 * The named query is looked up under the entity's fully qualified class name followed by the
	 * query name.
	 */
	private static final String SELECT_ANNOTATIONS_SYNS_FOR_REGION_BY_TYPE_AND_MASTER =  AnnotationSynonym.class.getName()+".selectAnnotationSynonymIdsForRegionByTypeAndMaster";

	@Override
	public Class<AnnotationSynonym> getPersistentClass() {
		return AnnotationSynonym.class;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<AnnotationSynonym> findAllRegionParentSynonym(Long masterId, SynonymType synonymType) {
		
		Session session = sessionFactory.getCurrentSession();
		SQLQuery query = session.createSQLQuery(session.getNamedQuery(SELECT_ANNOTATIONS_SYNS_FOR_REGION_BY_TYPE_AND_MASTER).getQueryString());
		// The synonym type is bound by its integer value. masterId is unboxed for setLong, so it
		// must be non-null.
		query.setInteger("typeId", synonymType.getIntegerValue());
		query.setLong("masterId", masterId);
		// Declaring "id" as LONG makes list() return Long values, matching the List<Long> cast.
		query.addScalar("id", Hibernate.LONG);
		
		List<Long> annotationSynonymIds = query.list();

		if (annotationSynonymIds != null && !annotationSynonymIds.isEmpty()) {

			final Criteria c = getCurrentSession().createCriteria(getPersistentClass());
			c.add(Restrictions.in("id", annotationSynonymIds));
			return c.list();
		}

		throw new DataRetrievalFailureException("No annotation synonyms of the given category found for [" + masterId + "]");
	}
}
