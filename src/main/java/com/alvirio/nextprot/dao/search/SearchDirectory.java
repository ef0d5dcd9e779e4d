/*
 * Derives the directory path of a bean class's spell-check or auto-suggest index under a base
 * path, from the class's fully qualified name plus a suffix per index type.
 */
package com.alvirio.nextprot.dao.search;

import com.alvirio.nextprot.datamodel.BaseBean;
import com.alvirio.nextprot.exception.IndexException;

import java.io.File;

public class SearchDirectory {

	private static String SPELL_EXTENSION = "-spell";
	private static String AUTOCOMPLETE_EXTENSION = "-complete";

	public static enum IndexType {
		SPELL, AUTOSUGGEST
	};

	/**
	 * Builds the directory name for writing/reading indexes.
	 */
	public static final <T extends BaseBean> String buildDirName(String indexBase, Class<T> clazz, IndexType type) {
		// For example, base /idx, class a.B and SPELL give /idx/a.B-spell when the separator is
		// "/". A null type throws NullPointerException at the switch.
		String dir = indexBase + File.separator + clazz.getName();
		switch (type) {
			case SPELL:
				return dir + SPELL_EXTENSION;
			case AUTOSUGGEST:
				return dir + AUTOCOMPLETE_EXTENSION;
			default:
				throw new IndexException("Not a valid indexType: " + type);
		}
	}
}
