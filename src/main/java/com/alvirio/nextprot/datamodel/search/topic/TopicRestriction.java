/*
 * Filters beans for a topic result by reading an enum-valued property through reflection and
 * checking it against a list of values. The include flag decides whether a listed value means keep
 * or drop.
 */
package com.alvirio.nextprot.datamodel.search.topic;

import com.alvirio.nextprot.datamodel.search.IndexFilter;
import com.alvirio.nextprot.exception.IndexException;

import java.lang.reflect.Method;
import java.util.List;

public class TopicRestriction {
	final Method method;
	final List<Enum<?>> possibleValues;
	final Boolean include;
	
	public TopicRestriction(final Method method, final List<Enum<?>> expectedValues, final IndexFilter.YesNo include) {
		this.method = method;
		this.possibleValues = expectedValues;
		// YES maps to true and NO to false.
		this.include = include.equals(IndexFilter.YesNo.YES);
	}
	
	/**
	 * Return true if the given bean property should be included in the topic result,
	 * otherwise return false.
	 */
	public boolean includeValue(Object bean) {
		try {
			Enum<?> property = (Enum<?>) method.invoke(bean);
			// Example: values [A, B] with include true gives true for A and false for C; with
			// include false both answers flip.
			return (this.possibleValues.contains(property))? this.include : !this.include; 
		} catch (Exception e) {
			// A failed reflective call, or a property value that is not an Enum, surfaces as
			// IndexException.
			throw new IndexException("Error while checking restriction for object.", e);
		}
		
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Methods: ").append(method.getName()).append("; ");
		sb.append("include: ").append(include).append("; ");
		sb.append("possible values [");
		for (Enum<?> val : this.possibleValues) {
			sb.append(val).append(", ");
		}
		sb.append("]").append("\n");
		return sb.toString();
	}
}
