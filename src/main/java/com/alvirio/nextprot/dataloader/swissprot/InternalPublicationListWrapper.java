/*
 * Wraps the publication wrappers parsed for one Swiss-Prot entry, identified by the entry
 * accession, for InternalPublicationLoader to store.
 */
package com.alvirio.nextprot.dataloader.swissprot;

import com.alvirio.nextprot.dataloader.Wrapper;
import com.alvirio.nextprot.dataloader.publication.PublicationWrapper;

import java.util.List;

public class InternalPublicationListWrapper extends AbstractSwissProtEntryWrapper implements Wrapper<List<PublicationWrapper>> {

	List<PublicationWrapper> wrappedBean;

	@Override
	public String getBeanId() {
		return this.getAc();
	}

	public String getDatasource() {
		// Constant name that the loader uses to look up the datasource for every entry.
		return "Uniprot";
	}

	@Override
	public List<PublicationWrapper> getWrappedBean() {
		return wrappedBean;
	}

	public void setWrappedBean(List<PublicationWrapper> bean) {
		this.wrappedBean = bean;
	}
}
