/*
 * Plain holder for one accession, its datasource name and the list of synonyms to load for it;
 * getBeanId returns the accession, which SynonymsLoader uses to look up the identifier.
 */
package com.alvirio.nextprot.dataloader.synonym;

import com.alvirio.nextprot.dataloader.Wrapper;
import com.alvirio.nextprot.datamodel.identifier.IdentifierSynonym;

import java.util.List;

public class SynonymsWrapper implements Wrapper<List<IdentifierSynonym>> {
	
	private String datasource;
	private String ac;
	private List<IdentifierSynonym> wrappedBean;



    public String getDatasource() {
		return datasource;
	}

	public void setDatasource(String datasource) {
		this.datasource = datasource;
	}

	public String getAc() {
		return ac;
	}

	public void setAc(String ac) {
		this.ac = ac;
	}

	public List<IdentifierSynonym> getWrappedBean() {
		return wrappedBean;
	}

	public void setWrappedBean(List<IdentifierSynonym> wrappedBean) {
		this.wrappedBean = wrappedBean;
	}

    /**
     * The bean id is the accession itself, not a separate field.
     */
    @Override
    public String getBeanId() {

        return ac;
    }
}
