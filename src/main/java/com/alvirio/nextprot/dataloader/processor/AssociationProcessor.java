/*
 * Contract for updating a parent's associations from a set of objects supplied by a datasource.
 * Its two overloads differ in how the source and the filtering databases are passed.
 */
package com.alvirio.nextprot.dataloader.processor;

import com.alvirio.nextprot.datamodel.cv.CvDatasource;
import com.alvirio.nextprot.datamodel.resource.DbXref;

import java.util.Collection;
import java.util.Set;

public interface AssociationProcessor<T, E> {

	public boolean processAssociation(T parent, Set<E> associatedObjects, DbXref source,CvDatasource datasource);
	public boolean processAssociation(T parent, Set<E> associatedObjects, Collection<String> included, CvDatasource datasource, Collection<String> evidenceDatabases);

}
