/*
 * Lists identifier-resource associations whose datasource has the given cvName. It joins the
 * datasource association and uses exact equality on the name. An empty match raises an exception
 * that names the datasource, rather than returning an empty list.
 */
package com.alvirio.nextprot.dao.identifier.hibernate;

import com.alvirio.nextprot.dao.AbstractDAO;
import com.alvirio.nextprot.dao.identifier.IdentifierResourceAssocDAO;
import com.alvirio.nextprot.datamodel.identifier.IdentifierResourceAssoc;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.dao.DataRetrievalFailureException;
import org.springframework.stereotype.Repository;

@Repository
public class IdentifierResourceAssocDAOImpl extends AbstractDAO<IdentifierResourceAssoc, Long> implements IdentifierResourceAssocDAO {

    @Override
    public Class<IdentifierResourceAssoc> getPersistentClass() {
        return IdentifierResourceAssoc.class;
    }

    public List<IdentifierResourceAssoc> findResourceAssocsByDatasource(String datasourceName) {
        Criteria criteria = sessionFactory.getCurrentSession().createCriteria(IdentifierResourceAssoc.class);
        // The datasource criteria is an inner join, so associations without a datasource never
        // match; the name comparison is exact and case-sensitive as given.
        criteria.createCriteria("datasource").add(Restrictions.eq("cvName", datasourceName));
        List<IdentifierResourceAssoc> assocs = (List<IdentifierResourceAssoc>) criteria.list();
        if (assocs == null || assocs.isEmpty())
            throw new DataRetrievalFailureException("No identifier resource assoc for datasource: " + datasourceName);
        return assocs;
    }
}
