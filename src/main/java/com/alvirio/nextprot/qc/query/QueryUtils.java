package com.alvirio.nextprot.qc.query;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Hibernate;
import org.hibernate.type.Type;

/**
 * Utilities to create and use {@link QueryField}
 */

public class QueryUtils {

	/**
	 * Build the {@link QueryField} out of a list of columns
	 * @param fieldAliases
	 * @return
	 */
	public static List<QueryField> initQueryTransformers(String[] fieldAliases) {
		List<QueryField> queryTransformers = new ArrayList<QueryField>();
		for (String alias : fieldAliases) {
			queryTransformers.add(new QueryField(alias, defineType(alias)));
		}
		return queryTransformers;
	}

	/**
	 * Specifies the hibernate type of a field. We only see three types. Easy to manage.
	 * @param alias
	 * @return
	 */
	public static Type defineType(String alias) {
		// Case-insensitive suffix match: "id" and "cvCategoryId" give Long, "annotationNum" gives
		// Integer, "accession" gives String.
		if (alias.toLowerCase().endsWith("id")) {
			return Hibernate.LONG;
		} else if (alias.toLowerCase().endsWith("num")) {
			return Hibernate.INTEGER;
		} else {
			return Hibernate.STRING;
		}
	}
	
	/**
	 * Converts a query field value to its string form; null gives an empty string.
	 * @param field
	 * @param type
	 * @return
	 */
	public static String fieldToString(Object field, Type type) {
		// The casts assume addScalar read the column with the type from defineType; a value of
		// another class throws ClassCastException.
		if (field == null) {
			return "";
		} else if (type.equals(Hibernate.LONG)) {
			return ((Long)field).toString();
		} else if (type.equals(Hibernate.INTEGER)) {
			return ((Integer)field).toString();
		} else {
			// Every other type is treated as a String.
			return (String) field;
		}
	}
}
