/*
 * Pairs a column alias with the Hibernate type used to declare its scalar and to convert its value
 * to text.
 */
package com.alvirio.nextprot.qc.query;

import org.hibernate.type.Type;

/**
 * Represents a field in a query.
 */

public class QueryField {
	
	final String alias;
	final Type hibernateType;
	
	public QueryField(String alias, Type hibernateType) {
		this.alias = alias;
		this.hibernateType = hibernateType;
	}

	public String getAlias() {
		return alias;
	}

	public Type getHibernateType() {
		return hibernateType;
	}
}
