package com.alvirio.nextprot.dao.resource;

import com.alvirio.nextprot.dao.DAO;
import com.alvirio.nextprot.datamodel.resource.ExperimentalContext;

/**
 * Data access for ExperimentalContext entities, keyed by Long ids, found singly by MD5 key or
 * synonym.
 */
public interface ExperimentalContextDAO extends DAO<ExperimentalContext, Long> {

	/**
	 * @param md5 The md5 key of the experimental context
	 * @return the Experimental Condition matching an MD5 key
	 */
	public ExperimentalContext findByMd5(String md5);

    /**
     * @param synonym a synonym name
     * @return Get the exp context CV for a synonym
     */
	public ExperimentalContext findBySynonym(String synonym);

}
