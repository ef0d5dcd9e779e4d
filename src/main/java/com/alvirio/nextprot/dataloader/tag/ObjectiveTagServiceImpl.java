/*
 * Implements each update as its own transaction, and each one removes existing rows before
 * generating new ones for an entity type. Entity types without a parent are skipped everywhere.
 * Tag and relationship generation also skip types whose parent is RESOURCE, while tag counts are
 * rebuilt for every type that has a parent.
 */
package com.alvirio.nextprot.dataloader.tag;

import com.alvirio.nextprot.dao.tag.ObjectiveTagCountDAO;
import com.alvirio.nextprot.dao.tag.ObjectiveTagDAO;
import com.alvirio.nextprot.dao.tag.ObjectiveTagRelationshipDAO;
import com.alvirio.nextprot.datamodel.type.tag.EntityType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * This class provide transactional methods for ObjectiveTag generation
 *
 */
@Service("objectiveTagService")
public class ObjectiveTagServiceImpl implements ObjectiveTagService {
	
	private Log logger = LogFactory.getLog(this.getClass());


    @Autowired
    private ObjectiveTagDAO objectiveTagDAO;

    @Autowired
    private ObjectiveTagRelationshipDAO objectiveTagRelationshipDAO;
    
    @Autowired
    private ObjectiveTagCountDAO objectiveTagCountDAO;
    
    @Transactional
	public int updateObjectiveTags(UpdateMode updateMode) {
		int newTags=0;
		for (EntityType entityType : EntityType.values()) {
			if (entityType.getParent() != null) {
				// Types under RESOURCE get neither cleaning nor generation here, so their tags are
				// left untouched.
				if (!entityType.getParent().equals(EntityType.RESOURCE)){
					cleanTags(entityType, updateMode);
					newTags += objectiveTagDAO.generateObjectiveTag(entityType);
				} 
			}
		}
		return newTags;
	}
	
	@Transactional
	public int updateObjectiveTagRelationships(EntityType subjectType, EntityType objectType) {
		
		// getParent is called with no null check, so callers must pass types that have a parent,
		// as the dispatcher does.
		if(subjectType.getParent().equals(EntityType.RESOURCE) || objectType.getParent().equals(EntityType.RESOURCE)){
			logger.info("Relationships between " + subjectType + " - " + objectType + " are not created for the time being");
			return 0;
		}
		
		// Rows for this pair are removed first, so each call rebuilds the pair from scratch
		// instead of adding to it.
		objectiveTagRelationshipDAO.removeObjectiveTagRelationship(subjectType, objectType);
		return objectiveTagRelationshipDAO.generateObjectiveTagRelationship(subjectType, objectType);
	}
	
	@Transactional
	public int updateObjectiveTagCount() {
		
		int total = 0;
		for (EntityType entityType : EntityType.values()) {
			if (entityType.getParent() != null) {
				// Counts for the type are cleared before regeneration, so the total reflects only
				// freshly generated counts.
				objectiveTagCountDAO.removeObjectiveTagCounts(entityType);
				total += objectiveTagCountDAO.generateObjectiveTagCounts(entityType);
			}
		}
		
		return total;
	}
	
	/**
	 * CLEAN_AND_UPDATE removes every tag of the type before regeneration, while UPDATE removes
	 * only the obsolete ones.
	 */
	private void cleanTags(EntityType entityType, UpdateMode updateMode){
		if(updateMode.equals(UpdateMode.CLEAN_AND_UPDATE))
			objectiveTagDAO.removeObjectiveTags(entityType);
		else
			objectiveTagDAO.removeObsoleteObjectiveTags(entityType);
	}

}
