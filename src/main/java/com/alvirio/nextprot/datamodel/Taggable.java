/*
 * Contract for objects exposing a type, unique name and summary.
 */
package com.alvirio.nextprot.datamodel;

public interface Taggable {

	String getType();

	String getUniqueName();

	String getSummary();

}
