/*
 * Holds one parsed antibody entry while it is loaded: the antibody bean, its summary annotation
 * list, the UniProt ids it maps to and the datasource name. Its bean id is the accession of the
 * wrapped antibody's cross-reference.
 */
package com.alvirio.nextprot.dataloader.expression;

import com.alvirio.nextprot.dataloader.Wrapper;
import com.alvirio.nextprot.dataloader.swissprot.AnnotationListWrapper;
import com.alvirio.nextprot.datamodel.identifier.AntibodyIdentifier;

import java.util.List;

public class AntibodyEntryWrapper implements Wrapper<AntibodyIdentifier> {
	
	private String datasource;
	private AntibodyIdentifier wrappedBean;
	private AnnotationListWrapper summaryAnnotations;
	/**
	 * The antibody identifier loader uses these to find masters only when the antibody has no bio
	 * sequence.
	 */
	private List<String> uniprotIds;

	@Override
	public String getBeanId() {
		// Requires a wrapped bean with a DbXref set; otherwise this throws NullPointerException.
		return wrappedBean.getDbXref().getAccession();
	}
	
	@Override
	public AntibodyIdentifier getWrappedBean() {
		return wrappedBean;
	}

	@Override
	public void setWrappedBean(AntibodyIdentifier wrappedBean) {
		this.wrappedBean = wrappedBean;
	}
	 
	public AnnotationListWrapper getSummaryAnnotations() {
		return summaryAnnotations;
	}
	public void setSummaryAnnotations(AnnotationListWrapper summaryAnnotations) {
		this.summaryAnnotations = summaryAnnotations;
	}
	public List<String> getUniprotIds() {
		return uniprotIds;
	}
	public void setUniprotIds(List<String> uniprotIds) {
		this.uniprotIds = uniprotIds;
	}
	public String getDatasource() {
		return datasource;
	}
	public void setDatasource(String datasource) {
		this.datasource = datasource;
	}
}
