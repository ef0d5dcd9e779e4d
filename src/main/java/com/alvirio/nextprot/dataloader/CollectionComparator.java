/*
 * Splits two collections into elements found in both, only in the first, and only in the second,
 * using equals and hashCode. All work happens in the constructor, so the getters return
 * precomputed results. The results are hash-based, so duplicates within either input collapse.
 */
package com.alvirio.nextprot.dataloader;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

import org.apache.commons.collections.CollectionUtils;

public class CollectionComparator<T> {

	private Collection<T> firstCollection;
	private Collection<T> secondCollection;

	private HashMap<T, T> commonElements;
	private Collection<T> onlyInFirstCollection;
	private Collection<T> onlyInSecondCollection;

	public CollectionComparator(Collection<T> firstCollection, Collection<T> secondCollection) {
		this.firstCollection = firstCollection;
		this.secondCollection = secondCollection;
		initCollections();
		compareCollections();
	}

	private void initCollections() {
		commonElements = new HashMap<T, T>();
		onlyInFirstCollection = new HashSet<T>();
		onlyInSecondCollection = new HashSet<T>();
	}

	/**
	 * If both inputs are null or empty, every result stays empty. If only one is empty, the other
	 * goes wholly into its "only in" set.
	 */
	private void compareCollections() {

		// Check parameters
		if (CollectionUtils.isEmpty(firstCollection) && CollectionUtils.isEmpty(secondCollection)) {
			return;
		}

		if (CollectionUtils.isEmpty(firstCollection)) {
			getOnlyInSecondCollection().addAll(secondCollection);
			return;
		}

		if (CollectionUtils.isEmpty(secondCollection)) {
			getOnlyInFirstCollection().addAll(firstCollection);
			return;
		}

		// Compare collections

		getOnlyInSecondCollection().addAll(secondCollection);

		// Every element of the second collection starts as unmatched and is removed once an
		// element of the first matches it. Example: first {a,b} and second {b,c} give common
		// {b→b}, only-first {a} and only-second {c}.
		for (T bean1 : firstCollection) {

			if (onlyInSecondCollection.contains(bean1)) {
				// The map pairs the first collection's element with the equal instance from the
				// second, so callers reach both objects. retrieveElement must run before remove,
				// or it finds nothing.
				commonElements.put(bean1, retrieveElement(bean1, onlyInSecondCollection));
				onlyInSecondCollection.remove(bean1);
			} else {
				onlyInFirstCollection.add(bean1);
			}
		}
	}

	/**
	 * Linear scan that returns the collection's own instance equal to bean1, or null if none is
	 * equal.
	 */
	private T retrieveElement(T bean1, Collection<T> collection) {

		for (T bean2 : collection) {
			if (bean2.equals(bean1)) {
				return bean2;
			}
		}
		return null;
	}

	public HashMap<T, T> getCommonElements() {
		return commonElements;
	}

	public Collection<T> getOnlyInFirstCollection() {
		return onlyInFirstCollection;
	}

	public Collection<T> getOnlyInSecondCollection() {
		return onlyInSecondCollection;
	}
}
