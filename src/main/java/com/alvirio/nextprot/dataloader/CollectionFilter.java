/*
 * Keeps the elements of a collection whose "datasource" bean property equals a given datasource.
 * The property is read reflectively through a PropertyDescriptor built from the first element's
 * class. Filtering runs in the constructor, and getFilteredCollection returns the matches.
 */
package com.alvirio.nextprot.dataloader;

import com.alvirio.nextprot.datamodel.cv.CvDatasource;
import com.alvirio.nextprot.exception.LoaderException;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Collection;

public class CollectionFilter<T> {

	private PropertyDescriptor datasourceDesc;
	private Collection<T> filteredCollection;

	public CollectionFilter(Collection<T> collection, CvDatasource datasource) {

		// A null or empty input leaves filteredCollection null, so the getter returns null.
		if ((collection == null) || collection.isEmpty()) {
			return;
		}

		// The descriptor is built from the first element's class only. Any element whose class
		// lacks that getter makes invoke fail, which surfaces as LoaderException.
		initPropertyDescriptor(collection.iterator().next());
		filterCollection(collection, datasource);
	}

	public Collection<T> getFilteredCollection() {
		// Returns null rather than an empty list when nothing matched.
		return ((this.filteredCollection != null) && !this.filteredCollection.isEmpty() ? this.filteredCollection : null);
	}

	private void filterCollection(Collection<T> collection, CvDatasource datasource) {

		filteredCollection = new ArrayList<T>();

		for (T object : collection) {
			CvDatasource objectDatasource = getDatasource(object);
			// equals is called on the requested datasource, so elements whose datasource is null
			// simply don't match.
			if (datasource.equals(objectDatasource)) {
				filteredCollection.add(object);
			}
		}

	}

	private void initPropertyDescriptor(T object) {
		try {
			// This constructor requires both a getter and a setter for "datasource". Without them,
			// IntrospectionException is rethrown as IllegalArgumentException.
			datasourceDesc = new PropertyDescriptor("datasource", object.getClass());
		} catch (IntrospectionException e) {
			throw new IllegalArgumentException("No datasource property in " + object.getClass().getSimpleName(), e);
		}
	}

	private CvDatasource getDatasource(T object) {
		try {
			return ((CvDatasource) datasourceDesc.getReadMethod().invoke(object));
		} catch (Exception e) {
			System.err.println(e.getMessage());
			throw new LoaderException("Error while accession datasource property.", e);
		}
	}

}
