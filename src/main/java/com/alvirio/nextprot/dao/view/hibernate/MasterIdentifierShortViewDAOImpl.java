/*
 * Spring repository for MasterIdentifierShortView lookups by id. It passes the class reported by
 * getPersistentClass to the findByIds inherited from AbstractDAO, so the generic base code knows
 * which entity to query. It mirrors the CvTermView repository apart from the entity type.
 */
package com.alvirio.nextprot.dao.view.hibernate;

import com.alvirio.nextprot.dao.AbstractDAO;
import com.alvirio.nextprot.dao.view.MasterIdentifierShortViewDAO;
import com.alvirio.nextprot.datamodel.view.MasterIdentifierShortView;

import java.io.Serializable;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class MasterIdentifierShortViewDAOImpl extends AbstractDAO<MasterIdentifierShortView, Serializable> implements MasterIdentifierShortViewDAO {

	
	@Override
	public List<MasterIdentifierShortView> findByIds(List<Long> ids) { return findByIds(getPersistentClass(),ids); }
	
	@Override
	public Class<MasterIdentifierShortView> getPersistentClass() {
		return MasterIdentifierShortView.class;
	}
}
