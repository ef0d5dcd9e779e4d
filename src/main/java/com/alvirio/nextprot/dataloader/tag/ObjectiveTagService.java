/*
 * Contract for rebuilding objective tags, pairwise relationships between entity types and per-type
 * tag counts, each returning a count.
 */
package com.alvirio.nextprot.dataloader.tag;

import com.alvirio.nextprot.datamodel.type.tag.EntityType;

public interface ObjectiveTagService {
	
	public enum UpdateMode {CLEAN_AND_UPDATE, UPDATE};
	
	int updateObjectiveTags(UpdateMode mode);
	int updateObjectiveTagRelationships(EntityType subjectType, EntityType objectType);
	int updateObjectiveTagCount();

}
