package com.alvirio.nextprot.datamodel.search;

/**
 * How the result of an {@link InjectedProperty} query is injected into the bean: INDEX_STRING sets a
 * List of IndexedString on the property, FILTER adds search filters (name/value column pairs).
 */
public enum InjectedPropertyType {
	INDEX_STRING, FILTER
}
