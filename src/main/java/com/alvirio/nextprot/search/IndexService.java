/*
 * Declares rebuilding the search indexes: everything, one master entry, or one class chosen by
 * name.
 */
package com.alvirio.nextprot.search;

public interface IndexService {

	public void indexAll();

	public void indexOneMaster(String uniqueName);

	void indexOneClass(String className);

}
