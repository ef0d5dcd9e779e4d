package com.alvirio.nextprot.dao.tag;

import com.alvirio.nextprot.dao.DAO;
import com.alvirio.nextprot.datamodel.tag.ObjectiveTagRelationship;
import com.alvirio.nextprot.datamodel.type.tag.EntityType;

public interface ObjectiveTagRelationshipDAO extends DAO<ObjectiveTagRelationship, Long> {

  /**
   * Generate relationships between the 2 given objects for all their ids.
   * 
   * @param objectSubtype
   * @param subjectSubtype
   * @return count
   */
  int generateObjectiveTagRelationship(EntityType objectSubtype, EntityType subjectSubtype);

  /**
   * Counts the stored relationships between the two given subtypes.
   */
  int countObjectiveTagRelationships(EntityType objectSubtype, EntityType subjectSubtype);

  /**
   * Removes the relationships between the two subtypes and returns how many rows were deleted.
   */
  int removeObjectiveTagRelationship(EntityType objectSubtype, EntityType subjectSubtype);

}
