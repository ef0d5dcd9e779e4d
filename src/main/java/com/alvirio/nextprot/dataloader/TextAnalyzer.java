/*
 * Single-method contract that inspects a bean and returns a boolean result.
 */
package com.alvirio.nextprot.dataloader;

public interface TextAnalyzer<T> {

	public abstract boolean analyze(T bean);

}
