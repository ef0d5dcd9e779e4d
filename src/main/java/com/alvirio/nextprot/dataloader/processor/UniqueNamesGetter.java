/*
 * Contract for listing the unique names and main accessions of every stored bean of type T, which
 * dispatchers use to enumerate their entries.
 */
package com.alvirio.nextprot.dataloader.processor;

import com.alvirio.nextprot.datamodel.BaseBean;

import java.util.List;

public interface UniqueNamesGetter<T extends BaseBean> {
	List<String> getAllUniqueNames();
	List<String> getAllMainAccessions();
}
