/*
 * Links master identifiers to CV terms of one category, and counts masters per term category,
 * using named queries run as native SQL in the current Hibernate session.
 * findCvTermsLinkedToMasterIdentifiers runs a direct query and an inherited query through
 * buildConnectionMap. It then uses removeDuplicate to drop inherited terms that are already linked
 * directly. Both public methods pass a max cap to their queries, defaulting to
 * DEFAULT_MAX_CONNECTIONS.
 */
package com.alvirio.nextprot.dao.connect.hibernate;

import com.alvirio.nextprot.dao.connect.ConnectDAO;
import com.alvirio.nextprot.datamodel.connect.Connections;
import com.alvirio.nextprot.datamodel.connect.TermCategoryStatistics;
import com.alvirio.nextprot.datamodel.type.cv.CvTermCategory;
import com.alvirio.nextprot.datamodel.type.tag.EntityType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.Hibernate;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class ConnectDAOImpl implements ConnectDAO {

    /**
     * Cap used when the caller passes no vararg; only the first vararg is ever read.
     */
    private Integer DEFAULT_MAX_CONNECTIONS = 10000;
    protected SessionFactory sessionFactory;
    private String SELECT_DIRECT_TERM_TO_MASTER = "selectDirectlyConnectedTermsForMaster";
    private String SELECT_INDIRECT_TERM_TO_MASTER = "selectInDirectlyConnectedTermsForMaster";
    private String COUNT_CONNECTED_MASTER_BY_CATEGORY = "countConnectedMastersForTermCategory";

    /**
     * Every query reads the current session from this factory, so a session must already be bound
     * to the caller's context.
     */
    @Autowired
    public void setSessionFactory(SessionFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }


    @SuppressWarnings("unchecked")
    public List<Connections> findCvTermsLinkedToMasterIdentifiers(List<Long> masterIds, CvTermCategory category, Integer... maxConnection) {

        Integer max = (maxConnection.length > 0) ? maxConnection[0] : DEFAULT_MAX_CONNECTIONS;

        // Both queries get the same ids, category value and cap.
        Map<Long, List<Long>> directConnections = buildConnectionMap(SELECT_DIRECT_TERM_TO_MASTER, masterIds, category.getIntegerValue(), max);
        Map<Long, List<Long>> indirectConnections = buildConnectionMap(SELECT_INDIRECT_TERM_TO_MASTER, masterIds, category.getIntegerValue(), max);

        // build new connections
        List<Connections> connections = new ArrayList<>();
        // Only masters with at least one direct link get a Connections entry.
        for (Long id : directConnections.keySet()) {
            List<Long> indirectIds = removeDuplicate(directConnections.get(id), indirectConnections.get(id));
            connections.add(new Connections(EntityType.MASTER, id, EntityType.CV_TERM, directConnections.get(id), indirectIds));
        }
        return connections;
    }

    private Map<Long, List<Long>> buildConnectionMap(String queryString, List<Long> ids, Integer category, Integer maxConnection) {

        Session session = sessionFactory.getCurrentSession();

        // The named query's text is rerun as native SQL so that id and linkedId come back as Long
        // scalars; that text must bind ids, cat and max.
        SQLQuery query = session.createSQLQuery(session.getNamedQuery(queryString).getQueryString());
        query.setParameterList("ids", ids);
        query.setParameter("cat", category);
        query.setParameter("max", maxConnection);
        query.addScalar("id", Hibernate.LONG);
        query.addScalar("linkedId", Hibernate.LONG);

        List<Object[]> results = query.list();

        // Rows (5,10),(5,11),(7,10) become {5:[10,11], 7:[10]}; repeated pairs stay in the lists.
        Map<Long, List<Long>> connectionMap = new HashMap<>();
        for (Object[] result : results) {
            Long id = (Long) result[0];
            Long linkedId = (Long) result[1];

            if (!connectionMap.containsKey(id)) {
                connectionMap.put(id, new ArrayList<Long>());
            }

            connectionMap.get(id).add(linkedId);
        }
        return connectionMap;
    }

    /**
     * Returns the indirect ids minus any that are also direct, keeping the order and repeats of
     * the rest: direct [1,2] and indirect [2,3,3] give [3,3]; no indirect rows give an empty list.
     */
    private List<Long> removeDuplicate(List<Long> directIds, List<Long> indirectIds) {

        if (indirectIds == null) {
            return new ArrayList<>();
        }

        List<Long> filtered = new ArrayList<>(indirectIds);
        Set<Long> intersect = new HashSet<>(indirectIds);
        intersect.retainAll(directIds);

        filtered.removeAll(intersect);
        return filtered;
    }

    @Override
    public List<TermCategoryStatistics> countMastersConnectedToCvTermCategory(Integer ... maxConnections) {

        Integer max = (maxConnections.length > 0) ? maxConnections[0] : DEFAULT_MAX_CONNECTIONS;
        Session session = sessionFactory.getCurrentSession();
        SQLQuery query = session.createSQLQuery(session.getNamedQuery(COUNT_CONNECTED_MASTER_BY_CATEGORY).getQueryString());
        query.setParameter("max", max);
        // Each row becomes one statistic: categoryId maps through
        // CvTermCategory.getTypeByIntegerValue, and bg is passed as the second constructor
        // argument.
        query.addScalar("bg", Hibernate.INTEGER);
        query.addScalar("categoryId", Hibernate.INTEGER);

        List<Object[]> results = query.list();
        List<TermCategoryStatistics> stats = new ArrayList<>();
        for (Object[] result : results) {
            CvTermCategory category = CvTermCategory.getTypeByIntegerValue((Integer) result[1]);
            stats.add(new TermCategoryStatistics(category, (Integer) result[0]));
        }
        return stats;
    }


}
