/*
 * Contract for assigning a status to a bean given directly, or found by entry accession or unique
 * name. The lookup variants return that bean.
 */
package com.alvirio.nextprot.dataloader;

import com.alvirio.nextprot.datamodel.type.cv.Status;

public interface StatusSetter<T> {

	void setStatusByBean(T bean, Status cvStatus);

	T setStatusByAccession(String entryAccession, Status cvStatus);

	T setStatusByUniqueName(String uniqueName, Status cvStatus);

}
