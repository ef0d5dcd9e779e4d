/*
 * Contract for postprocessing a bean, given either its unique name or the bean itself.
 */
package com.alvirio.nextprot.dataloader.processor;

public interface DataPostprocessor<T> {

	T processBean(String uniqueName);
	T processBean(T bean);
	T processBean(T bean, String str);
        void setDatasource(String dsname);
}
