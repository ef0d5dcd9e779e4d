package com.alvirio.nextprot.datamodel.search;

import java.util.List;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.hibernate.search.bridge.FieldBridge;
import org.hibernate.search.bridge.LuceneOptions;

/**
 * Field bridge of the search filters (List of {@link FilterDTO}) of a bean: the label of each filter
 * whose value is true (e.g. "hasDisease") becomes a value of the untokenized field of the bridge
 * ("filters"). The full-text filter "booleanFilter" (parameter fieldName = filter label) keeps the
 * documents holding that label. False and null filters add nothing.
 */
public class SearchFiltersClassBridge implements FieldBridge {

	@SuppressWarnings("unchecked")
	public void set(String name, Object value, Document document, LuceneOptions luceneOptions) {
		if (value == null)
			return;

		for (FilterDTO filter : (List<FilterDTO>) value) {
			if (Boolean.TRUE.equals(filter.getValue()))
				document.add(new Field(name, filter.getFilter().getLabel(), luceneOptions.getStore(), luceneOptions.getIndex(),
						luceneOptions.getTermVector()));
		}
	}
}
