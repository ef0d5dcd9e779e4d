/*
 * Generic contract for holding a bean with its identifier and datasource.
 */
package com.alvirio.nextprot.dataloader;

public interface Wrapper<E> {

	E getWrappedBean();

	void setWrappedBean(E identifier);

	String getBeanId();

	String getDatasource();
}
