/*
 * Generates, removes, counts and lists ObjectiveTag rows for an entity subtype. It takes SQL from
 * Hibernate named queries and runs it as native queries in the current session. The parent of the
 * subtype picks the query: SEQUENCE_IDENTIFIER binds only the first CV type id, CV_TERM binds the
 * whole list, and any other parent is rejected. The two listing methods map joined rows onto
 * TagMatchDTO through aliasToBean, so their scalar aliases must match that class's setters.
 */
package com.alvirio.nextprot.dao.tag.hibernate;

import com.alvirio.nextprot.dao.AbstractDAO;
import com.alvirio.nextprot.dao.tag.ObjectiveTagDAO;
import com.alvirio.nextprot.dao.tag.TagMatchDTO;
import com.alvirio.nextprot.datamodel.BaseBean;
import com.alvirio.nextprot.datamodel.identifier.MasterIdentifier;
import com.alvirio.nextprot.datamodel.resource.Publication;
import com.alvirio.nextprot.datamodel.tag.ObjectiveTag;
import com.alvirio.nextprot.datamodel.type.tag.EntityType;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Hibernate;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.transform.Transformers;
import org.springframework.stereotype.Repository;

@Repository
public class ObjectiveTagDAOImpl extends AbstractDAO<ObjectiveTag, Long>
    implements ObjectiveTagDAO {

  @Override
  public Class<ObjectiveTag> getPersistentClass() {
    return ObjectiveTag.class;
  }

  /**
   * Names of named queries that must exist in the Hibernate mapping.
   */
  private final String SELECT_SEQ_IDENTIFIER_TO_TAG = "selectSequenceIdentifierToTag";
  private final String SELECT_CV_TERM_TO_TAG = "selectCvTermToTag";
  private final String REMOVE_TAGS = "removeObjectiveTags";
  private final String REMOVE_OBSOLETE_SEQ_IDENTIFIER_TAG = "removeObsoleteSequenceIdentifierObjectiveTags";
  private final String REMOVE_OBSOLETE_CV_TERMS_TAG = "removeObsoleteCvTermObjectiveTags";
  private final String SELECT_RELATED_TAGS_FROM_BEAN_IDS = "selectRelatedTagsFromBeanIds";
  private final String SELECT_RELATED_TAGS_FROM_ONE_BEAN = "selectRelatedTagsFromOneBeanId";

  @SuppressWarnings("unchecked")
  @Override
  public int generateObjectiveTag(EntityType entitySubtype) {
    // Only subtypes, meaning types with a parent, are accepted.
    if (entitySubtype.getParent() == null)
      throw new IllegalArgumentException("Tags are not generated for " + entitySubtype + ". Only subtype are allowed");

    Session session = sessionFactory.getCurrentSession();
    SQLQuery query = null;
    switch (entitySubtype.getParent()) {
    // Binds just the first CV type id of the subtype as type_id.
    case SEQUENCE_IDENTIFIER:
      query = session.createSQLQuery(session.getNamedQuery(SELECT_SEQ_IDENTIFIER_TO_TAG).getQueryString());
      query.setParameter("subtype_id", entitySubtype.getIntegerValue());
      query.setParameter("type_id", entitySubtype.getCvTypeIds().get(0));
      break;
    case CV_TERM:
      query = session.createSQLQuery(session.getNamedQuery(SELECT_CV_TERM_TO_TAG).getQueryString());
      // Binds every CV type id of the subtype as an IN-list.
      query.setParameterList("category_ids", entitySubtype.getCvTypeIds());
      query.setParameter("subtype_id", entitySubtype.getIntegerValue());
      break;
    default:
      throw new IllegalArgumentException("NOT implemented for: " + entitySubtype.getParent());
    }

    // Add each column to the result
    query.addScalar("entityId", Hibernate.LONG);
    query.addScalar("entityName", Hibernate.STRING);

    // Only entityId and entityName come from the query; the type fields are filled in the loop
    // below.
    query.setResultTransformer(Transformers.aliasToBean(ObjectiveTag.class));

    List<ObjectiveTag> objectiveTagsToInsert = query.list();

    // When the query returns no rows, nothing is saved and 0 is returned.
    if (objectiveTagsToInsert.isEmpty())
      return 0;

    // Set the types and save each queried tag
    for (ObjectiveTag newTag : objectiveTagsToInsert) {
      // The tag's type is the parent and its subtype is the given type; for example, a subtype
      // whose parent is CV_TERM is stored with entityType CV_TERM.
      newTag.setEntityType(entitySubtype.getParent());
      newTag.setEntitySubtype(entitySubtype);
      this.save(newTag);
    }

    // Equals the number of tags saved.
    return objectiveTagsToInsert.size();
  }

  @Override
  public int removeObjectiveTags(EntityType entitySubtype) {
    if (entitySubtype.getParent() == null)
      throw new IllegalArgumentException("Tags are not generated for " + entitySubtype + ". Only subtype are allowed");

    Session session = sessionFactory.getCurrentSession();
    SQLQuery query = session.createSQLQuery(session.getNamedQuery(REMOVE_TAGS).getQueryString());
    query.setParameter("subtype_id", entitySubtype.getIntegerValue());
    // Deletes through a native statement and returns the affected row count.
    int removed = query.executeUpdate();
    return removed;
  }

  @Override
  public int removeObsoleteObjectiveTags(EntityType entitySubtype) {
    if (entitySubtype.getParent() == null)
      throw new IllegalArgumentException("Tags are not generated for " + entitySubtype + ". Only subtype are allowed");

    Session session = sessionFactory.getCurrentSession();
    SQLQuery query = null;
    // The query choice and its parameters mirror generateObjectiveTag for the same parent.
    switch (entitySubtype.getParent()) {
    case SEQUENCE_IDENTIFIER:
      query = session.createSQLQuery(session.getNamedQuery(REMOVE_OBSOLETE_SEQ_IDENTIFIER_TAG).getQueryString());
      query.setParameter("subtype_id", entitySubtype.getIntegerValue());
      query.setParameter("type_id", entitySubtype.getCvTypeIds().get(0));
      break;
    case CV_TERM:
      query = session.createSQLQuery(session.getNamedQuery(REMOVE_OBSOLETE_CV_TERMS_TAG).getQueryString());
      query.setParameterList("category_ids", entitySubtype.getCvTypeIds());
      query.setParameter("subtype_id", entitySubtype.getIntegerValue());
      break;
    default:
      throw new IllegalArgumentException("NOT implemented for: " + entitySubtype.getParent());
    }

    int removed = query.executeUpdate();
    return removed;
  }

  @Override
  public int countObjectiveTags(EntityType entitySubtype) {
    // Counts tags whose entitySubtype equals the argument. Unlike the other methods, it does not
    // check that the argument is a subtype.
    Criteria criteria = sessionFactory.getCurrentSession().createCriteria(ObjectiveTag.class);
    criteria.add(Restrictions.eq("entitySubtype", entitySubtype));
    criteria.setProjection(Projections.rowCount());
    return (Integer) criteria.uniqueResult();
  }

  @SuppressWarnings("unchecked")
  @Override
  public List<TagMatchDTO> listTagMatchesFromBeanIdsAndTypes(List<Long> beanids, EntityType objectTypeId, EntityType subjectSubTypeId) {

    // Only the subject type must be a subtype; objectTypeId is passed through without checks.
    if (subjectSubTypeId.getParent() == null)
      throw new IllegalArgumentException("Tags are not generated for " + subjectSubTypeId + ". Only subtype are allowed");

    // With no ids, an empty list is returned without touching the database.
    if (beanids.size() == 0)
      return new ArrayList<TagMatchDTO>();

    Session session = sessionFactory.getCurrentSession();
    SQLQuery query = session.createSQLQuery(session.getNamedQuery(SELECT_RELATED_TAGS_FROM_BEAN_IDS).getQueryString());
    query.setParameter("object_type_id", objectTypeId.getIntegerValue());
    query.setParameter("subject_sub_type_id", subjectSubTypeId.getIntegerValue());
    query.setParameterList("bean_ids", beanids);

    // Add each column to the result : MUST match list
    query.addScalar("nbOccurences", Hibernate.INTEGER);
    // Each alias is handed to the TagMatchDTO setter of the same name.
    query.addScalar("matchedTagId", Hibernate.LONG);
    query.addScalar("entityId", Hibernate.LONG);
    query.addScalar("entityType", Hibernate.INTEGER);
    query.addScalar("entitySubType", Hibernate.INTEGER);
    query.addScalar("entityName", Hibernate.STRING);
    query.addScalar("tagCount", Hibernate.INTEGER);
    query.setResultTransformer(Transformers.aliasToBean(TagMatchDTO.class));

    return query.list();
  }

  @SuppressWarnings("unchecked")
  @Override
  public List<TagMatchDTO> listTagMatchesFromOneBean(Long beanId, Class<? extends BaseBean> clazz) {
    // Only MasterIdentifier maps to MASTER and Publication to PUBLICATION. Any other class is
    // logged at debug level and gets null rather than an empty list, so callers must handle null.
    EntityType subjectSubTypeId = null;
    if (clazz.equals(MasterIdentifier.class))
      subjectSubTypeId = EntityType.MASTER;
    else if (clazz.equals(Publication.class))
      subjectSubTypeId = EntityType.PUBLICATION;
    else {
      if (logger.isDebugEnabled())
        logger.debug("Related tags are not indexed for " + clazz.getCanonicalName());
      return null;
    }

    if (subjectSubTypeId.getParent() == null)
      throw new IllegalArgumentException("Tags are not generated for " + subjectSubTypeId + ". Only subtype are allowed");

    Session session = sessionFactory.getCurrentSession();
    // Same mapping as listTagMatchesFromBeanIdsAndTypes, but filtered by a single bean_id and with
    // no object type bound.
    SQLQuery query = session.createSQLQuery(session.getNamedQuery(SELECT_RELATED_TAGS_FROM_ONE_BEAN).getQueryString());
    query.setParameter("subject_sub_type_id", subjectSubTypeId.getIntegerValue());
    query.setParameter("bean_id", beanId);

    // Add each column to the result : MUST match list
    query.addScalar("nbOccurences", Hibernate.INTEGER);
    query.addScalar("matchedTagId", Hibernate.LONG);
    query.addScalar("entityId", Hibernate.LONG);
    query.addScalar("entityType", Hibernate.INTEGER);
    query.addScalar("entitySubType", Hibernate.INTEGER);
    query.addScalar("entityName", Hibernate.STRING);
    query.addScalar("tagCount", Hibernate.INTEGER);
    query.setResultTransformer(Transformers.aliasToBean(TagMatchDTO.class));

    List<TagMatchDTO> list = query.list();
    return list;
  }

}
