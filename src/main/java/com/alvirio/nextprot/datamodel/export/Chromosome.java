/*
 * Serializable record of gene and protein attributes for export: names, protein evidence,
 * chromosome and band, start and end positions, three-state flags and counts. Values come in
 * through the setters or through the package-private fields. Only the getters for the gene unique
 * name, gene name and chromosome location substitute "-" for null or empty values. toString reads
 * the raw fields, so a missing value prints as "null" there rather than "-".
 */
package com.alvirio.nextprot.datamodel.export;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;

public class Chromosome implements Serializable {

	private static final long serialVersionUID = 102107105205015845L;

	/**
	 * Package-private, so classes in the same package can write these fields directly, bypassing
	 * the setters.
	 */
	String geneUniqueName;
	String masterUniqueName;
	String geneName;
	String mainName;
	String proteinEvidence;
	String chromosome;
	String chromosomeLocation;
	/**
	 * Boxed positions may be null; callers that unbox them must check first.
	 */
	Integer startPosition;
	Integer endPosition;
	/**
	 * Boolean flags have three states: null means never set, which differs from false.
	 */
	Boolean proteomic;
	Boolean antibody;
	Boolean structure;
	Boolean disease;
	/**
	 * Counts stay null until set, so null is distinct from zero.
	 */
	Integer isoforms;
	Integer variants;
	Integer ptms;

	
	public String getGeneUniqueName() {
		// StringUtils.isEmpty is true for null and "", so both give "-"; a blank string such as "
		// " is returned as is.
		return (StringUtils.isEmpty(this.geneUniqueName)? "-" : geneUniqueName);
	}
	public void setGeneUniqueName(String geneUniqueName) {
		this.geneUniqueName = geneUniqueName;
	}
	public String getMasterUniqueName() {
		// Unlike the gene name getters, this one returns null or "" unchanged.
		return masterUniqueName;
	}
	public void setMasterUniqueName(String masterUniqueName) {
		this.masterUniqueName = masterUniqueName;
	}
	public String getGeneName() {
		return (StringUtils.isEmpty(this.geneName)? "-" : geneName);
	}
	public void setGeneName(String geneName) {
		this.geneName = geneName;
	}
	public String getMainName() {
		return mainName;
	}
	public void setMainName(String mainName) {
		this.mainName = mainName;
	}
	public String getProteinEvidence() {
		return proteinEvidence;
	}
	public void setProteinEvidence(String proteinEvidence) {
		this.proteinEvidence = proteinEvidence;
	}
	public String getChromosome() {
		return chromosome;
	}
	public void setChromosome(String chromosome) {
		this.chromosome = chromosome;
	}
	public String getChromosomeLocation() {
		return (StringUtils.isEmpty(this.chromosomeLocation)? "-" : chromosomeLocation);
	}
	public void setChromosomeLocation(String chromosomeLocation) {
		this.chromosomeLocation = chromosomeLocation;
	}
	public Integer getStartPosition() {
		return startPosition;
	}
	public void setStartPosition(Integer startPosition) {
		this.startPosition = startPosition;
	}
	public Integer getEndPosition() {
		return endPosition;
	}
	public void setEndPosition(Integer endPosition) {
		this.endPosition = endPosition;
	}
	public Boolean getProteomic() {
		return proteomic;
	}
	public void setProteomic(Boolean proteomic) {
		this.proteomic = proteomic;
	}
	public Boolean getAntibody() {
		return antibody;
	}
	public void setAntibody(Boolean antibody) {
		this.antibody = antibody;
	}
	
	public Boolean getDisease() {
		return disease;
	}
	public void setDisease(Boolean disease) {
		this.disease = disease;
	}
	public Integer getIsoforms() {
		return isoforms;
	}
	public void setIsoforms(Integer isoforms) {
		this.isoforms = isoforms;
	}
	public Integer getVariants() {
		return variants;
	}
	public void setVariants(Integer variants) {
		this.variants = variants;
	}
	public Integer getPtms() {
		return ptms;
	}
	public void setPtms(Integer ptms) {
		this.ptms = ptms;
	}
	public Boolean getStructure() {
		return structure;
	}
	public void setStructure(Boolean structure) {
		this.structure = structure;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Reads fields rather than getters, so an empty gene name prints "null" here while
		// getGeneName() gives "-".
		sb.append("geneUniqueName: ").append(this.geneUniqueName).append("\n");
		sb.append("masterUniqueName: ").append(this.masterUniqueName).append("\n");
		sb.append("geneName: ").append(this.geneName).append("\n");		
		sb.append("mainName: ").append(this.mainName).append("\n");
		sb.append("proteinEvidence: ").append(this.proteinEvidence).append("\n");
		sb.append("chromosome: ").append(this.chromosome).append("\n");
		sb.append("chromosomeLocation: ").append(this.chromosomeLocation).append("\n");
		sb.append("startPosition: ").append(this.startPosition).append("\n");
		sb.append("endPosition: ").append(this.endPosition).append("\n");
		sb.append("proteomic: ").append(this.proteomic).append("\n");
		sb.append("antibody: ").append(this.antibody).append("\n");
		sb.append("structure: ").append(this.structure).append("\n");
		sb.append("disease: ").append(this.disease).append("\n");
		sb.append("isoforms: ").append(this.isoforms).append("\n");
		sb.append("variants: ").append(this.variants).append("\n");
		sb.append("ptms: ").append(this.ptms).append("\n");
		return sb.toString();
	}

}
