/*
 * Builds and deletes ObjectiveTagCount rows for one entity subtype. generateObjectiveTagCounts
 * takes the SQL text of a named query, runs it as a native query, maps each row into a TagCountDTO
 * with aliasToBean, and saves one ObjectiveTagCount per row. removeObjectiveTagCounts runs another
 * named native statement to delete them. Both accept only subtypes and work in the current
 * session, so they need an active session context.
 */
package com.alvirio.nextprot.dao.tag.hibernate;

import com.alvirio.nextprot.dao.AbstractDAO;
import com.alvirio.nextprot.dao.tag.ObjectiveTagCountDAO;
import com.alvirio.nextprot.dao.tag.TagCountDTO;
import com.alvirio.nextprot.datamodel.tag.ObjectiveTag;
import com.alvirio.nextprot.datamodel.tag.ObjectiveTagCount;
import com.alvirio.nextprot.datamodel.type.tag.EntityType;

import java.util.List;

import org.hibernate.Hibernate;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.transform.Transformers;
import org.springframework.stereotype.Repository;

@Repository
public class ObjectiveTagCountDAOImpl extends AbstractDAO<ObjectiveTagCount, Long>
    implements ObjectiveTagCountDAO {

  /**
   * Names of named queries that must exist in the Hibernate mapping.
   */
  private final String COUNT_TAG_RELATIONSHIPS = "countTagRelationshipsByEntityType";
  private final String REMOVE_TAG_COUNTS = "removeObjectiveTagCounts";

  @Override
  public Class<ObjectiveTagCount> getPersistentClass() {
    return ObjectiveTagCount.class;
  }

  @SuppressWarnings("unchecked")
  @Override
  public int generateObjectiveTagCounts(EntityType entityType) {
    // A subtype is a type with a parent; passing a top-level type fails before any query runs.
    if (entityType.getParent() == null)
      throw new IllegalArgumentException("Only subtype can be specified. " + entityType + " is not a subtype");

    Session session = this.getCurrentSession();
    // Re-creating the named query's SQL text as an SQLQuery lets scalar types and a result
    // transformer be attached to it.
    SQLQuery query = session.createSQLQuery(session.getNamedQuery(COUNT_TAG_RELATIONSHIPS).getQueryString());
    query.setParameter("subtype_id", entityType.getIntegerValue());
    query.addScalar("count", Hibernate.INTEGER);
    query.addScalar("tagId", Hibernate.LONG);
    query.addScalar("entityTypeId", Hibernate.INTEGER);
    // The aliases count, tagId and entityTypeId must match setters on TagCountDTO.
    query.setResultTransformer(Transformers.aliasToBean(TagCountDTO.class));

    List<TagCountDTO> dtos = query.list();
    saveCounts(dtos);
    // Equals the number of counts saved, because every queried row is saved.
    return dtos.size();
  }

  /**
   * Saves the given tag counts.
   * 
   * @param dtos
   */
  private void saveCounts(List<TagCountDTO> dtos) {
    for (TagCountDTO dto : dtos) {
      // The tag is built from its id alone and only links the count to an existing tag.
      ObjectiveTag tag = new ObjectiveTag(dto.getTagId());
      tag.setHbnVersion(0); // Set 0 for new object
      ObjectiveTagCount count = new ObjectiveTagCount();
      count.setObjectiveTag(tag);
      // Converts the integer type id from the row back into an EntityType.
      count.setEntitySubtype(EntityType.getTypeByIntegerValue(dto.getEntityTypeId()));
      count.setCount(dto.getCount());
      this.save(count);
    }
  }

  @Override
  public int removeObjectiveTagCounts(EntityType entityType) {
    if (entityType.getParent() == null)
      throw new IllegalArgumentException("Only subtype can be specified. " + entityType + " is not a subtype");

    Session session = this.getCurrentSession();
    SQLQuery query = session.createSQLQuery(session.getNamedQuery(REMOVE_TAG_COUNTS).getQueryString());
    query.setParameter("subtype_id", entityType.getIntegerValue());
    // Returns the number of rows the delete affected.
    return query.executeUpdate();
  }

}
