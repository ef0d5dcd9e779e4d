package com.alvirio.nextprot.dao.hibernatesearch;

import com.alvirio.nextprot.dao.PagingParams;

public class QuickSearchDefaultParams {

	/**
	 * A slop of 0 makes quoted phrases match only adjacent words in order.
	 */
	public static final int PHRASE_SLOPE = 0;

	/**
	 * Default page number and size for paging for list of data
	 */
	public static final PagingParams DEFAULT_PAGING = new PagingParams(1, 10);
}
