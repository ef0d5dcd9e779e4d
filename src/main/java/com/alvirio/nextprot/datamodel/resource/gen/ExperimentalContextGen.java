/*
 * Holds an experimental context as protected fields: six CV term keys, a metadata publication, a
 * synonym set and an md5 string, each with a getter and setter that pass the value through
 * unchanged. No key setter recomputes md5. After setTissue or any other key setter, the stored md5
 * keeps its old value until ExperimentalContext computes it again.
 */
package com.alvirio.nextprot.datamodel.resource.gen;

import com.alvirio.nextprot.datamodel.BaseBean;
import com.alvirio.nextprot.datamodel.cv.CvTerm;
import com.alvirio.nextprot.datamodel.resource.ExperimentalContextSynonym;
import com.alvirio.nextprot.datamodel.resource.Publication;

import java.util.Set;

/**
 * Base state of ExperimentalContext: the biological keys (CV terms), the metadata document and the
 * names of the context. md5 is computed by ExperimentalContext.computeMd5 and is its identity.
 */
public abstract class ExperimentalContextGen extends BaseBean {

	protected Long id;
	protected Integer hbnVersion;

	/**
	 * setMd5 stores any string, null included, without checking it against the current keys.
	 */
	protected String md5;

	/**
	 * Each key is an independent CvTerm reference. Any of them may be null, and none is checked
	 * against a term category here.
	 */
	protected CvTerm tissue;
	protected CvTerm developmentalStage;
	protected CvTerm cellLine;
	protected CvTerm disease;
	protected CvTerm organelle;
	protected CvTerm detectionMethod;

	protected Publication metadata;

	/**
	 * Starts null. setContextSynonyms replaces the set reference and does not set each synonym's
	 * back-reference to this context.
	 */
	protected Set<ExperimentalContextSynonym> contextSynonyms;

	@Override
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Integer getHbnVersion() {
		return hbnVersion;
	}

	public void setHbnVersion(Integer hbnVersion) {
		this.hbnVersion = hbnVersion;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public CvTerm getTissue() {
		return tissue;
	}

	public void setTissue(CvTerm tissue) {
		this.tissue = tissue;
	}

	public CvTerm getDevelopmentalStage() {
		return developmentalStage;
	}

	public void setDevelopmentalStage(CvTerm developmentalStage) {
		this.developmentalStage = developmentalStage;
	}

	public CvTerm getCellLine() {
		return cellLine;
	}

	public void setCellLine(CvTerm cellLine) {
		this.cellLine = cellLine;
	}

	public CvTerm getDisease() {
		return disease;
	}

	public void setDisease(CvTerm disease) {
		this.disease = disease;
	}

	public CvTerm getOrganelle() {
		return organelle;
	}

	public void setOrganelle(CvTerm organelle) {
		this.organelle = organelle;
	}

	public CvTerm getDetectionMethod() {
		return detectionMethod;
	}

	public void setDetectionMethod(CvTerm detectionMethod) {
		this.detectionMethod = detectionMethod;
	}

	public Publication getMetadata() {
		return metadata;
	}

	public void setMetadata(Publication metadata) {
		this.metadata = metadata;
	}

	public Set<ExperimentalContextSynonym> getContextSynonyms() {
		return contextSynonyms;
	}

	public void setContextSynonyms(Set<ExperimentalContextSynonym> contextSynonyms) {
		this.contextSynonyms = contextSynonyms;
	}
}
