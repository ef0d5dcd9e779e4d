/*
 * Mutable holder for one HPA gene entry: the gene accession, UniProt ids, antibody ids,
 * integration level, quality and up to three annotation sets. The loader fills in ac and rewrites
 * the annotation sets in place during preprocessing, so a wrapper carries loader-specific state
 * after use. The Wrapper interface methods return null or do nothing, so neither a wrapped gene
 * nor a bean id is available through that interface.
 */
package com.alvirio.nextprot.dataloader.expression;

import com.alvirio.nextprot.dataloader.Wrapper;
import com.alvirio.nextprot.dataloader.swissprot.AnnotationListWrapper;
import com.alvirio.nextprot.datamodel.identifier.GeneIdentifier;
import com.alvirio.nextprot.datamodel.type.cv.QualityQualifier;

import java.util.List;

public class HPAAnnotationsWrapper implements Wrapper<GeneIdentifier> {

	private String datasource; // HPA

	/**
	 * Appears in the loader's error message when both annotation sets are missing and in its
	 * progress output.
	 */
	private String ensgAccessionCode;
	/**
	 * Overwritten by the loader with the accession of the resolved master.
	 */
	private String ac;
	private List<String> uniprotIds;
	/**
	 * Copied onto every expression resource association that has a context, as the
	 * "integrationLevel" property.
	 */
	private String integrationLevel;
	private QualityQualifier quality;
	/**
	 * Every id must map to exactly one master, and all of them to the same master. The list's
	 * order sets the order of the joined "antibodies acc" text.
	 */
	private List<String> antibodyIds;

	/**
	 * Loaded only when the expression set is present.
	 */
	private AnnotationListWrapper summaryAnnotations;
	/**
	 * Either this set or the subcellular set must be non-null for a load to start.
	 */
	private AnnotationListWrapper expressionAnnotations;
	private AnnotationListWrapper subcellAnnotations;

	public List<String> getUniprotIds() {
		return uniprotIds;
	}

	public void setUniprotIds(List<String> uniprotIds) {
		this.uniprotIds = uniprotIds;
	}

	public AnnotationListWrapper getSummaryAnnotations() {
		return summaryAnnotations;
	}

	public void setSummaryAnnotations(AnnotationListWrapper summaryAnnotations) {
		this.summaryAnnotations = summaryAnnotations;
	}

	public AnnotationListWrapper getExpressionAnnotations() {
		return expressionAnnotations;
	}

	public void setExpressionAnnotations(AnnotationListWrapper expressionAnnotations) {
		this.expressionAnnotations = expressionAnnotations;
	}

	public AnnotationListWrapper getSubcellAnnotations() {
		return subcellAnnotations;
	}

	public void setSubcellAnnotations(AnnotationListWrapper subcellAnnotations) {
		this.subcellAnnotations = subcellAnnotations;
	}

	public List<String> getAntibodyIds() {
		return antibodyIds;
	}

	public void setAntibodyIds(List<String> antibodyIds) {
		this.antibodyIds = antibodyIds;
	}

	public String getDatasource() {
		return datasource;
	}

	public void setDatasource(String datasource) {
		this.datasource = datasource;
	}

	public String getIntegrationLevel() {
		return integrationLevel;
	}

	public void setIntegrationLevel(String integrationLevel) {
		this.integrationLevel = integrationLevel;
	}

	public QualityQualifier getQuality() {
		return quality;
	}

	public void setQuality(QualityQualifier quality) {
		this.quality = quality;
	}

	public String getAc() {
		return ac;
	}

	public void setAc(String ac) {
		this.ac = ac;
	}

	public String getEnsgAccessionCode() {
		return ensgAccessionCode;
	}

	public void setEnsgAccessionCode(String ensgAccessionCode) {
		this.ensgAccessionCode = ensgAccessionCode;
	}

	/**
	 * Always returns null; the entry's content is held in the fields above instead.
	 */
	@Override
	public GeneIdentifier getWrappedBean() {
		return null;
	}

	@Override
	public void setWrappedBean(GeneIdentifier geneIdentifier) {

	}

	/**
	 * Always returns null, so nothing can identify this wrapper through its bean id.
	 */
	@Override
	public String getBeanId() {
		return null;
	}
}
