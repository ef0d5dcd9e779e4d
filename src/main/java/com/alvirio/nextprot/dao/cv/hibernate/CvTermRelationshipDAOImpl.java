/*
 * Lists relationships between controlled-vocabulary terms whose subject term is in a given
 * category, optionally limited to one relationship type, returning all of them as entities.
 */
package com.alvirio.nextprot.dao.cv.hibernate;

import com.alvirio.nextprot.dao.AbstractDAO;
import com.alvirio.nextprot.dao.cv.CvTermRelationshipDAO;
import com.alvirio.nextprot.datamodel.cv.CvTermRelationship;
import com.alvirio.nextprot.datamodel.type.cv.CvTermCategory;
import com.alvirio.nextprot.datamodel.type.cv.CvTermRelationshipType;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.orm.ObjectRetrievalFailureException;
import org.springframework.stereotype.Repository;

@Repository
public class CvTermRelationshipDAOImpl extends AbstractDAO<CvTermRelationship, Long> implements	CvTermRelationshipDAO {

	@Override
	public Class<CvTermRelationship> getPersistentClass() {
		return CvTermRelationship.class;
	}

	@SuppressWarnings("unchecked")
	public List<CvTermRelationship> listAllRelationShip(CvTermCategory cvTermCategory, CvTermRelationshipType relationShipType) {

		Criteria c = sessionFactory.getCurrentSession().createCriteria(getPersistentClass()); 
		if (relationShipType != null)
			c.add(Restrictions.eq("cvTermRelationshipType", relationShipType));
		// Only the subject term's category is checked through this join; the related term on the
		// other side may be in any category. A null relationship type keeps every type.
		c.createCriteria("subject").add(Restrictions.eq("cvTermCategory", cvTermCategory));
		List<CvTermRelationship> ret = c.list();
		// The failure message joins the category name and the relationship type, which prints as
		// null when no type was given.
		if (ret == null)
			throw new ObjectRetrievalFailureException(getPersistentClass(), (cvTermCategory.name() + "/" + relationShipType));
		return ret;
	}
}
