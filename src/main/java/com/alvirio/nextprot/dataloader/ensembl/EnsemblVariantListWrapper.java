/*
 * Wraps a list of raw variants keyed by an Ensembl gene id. Setting the datasource copies it onto
 * every variant already in the list.
 */
package com.alvirio.nextprot.dataloader.ensembl;

import com.alvirio.nextprot.dataloader.Wrapper;
import com.alvirio.nextprot.dataloader.dto.RawAnnotation;
import com.alvirio.nextprot.dataloader.dto.RawVariant;

import java.util.List;

public class EnsemblVariantListWrapper implements Wrapper<List<RawVariant>> {

	private String datasource;
	private String ensemblGeneId;
	private List<RawVariant> wrappedBean;

	public String getEnsemblGeneId() {
		return ensemblGeneId;
	}

	public void setEnsemblGeneId(String geneId) {
		this.ensemblGeneId = geneId;
	}

	public List<RawVariant> getWrappedBean() {
		return wrappedBean;
	}

	public void setWrappedBean(List<RawVariant> wrappedBean) {
		this.wrappedBean = wrappedBean;
	}

	/**
	 * The bean id is the Ensembl gene id, not a value taken from the wrapped variants.
	 */
	public String getBeanId() {
		return ensemblGeneId;
	}

	public String getDatasource() {
		return datasource;
	}

	/**
	 * Propagation happens only here and in explicit propagateDatasource calls. A list set later
	 * through setWrappedBean keeps whatever datasource its variants already had until
	 * propagateDatasource is called again.
	 */
	public void setDatasource(String datasource) {
		this.datasource = datasource;
		propagateDatasource();
	}

	public void propagateDatasource() {
		// Does nothing for a null or empty list or a null datasource, so an unset datasource never
		// overwrites the variants' own values.
		if (getWrappedBean() == null || getWrappedBean().isEmpty() || getDatasource() == null) {
			return;
		}
		for (RawAnnotation rawAnnot : getWrappedBean()) {
			rawAnnot.setDatasource(getDatasource());
		}
	}

}
