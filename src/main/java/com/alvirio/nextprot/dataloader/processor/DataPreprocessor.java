/*
 * Contract for preprocessing a bean, with a flag that selects strict handling.
 */
package com.alvirio.nextprot.dataloader.processor;

public interface DataPreprocessor<T> {
	T preprocessWrapper(T bean, boolean isStrict);
}
