package com.alvirio.nextprot.dao.tag;

import com.alvirio.nextprot.dao.DAO;
import com.alvirio.nextprot.datamodel.tag.ObjectiveTagCount;
import com.alvirio.nextprot.datamodel.type.tag.EntityType;

public interface ObjectiveTagCountDAO extends DAO<ObjectiveTagCount, Long> {

  /**
   * Generate items count. Query the database for the tag counts of the given
   * subtype and saves the results.
   * 
   * @param entityType
   * @return the number of tag counts saved
   */
  int generateObjectiveTagCounts(EntityType entityType);

  /**
   * Removes the stored tag counts of the given subtype and returns how many rows were deleted.
   */
  int removeObjectiveTagCounts(EntityType entityType);

}
