package com.alvirio.nextprot.dao.tag;

import com.alvirio.nextprot.dao.DAO;
import com.alvirio.nextprot.datamodel.BaseBean;
import com.alvirio.nextprot.datamodel.tag.ObjectiveTag;
import com.alvirio.nextprot.datamodel.type.tag.EntityType;

import java.util.List;

public interface ObjectiveTagDAO extends DAO<ObjectiveTag, Long> {

  /**
   * Generate from SQL query items for the given subtype and saves them in the
   * object_tag table.
   * 
   * @param entityType
   *          the list of given types can be found in EntityType.
   * @return the number of ObjectiveTag rows inserted in the database
   */
  int generateObjectiveTag(EntityType entityType);

  /**
   * Removes item from object_tag table.
   * 
   * @param entityType
   * @return the number of ObjectiveTag rows deleted in the database
   */
  int removeObjectiveTags(EntityType entityType);

  /**
   * Removes obsolete items for the given subtype.
   * 
   * @param entityType
   * @return the number of ObjectiveTag rows deleted in the database
   */
  int removeObsoleteObjectiveTags(EntityType entityType);

  /**
   * Counts the stored tags whose subtype equals the given type.
   */
  int countObjectiveTags(EntityType entityType);

  /**
   * Lists tag matches of the given bean ids for one object type and one tag subtype. An empty id
   * list gives an empty list.
   */
  List<TagMatchDTO> listTagMatchesFromBeanIdsAndTypes(List<Long> nextprotpublicationids, EntityType objectTypeId,
      EntityType tagTypeId);

  /**
   * Lists the tag matches of a single bean.
   */
  List<TagMatchDTO> listTagMatchesFromOneBean(Long beanId, Class<? extends BaseBean> beanClass);

}
