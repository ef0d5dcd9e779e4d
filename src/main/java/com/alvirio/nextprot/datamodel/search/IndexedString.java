package com.alvirio.nextprot.datamodel.search;

import java.io.Serializable;

/**
 * A string injected at indexing time. Its value carries a default {@link Topic}, so a collection of
 * IndexedString annotated with a topic puts each value into that topic.
 */
public class IndexedString implements Serializable {

	private static final long serialVersionUID = 3212416378207441190L;

	@Topic
	private final String value;

	public IndexedString(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
