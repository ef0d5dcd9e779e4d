package com.alvirio.nextprot.datamodel.search;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * One property filled at indexing time from the named SQL query queryName (":id" = bean id).
 * numberOfValues is the number of name/param column pairs of a FILTER query.
 */
@Target({})
@Retention(RetentionPolicy.RUNTIME)
public @interface InjectedProperty {

	String propertyName();

	String queryName();

	InjectedPropertyType indexedType() default InjectedPropertyType.INDEX_STRING;

	int numberOfValues() default 1;
}
