/*
 * Input record for MappingPeptidesOnMasterLoader. It carries the master, the peptides to map as
 * database ids or MD5s, and an optional PTM propagation flag. The loader uses peptideIds when they
 * are non-null and peptidesMd5 otherwise. It treats a null ptmPropagation the same as true.
 */
package com.alvirio.nextprot.dataloader.proteomics;

import com.alvirio.nextprot.dataloader.Wrapper;
import com.alvirio.nextprot.datamodel.identifier.MasterIdentifier;

import java.util.List;

public class MappingPeptidesOnMasterWrapper implements Wrapper<MasterIdentifier> {

	private String datasource;
	private MasterIdentifier wrappedBean;
	private List<Long> peptideIds;
	private List<String> peptidesMd5;
	private List<String> peptideSequences;
	/**
	 * Boxed so that null can mean unset, which the loader treats as enabled.
	 */
	private Boolean ptmPropagation;
	
	/**
	 * Throws NullPointerException if called before setWrappedBean, since it reads the wrapped
	 * bean's unique name.
	 */
	public String getBeanId() {
		return wrappedBean.getUniqueName();
	}

	public MasterIdentifier getWrappedBean() {
		return wrappedBean;
	}

	public void setWrappedBean(MasterIdentifier wrappedBean) {
		this.wrappedBean = wrappedBean;
	}

	public List<Long> getPeptideIds() {
		return peptideIds;
	}

	public void setPeptideIds(List<Long> peptideIds) {
		this.peptideIds = peptideIds;
	}	
	
	public List<String> getPeptidesMd5() {
		return peptidesMd5;
	}

	public void setPeptidesMd5(List<String> peptidesMd5) {
		this.peptidesMd5 = peptidesMd5;
	}

	public List<String> getPeptideSequences() {
		return peptideSequences;
	}

	public void setPeptideSequences(List<String> peptideSequences) {
		this.peptideSequences = peptideSequences;
	}

	public String getDatasource() {
		return datasource;
	}

	public void setDatasource(String datasource) {
		this.datasource = datasource;
	}

	public Boolean isPtmPropagation() {
		return ptmPropagation;
	}

	public void setPtmPropagation(Boolean ptmPropagation) {
		this.ptmPropagation = ptmPropagation;
	}

}
