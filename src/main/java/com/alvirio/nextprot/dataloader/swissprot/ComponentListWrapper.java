package com.alvirio.nextprot.dataloader.swissprot;

import com.alvirio.nextprot.dataloader.Wrapper;
import com.alvirio.nextprot.datamodel.identifier.IdentifierSynonym;

import java.util.List;

/**
 * Names of the components of one entry (e.g. the chains of a polyprotein).
 */
public class ComponentListWrapper extends AbstractSwissProtEntryWrapper implements Wrapper<List<IdentifierSynonym>> {

	private static final long serialVersionUID = -3972130560148893626L;

	private List<IdentifierSynonym> wrappedBean;

	@Override
	public List<IdentifierSynonym> getWrappedBean() {
		return wrappedBean;
	}

	@Override
	public void setWrappedBean(List<IdentifierSynonym> wrappedBean) {
		this.wrappedBean = wrappedBean;
	}

	@Override
	public String getBeanId() {
		return getAc();
	}

	/**
	 * Fixed value, as for InternalPublicationListWrapper: the entry loader sets no datasource on
	 * this part.
	 */
	@Override
	public String getDatasource() {
		return "Uniprot";
	}
}
