package com.alvirio.nextprot.dataloader.swissprot;

import java.util.List;
import java.util.Map;

/**
 * Builds (or looks up) beans of type T from a source E, usually keeping the results in a cache.
 */
public interface BeanFactory<T, E> {

	T getBean(E parameter);

	/**
	 * @param rollback
	 *            when true a bean that cannot be built raises an exception instead of giving null
	 */
	T getBean(E parameter, boolean rollback);

	List<T> getBeans(List<E> parameters);

	/**
	 * Maps each bean built from the parameters to its stored counterpart.
	 */
	Map<T, T> getMappingBeans(List<E> parameters);

	void clearCache();
}
