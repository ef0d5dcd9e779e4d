/*
 * Rebuilds the objective tag data through ObjectiveTagService in three steps: tags first, then
 * relationships between pairs of entity types, then tag counts. Each step's returned total is
 * gathered into a map keyed by TagStatistics. The update mode is fixed at UPDATE, so tag
 * generation removes only obsolete tags rather than clearing them all.
 */
package com.alvirio.nextprot.dataloader.tag;

import com.alvirio.nextprot.datamodel.type.tag.EntityType;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * This class tries to update ObjectiveTag system, by generating the objective tags, their cardinality relationship between types, etc.
 * </p>
 * <p>
 * The entry point of this dispatcher is "dispatch()"
 * </p>
 */
@Service("objectiveTagDispatcher")
public class ObjectiveTagDispatcher {

	public static enum TagStatistics {TAGS, RELATIONSHIPS, TAG_COUNTS};

	private static Log logger = LogFactory.getLog(ObjectiveTagDispatcher.class);
	/**
	 * With no setter in this class, every dispatch runs tag generation in UPDATE mode.
	 */
	private ObjectiveTagService.UpdateMode updateMode = ObjectiveTagService.UpdateMode.UPDATE;

    @Autowired
	private ObjectiveTagService service;

	public Map<TagStatistics, Integer> dispatch() {
		// Note: order matters here
		final int tags = generateObjectiveTags();
		final int rels = generateObjectiveTagRelationships();
		final int counts = generateObjectiveTagCount();

		final Map<TagStatistics, Integer> stats = new HashMap<TagStatistics, Integer>();
		stats.put(TagStatistics.TAGS, tags);
		stats.put(TagStatistics.RELATIONSHIPS, rels);
		stats.put(TagStatistics.TAG_COUNTS, counts);

		return stats;
	}

	private int generateObjectiveTags() {
		return service.updateObjectiveTags(updateMode);
	}

	/**
	 * Visits a pair only when both types have a parent, the parents differ and the object's
	 * integer value is greater than the subject's, so each unordered pair is sent once; types with
	 * values 2 and 5 under different parents give only the pair (2, 5).
	 */
	private int generateObjectiveTagRelationships() {
		int rels = 0;
		for (EntityType subject : EntityType.values()) {
			if (subject.getParent() != null) {
				for (EntityType object : EntityType.values()) {
					if (object.getParent() != null && !subject.getParent().equals(object.getParent())) {
						if(object.getIntegerValue() > subject.getIntegerValue()){
							logger.info("Generating relationship between: " + subject + " - " + object);
							rels += service.updateObjectiveTagRelationships(subject, object);
							// rels here is the running total across all pairs so far, not the
							// count for this pair alone.
							if(logger.isDebugEnabled())
								logger.debug(subject + " - " + object + "[" + rels + "] relationships.");
						}
					}
				}
			}
		}
		return rels;
	}

	private int generateObjectiveTagCount() {
		final int tagCounts = service.updateObjectiveTagCount();
		if(logger.isDebugEnabled())
			logger.debug("tagCounts [" + tagCounts + "]");
		return tagCounts;
	}

}
