/*
 * Spring repository for CvTermView lookups by id. It passes the class reported by
 * getPersistentClass to the findByIds inherited from AbstractDAO, so the generic base code knows
 * which entity to query.
 */
package com.alvirio.nextprot.dao.view.hibernate;

import com.alvirio.nextprot.dao.AbstractDAO;
import com.alvirio.nextprot.dao.view.CvTermViewDAO;
import com.alvirio.nextprot.datamodel.view.CvTermView;

import java.io.Serializable;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class CvTermViewDAOImpl extends AbstractDAO<CvTermView, Serializable> implements CvTermViewDAO {

	
	@Override
	public List<CvTermView> findByIds(List<Long> ids) { return findByIds(getPersistentClass(),ids); }
	
	@Override
	public Class<CvTermView> getPersistentClass() {
		return CvTermView.class;
	}
}
