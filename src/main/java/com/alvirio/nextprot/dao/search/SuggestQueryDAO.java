/*
 * Declares two lookups scoped to a bean class: suggestions of terms similar to a field value, and
 * auto-completions for a field, with an optional cap on how many are returned.
 */
package com.alvirio.nextprot.dao.search;

import com.alvirio.nextprot.datamodel.BaseBean;

import java.util.List;

public interface SuggestQueryDAO {

	public <T extends BaseBean> List<String> suggestSimilar(Class<T> clazz, String field, String value);

	public <T extends BaseBean> List<String> autoComplete(Class<T> clazz, String field, String sourceField, Integer... maxValues);
}
