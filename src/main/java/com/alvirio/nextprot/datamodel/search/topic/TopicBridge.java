package com.alvirio.nextprot.datamodel.search.topic;

import com.alvirio.nextprot.datamodel.search.IndexedValue;

import java.beans.PropertyDescriptor;

/**
 * A TopicBridge is used to format the object value into a IndexedValue object. This is needed for indexing classes that need special treatment,
 * like: extract a specific field from a structured object
 */
public interface TopicBridge {

	/**
	 * Builds the IndexedValue for the given bean, or returns null if nothing should be indexed
	 * 
	 * @param bean
	 * @param propDesc
	 * @return
	 */
	public IndexedValue getIndexedValue(Object bean, PropertyDescriptor propDesc);

}
