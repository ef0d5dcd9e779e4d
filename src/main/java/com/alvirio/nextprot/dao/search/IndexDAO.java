/*
 * Declares how index data is built for bean classes: indexing a whole class, with an optional
 * count rebuild flag, or on several threads, indexing a single bean, and building spell-check and
 * auto-complete indexes, plus the base path those indexes live under.
 */
package com.alvirio.nextprot.dao.search;

import com.alvirio.nextprot.datamodel.BaseBean;

public interface IndexDAO {

	String GRAMMED_WORDS_FIELD = "words";
	String SOURCE_WORD_FIELD = "sourceWord";
	String SOURCE_FIELD_NAME_FIELD = "origFieldName";
	String COUNT_FIELD = "count";

	String getIndexBase();

	<T extends BaseBean> void index(Class<T> clazz, Boolean... rebuildCount);

	<T extends BaseBean> void indexMultiyThread(Class<T> clazz);

	<T extends BaseBean> void index(T bean);

	<T extends BaseBean> void buildSpellCheck(Class<T> clazz);

	<T extends BaseBean> void buildAutoComplete(Class<T> clazz);

}
