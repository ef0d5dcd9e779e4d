/*
 * Finds MappingAnnotation entities of a given type whose joined reference sequence identifier has
 * a given unique name. Unlike the other DAOs, it keeps its own SessionFactory, set through the
 * autowired setter, and that must happen before the finder runs. An empty result throws
 * DataRetrievalFailureException.
 */
package com.alvirio.nextprot.dao.annotation.hibernate;

import com.alvirio.nextprot.dao.annotation.MappingAnnotationDAO;
import com.alvirio.nextprot.datamodel.annotation.MappingAnnotation;
import com.alvirio.nextprot.datamodel.type.cv.MappingAnnotationType;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataRetrievalFailureException;
import org.springframework.stereotype.Repository;

@Repository
public class MappingAnnotationDAOImpl implements MappingAnnotationDAO {

	private SessionFactory sessionFactory;

	@Autowired
	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}

	@Override
	public List<MappingAnnotation> findByTypeAndReferenceIdentifierUniqueName(String referenceIdentifierUniqueName, MappingAnnotationType type) {

		Criteria c = sessionFactory.getCurrentSession().createCriteria(MappingAnnotation.class);

		// The join on referenceSequenceIdentifier and the type restriction on the root criteria
		// are combined with AND.
		c.createCriteria("referenceSequenceIdentifier").add(Restrictions.eq("uniqueName", referenceIdentifierUniqueName));
		c.add(Restrictions.eq("mappingAnnotationType", type));

		@SuppressWarnings("unchecked")
		List<MappingAnnotation> mappings = (List<MappingAnnotation>) c.list();

		// Only a non-empty list is returned. No match throws, so callers never receive an empty
		// list.
		if (mappings != null && !mappings.isEmpty()) {
			return mappings;
		}

		throw new DataRetrievalFailureException("No mapping annotations of type " + type + " without source for [" + referenceIdentifierUniqueName + "]");
	}
}
