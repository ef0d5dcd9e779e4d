/*
 * Single-method contract that updates a bean and returns a boolean outcome.
 */
package com.alvirio.nextprot.dataloader;

public interface Tracker<T> {

	boolean updateBean(T bean);
}
