/*
 * Generates, counts and removes stored relationships between objective tags of two entity
 * subtypes. Generation first orders the two types by integer value. It then picks the named SQL
 * query whose mapped type set covers both types, directly or through their parents. It binds
 * whichever known parameters that SQL declares, reads the rows as TagRelationshipDTO beans and
 * saves one ObjectiveTagRelationship per row. Count and remove apply the same ordering, so the
 * pairs (A, B) and (B, A) address the same stored rows.
 */
package com.alvirio.nextprot.dao.tag.hibernate;

import com.alvirio.nextprot.dao.AbstractDAO;
import com.alvirio.nextprot.dao.tag.ObjectiveTagRelationshipDAO;
import com.alvirio.nextprot.datamodel.tag.ObjectiveTag;
import com.alvirio.nextprot.datamodel.tag.ObjectiveTagRelationship;
import com.alvirio.nextprot.datamodel.type.tag.EntityType;

import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.Hibernate;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.transform.Transformers;
import org.springframework.stereotype.Repository;

@Repository
public class ObjectiveTagRelationshipDAOImpl extends AbstractDAO<ObjectiveTagRelationship, Long> implements
		ObjectiveTagRelationshipDAO {

    /**
     * These are named-query names resolved through the session's getNamedQuery, so their SQL is
     * configured outside this class.
     */
    private final String REMOVE_RELATIONSHIPS = "removeObjectiveTagRelationships";
    private final String SELECT_RELATIONSHIP_FOR_CV_TERMS = "selectObjectiveTagRelationshipsForCvTerms";
    private final String SELECT_RELATIONSHIP_FOR_IDENTIFIER_AND_CV_TERMS = "selectObjectiveTagRelationshipsForIdentifierAndCvTerms";
    
    /**
     * A LinkedHashMap keeps insertion order, and retrieveNamedQuery returns the first entry that
     * matches. For example, (CV_TERM, CV_TERM) fits both entries, so the CV-term-only query wins
     * because it was put first.
     */
    private Map<String, EnumSet<EntityType>> queryEntityTypeMapping;
    

    public ObjectiveTagRelationshipDAOImpl () {
        initQueryEntityTypeMapping();
    }

    private void initQueryEntityTypeMapping() {
        queryEntityTypeMapping = new LinkedHashMap<String, EnumSet<EntityType>>();
        queryEntityTypeMapping.put(SELECT_RELATIONSHIP_FOR_CV_TERMS, EnumSet.of(EntityType.CV_TERM));
        queryEntityTypeMapping.put(SELECT_RELATIONSHIP_FOR_IDENTIFIER_AND_CV_TERMS, EnumSet.of(EntityType.MASTER, EntityType.CV_TERM));
    }

    @Override
    public Class<ObjectiveTagRelationship> getPersistentClass() {
		return ObjectiveTagRelationship.class;
	}


	/**
	 * Both types must have a parent type, or an IllegalArgumentException is thrown before any
	 * query runs. The return value is the number of relationships saved, one per result row.
	 */
	public int generateObjectiveTagRelationship(EntityType subjectType, EntityType objectType) {
	    if ( ! (subjectType.getParent() != null && objectType.getParent() != null) ) {
	        throw new IllegalArgumentException("SubjectType and entityType must have a parentType: " + subjectType + " - " + objectType);
        }
        // After sorting, index 0 is the subject and index 1 is the object, for the query
        // parameters and for the saved subtypes alike.
        EntityType[] sortedEntityTypes = sortEntityType(subjectType, objectType);

        SQLQuery query = buildQuery(sortedEntityTypes);
        if (logger.isDebugEnabled()) logger.debug(query.getQueryString());

        // The rows arrive as TagRelationshipDTO objects because buildQuery installed the
        // alias-to-bean transformer.
        List<TagRelationshipDTO> dtos = query.list();
        saveRelationships(dtos, sortedEntityTypes[0], sortedEntityTypes[1]);
        return dtos.size();
	}

	private SQLQuery buildQuery(EntityType[] sortedEntityTypes) {
	    Session hbnSession = getCurrentSession();
	    String queryName = retrieveNamedQuery(sortedEntityTypes[0], sortedEntityTypes[1]);

        // The named query's text is rebuilt as a plain SQL query, so that scalars and a result
        // transformer can be attached to it.
        SQLQuery query = hbnSession.createSQLQuery(hbnSession.getNamedQuery(queryName).getQueryString());
        // Only parameters that actually appear in the SQL are bound. The identifier type is taken
        // from the first CV type id of the subject type.
        for (String name : query.getNamedParameters()) {
           ParameterName param = ParameterName.getParameterName(name);
            switch (param) {
            case IDENTIFIER_TYPE_ID:
                query.setParameter(param.getName(), sortedEntityTypes[0].getCvTypeIds().get(0)); break;
            case OBJECT_SUBTYPE_ID:
                query.setParameter(param.getName(), sortedEntityTypes[1].getIntegerValue()); break;
            case SUBJECT_SUBTYPE_ID:
                query.setParameter(param.getName(), sortedEntityTypes[0].getIntegerValue()); break;
            default:
                //Nothing to do
            }
        }
        // These scalar aliases must match the DTO property names for aliasToBean to fill the
        // beans.
        query.addScalar("tagSubjectId", Hibernate.LONG).addScalar("tagObjectId", Hibernate.LONG);
        query.setResultTransformer(Transformers.aliasToBean(TagRelationshipDTO.class));
        return query;
    }

    /**
     * A query matches when each of the two types, or that type's parent, is in the query's set. If
     * no query matches, an IllegalArgumentException is thrown.
     */
    private String retrieveNamedQuery(EntityType subjectType, EntityType objectType) {
        for (String queryName : queryEntityTypeMapping.keySet()) {
            EnumSet<EntityType> enumSet = queryEntityTypeMapping.get(queryName);
            if ((enumSet.contains(subjectType) || enumSet.contains(subjectType.getParent())) &&
                   (enumSet.contains(objectType) || enumSet.contains(objectType.getParent()))) {
                return queryName;
            }
        }
        throw new IllegalArgumentException("No defined query for relationship between: " + subjectType + " - " + objectType);
    }

    /**
     * Each tag is a new ObjectiveTag that holds only its id and version 0, rather than an instance
     * loaded from the session. Each relationship is saved separately through the inherited save.
     */
    private void saveRelationships(List<TagRelationshipDTO> dtos, EntityType subjectType, EntityType objectType) {

        for (TagRelationshipDTO dto : dtos) {

            ObjectiveTag subject = new ObjectiveTag(dto.getTagSubjectId());
            subject.setHbnVersion(0);
            ObjectiveTag object = new ObjectiveTag(dto.getTagObjectId());
            object.setHbnVersion(0);

            ObjectiveTagRelationship relationship = new ObjectiveTagRelationship();
            relationship.setSubject(subject);
            relationship.setSubjectSubtype(subjectType);
            relationship.setObject(object);
            relationship.setObjectSubtype(objectType);

            save(relationship);
        }
    }

    /**
     * Counts the rows whose subtypes equal the sorted pair, so the order of the arguments does not
     * change the result.
     */
    public int countObjectiveTagRelationships(EntityType subjectType, EntityType objectType) {
        EntityType[] sortedEntityTypes = sortEntityType(subjectType, objectType);
        Criteria criteria = getCurrentSession().createCriteria(ObjectiveTagRelationship.class);
        criteria.add(Restrictions.eq("subjectSubtype", sortedEntityTypes[0]));
        criteria.add(Restrictions.eq("objectSubtype", sortedEntityTypes[1]));
        criteria.setProjection(Projections.rowCount());
        return (Integer) criteria.uniqueResult();
    }

    /**
     * Runs the named delete SQL with the sorted subtype values and returns the number of rows the
     * database reports as affected.
     */
    public int removeObjectiveTagRelationship(EntityType subjectType, EntityType objectType) {
        EntityType[] sortedEntityTypes = sortEntityType(subjectType, objectType);

        Session hbnSession = sessionFactory.getCurrentSession();
        SQLQuery query = hbnSession.createSQLQuery(hbnSession.getNamedQuery(REMOVE_RELATIONSHIPS).getQueryString());
        query.setParameter("subject_subtype_id", sortedEntityTypes[0].getIntegerValue());
        query.setParameter("object_subtype_id", sortedEntityTypes[1].getIntegerValue());

        int removed = query.executeUpdate();
        return removed;
    }

    /**
     * Puts the type with the smaller integer value first: values 5 and 3 give [3, 5]. When the
     * values are equal, the original order is kept.
     */
    private EntityType[] sortEntityType(EntityType subjectEntity, EntityType objectEntity) {
        if (subjectEntity.getIntegerValue() > objectEntity.getIntegerValue()) {
            EntityType tmp = subjectEntity;
            subjectEntity = objectEntity;
            objectEntity = tmp;
        }
        return new EntityType[] {subjectEntity, objectEntity};
    }


    /**
     * Maps the SQL parameter names found in a query to the constants buildQuery switches on.
     */
    private static enum ParameterName {
        SUBJECT_SUBTYPE_ID("subject_subtype_id"),
        OBJECT_SUBTYPE_ID("object_subtype_id"),
        IDENTIFIER_TYPE_ID("identifier_type_id")


        ;

        private final String name;

        private ParameterName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * Compares names ignoring case and returns the first match, or null when no constant
         * matches.
         */
        public static ParameterName getParameterName(String name) {

            for (ParameterName param : ParameterName.values()) {
                if (name.equalsIgnoreCase(param.getName())) {
                    return param;
                }
            }
            return null;
        }
    }

}
