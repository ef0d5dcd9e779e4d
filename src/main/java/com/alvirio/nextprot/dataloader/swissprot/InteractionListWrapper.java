/*
 * Holds the interactions parsed for one Swiss-Prot entry, identified by the entry accession,
 * together with the datasource name that InteractionLoader resolves before storing them.
 */
package com.alvirio.nextprot.dataloader.swissprot;

import com.alvirio.nextprot.dataloader.Wrapper;
import com.alvirio.nextprot.datamodel.interaction.Interaction;

import java.util.List;

public class InteractionListWrapper extends AbstractSwissProtEntryWrapper implements Wrapper<List<Interaction>> {
	
    private String datasource; 
	List<Interaction> wrappedBean;
	
	@Override
	public List<Interaction> getWrappedBean() {
		return wrappedBean;
	}
	
	public void setWrappedBean(List<Interaction> wrappedBean) {
		this.wrappedBean = wrappedBean;
	}
	
	@Override
	public String getBeanId() {
		return getAc();
	}
	
	/**
	 * Scans the list in order and returns the first interaction whose cross-reference accession
	 * matches exactly, or null if none does; wrappedBean must be set first.
	 */
	public Interaction getInteractionByAccession(String accession) {
		
		for (Interaction interaction : wrappedBean) {
			if (interaction.getDbXref().getAccession().equals(accession)) {
				return interaction;
			}
		}		
		return null;
	}

	public String getDatasource() {
		return datasource;
	}
	
	public void setDatasource(String datasource) {
		this.datasource = datasource;
	}
}
