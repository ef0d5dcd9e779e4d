package com.alvirio.nextprot.dataloader.processor;

/**
 * Quality qualifier processing.
 */
public interface QualityQualifierProcessor<T> {

	/**
	 * Process the quality qualifier of the given bean and return it.
	 */
	T processQualityQualifier(final T bean);
	
}
