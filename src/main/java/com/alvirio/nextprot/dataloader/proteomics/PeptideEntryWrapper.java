/*
 * Carries one parsed peptide entry into PeptideIdentifierLoader. It holds the peptide bean along
 * with its features, cross-references, main accession, datasource settings and quality qualifier.
 * Its identity is the MD5 of the bean's bio sequence, so the wrapped bean and its sequence must be
 * set before getBeanId is called. The accessors store and return the given references as they are.
 */
package com.alvirio.nextprot.dataloader.proteomics;

import com.alvirio.nextprot.dataloader.Wrapper;
import com.alvirio.nextprot.dataloader.dbxref.DbReferenceListWrapper;
import com.alvirio.nextprot.dataloader.dto.DbReference;
import com.alvirio.nextprot.dataloader.swissprot.AnnotationListWrapper;
import com.alvirio.nextprot.datamodel.identifier.PeptideIdentifier;
import com.alvirio.nextprot.datamodel.type.cv.QualityQualifier;
import com.alvirio.nextprot.datamodel.type.cv.ResourceAssocType;

import java.util.HashMap;
import java.util.List;

public class PeptideEntryWrapper implements Wrapper<PeptideIdentifier> {
	
	/**
	 * Single datasource name that the loader copies onto the cross-reference, main-accession and
	 * feature wrappers.
	 */
	private String datasource;
	private PeptideIdentifier wrappedBean;

	private AnnotationListWrapper annotations;
	/**
	 * Feature annotations that PeptideIdentifierLoader tags as FEATURE and passes to the peptide
	 * annotation loader, which moves their start positions.
	 */
	private AnnotationListWrapper features;
	
	/**
	 * Loaded apart from dbReferences, through a one-element wrapper whose remove flag is always
	 * false.
	 */
	private DbReference mainAccession;
	
	/**
	 * Map from name to association type; the loader passes it to both cross-reference wrappers
	 * next to the single datasource.
	 */
	private HashMap<String, ResourceAssocType> datasources;
	private List<String> uniprotIds;
	private DbReferenceListWrapper dbReferences;
	private DbReference metadata;
	/**
	 * Copied onto both the cross-reference wrapper and the main-accession wrapper.
	 */
	private QualityQualifier qualityQualifier;
	/**
	 * Defaults to true, and this value is passed to the cross-reference wrapper unless a caller
	 * sets it otherwise.
	 */
	private Boolean remove = true;		
	
	
	@Override
	public String getBeanId() {
		// Throws NullPointerException if no bean or bio sequence has been set; the loader passes
		// this MD5 to findByMd5.
		return this.wrappedBean.getBioSequence().getMd5();
	}

	public PeptideIdentifier getWrappedBean() {
		return wrappedBean;
	}

	public void setWrappedBean(PeptideIdentifier wrappedBean) {
		this.wrappedBean = wrappedBean;
	}

	public AnnotationListWrapper getAnnotations() {
		return annotations;
	}

	public void setAnnotations(AnnotationListWrapper annotations) {
		this.annotations = annotations;
	}

	public AnnotationListWrapper getFeatures() {
		return features;
	}

	public void setFeatures(AnnotationListWrapper features) {
		this.features = features;
	}

	public List<String> getUniprotIds() {
		return uniprotIds;
	}

	public void setUniprotIds(List<String> uniprotIds) {
		this.uniprotIds = uniprotIds;
	}

	public DbReferenceListWrapper getDbReferences() {
		return dbReferences;
	}

	public void setDbReferences(DbReferenceListWrapper dbReferences) {
		this.dbReferences = dbReferences;
	}

	public String getDatasource() {
		return datasource;
	}

	public void setDatasource(String datasource) {
		this.datasource = datasource;
	}

	
	public DbReference getMetadata() {
		return metadata;
	}

	public void setMetadata(DbReference metadata) {
		this.metadata = metadata;
	}

	public HashMap<String, ResourceAssocType> getDatasources() {
		return datasources;
	}

	public void setDatasources(HashMap<String, ResourceAssocType> datasources) {
		this.datasources = datasources;
	}

	public DbReference getMainAccession() {
		return mainAccession;
	}

	public void setMainAccession(DbReference mainAccession) {
		this.mainAccession = mainAccession;
	}

	public QualityQualifier getQualityQualifier() {
		return qualityQualifier;
	}

	public void setQualityQualifier(QualityQualifier qualityQualifier) {
		this.qualityQualifier = qualityQualifier;
	}

	public Boolean getRemove() {
		return remove;
	}

	public void setRemove(Boolean remove) {
		this.remove = remove;
	}

	
	
}
