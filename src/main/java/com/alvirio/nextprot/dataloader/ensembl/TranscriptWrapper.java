/*
 * Carries one transcript bean together with the Ensembl values that TranscriptIdentifierLoader
 * reads while loading it: gene id, ranked exon ids, coding start and length, datasource name and
 * xrefs.
 */
package com.alvirio.nextprot.dataloader.ensembl;

import com.alvirio.nextprot.dataloader.Wrapper;
import com.alvirio.nextprot.datamodel.identifier.TranscriptIdentifier;
import com.alvirio.nextprot.datamodel.resource.DbXref;

import java.util.List;
import java.util.Map;

public class TranscriptWrapper implements Wrapper<TranscriptIdentifier>{
	
	private TranscriptIdentifier wrappedBean;
	private String datasource;
	private String ensemblGeneId;
	/**
	 * The coding start, plus the coding length, gives the end of the coding region. A length of 0
	 * tells the loader the transcript has no coding region.
	 */
	private int codingStart;
	private int codingLength;	
	
	/**
	 * Maps 1-based exon rank to Ensembl exon id. The loader expects the keys to run from 1 up to
	 * the map's size.
	 */
	private Map<Integer, String> ensemblExonIds;
	private List<DbXref> xrefs;
	
	@Override
	public TranscriptIdentifier getWrappedBean() {
		
		return wrappedBean;
	}

	@Override
	public void setWrappedBean(TranscriptIdentifier bean) {
		
		this.wrappedBean = bean;		
	}

	public String getEnsemblGeneId() {
		
		return ensemblGeneId;
	}

	public void setEnsemblGeneId(String ensemblGeneId) {
		
		this.ensemblGeneId = ensemblGeneId;
	}
	
	public Map<Integer, String> getEnsemblExonIds() {
		
		return ensemblExonIds;
	}

	public void setEnsemblExonIds(Map<Integer, String> ensemblExonIds) {
		
		this.ensemblExonIds = ensemblExonIds;
	}

	@Override
	public String getBeanId() {
		// Throws if no bean is set, or if the bean has no xref.
		return wrappedBean.getDbXref().getAccession();
	}
	
	public int getCodingStart(){
		
		return codingStart;
	}

	public void setCodingStart(int codingStart) {
		
		this.codingStart = codingStart;
	}	
	
	public int getCodingLength() {
	
		return codingLength;
	}

	public void setCodingLength(int codingLength) {
	
		this.codingLength = codingLength;
	}
	
	public String getDatasource() {
		
		return datasource;
	}

	public void setDatasource(String datasource) {
		
		this.datasource = datasource;
	}	
	
	public List<DbXref> getXrefs() { 
		
		return xrefs;
	}

	public void setXrefs(List<DbXref> xrefs) {
		
		this.xrefs = xrefs;
	}	
}
