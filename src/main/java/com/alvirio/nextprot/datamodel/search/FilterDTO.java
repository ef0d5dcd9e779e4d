package com.alvirio.nextprot.datamodel.search;

import java.io.Serializable;

/**
 * The value of one search filter for a bean, indexed by {@link SearchFiltersClassBridge}.
 */
public class FilterDTO implements Serializable {

	private static final long serialVersionUID = -2837391473619270442L;

	private final SearchFilter filter;
	private final Boolean value;

	public FilterDTO(SearchFilter filter, Boolean value) {
		this.filter = filter;
		this.value = value;
	}

	public SearchFilter getFilter() {
		return filter;
	}

	public Boolean getValue() {
		return value;
	}
}
