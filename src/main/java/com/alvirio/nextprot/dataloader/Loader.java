/*
 * Contract for loading one entity or a list of entities into beans, with hooks for injecting
 * related and secondary related beans.
 */
package com.alvirio.nextprot.dataloader;

import com.alvirio.nextprot.datamodel.BaseBean;

import java.util.List;

public interface Loader<T, E> {

	T load(E entity);

	List<T> load(List<E> entities);

	void injectRelatedEntity(BaseBean bean);

	void injectSecondaryRelatedEntity(BaseBean bean);

}
