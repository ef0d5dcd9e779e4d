/*
 * Describes a sequence variant on an isoform: the original and variant residues, their position, a
 * quality qualifier, ECO evidence codes and identifiers in external databases. Identifiers are
 * parsed from strings by Identifier and deduplicated, evidence codes are collected as strings and
 * reduced to the best one through EvidenceCode, and toString prints the variant with one line per
 * identifier.
 */
package com.alvirio.nextprot.datamodel.annotation.dto;

import com.alvirio.nextprot.datamodel.identifier.SequencePosition;
import com.alvirio.nextprot.datamodel.type.cv.QualityQualifier;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VariantDTO implements IsoformCentric, Serializable {

	private static final long serialVersionUID = 3402044357380572972L;

	private Long id;
	private QualityQualifier quality;
	private String isoformAccession;
	private String description;
	private String original;
	private String variant;
	private SequencePosition position;
	private List<String> evidenceCodes;
	/**
	 * Created eagerly, unlike evidenceCodes, so addIdentifier and toString can use it without a
	 * null check.
	 */
	private List<Identifier> identifiers = new ArrayList<Identifier>();
	
	public VariantDTO() {
		super();
	}
	
	public void addIdentifier(String name){
		Identifier identifier = new Identifier(name);
		// contains uses Identifier.equals, so "cosmic:COSM1" and "cosmic:cosm1" count as one
		// identifier and only the first is kept.
		if (!identifiers.contains(identifier)) {
			identifiers.add(identifier);
		}		
	}
	
	public String getIsoformAccession() {
		return isoformAccession;
	}
	public void setIsoformAccession(String isoformAccession) {
		this.isoformAccession = isoformAccession;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getOriginal() {
		return original;
	}

	public void setOriginal(String original) {
		this.original = original;
	}

	public String getVariant() {
		return variant;
	}

	public void setVariant(String variant) {
		this.variant = variant;
	}

	public SequencePosition getPosition() {
		return position;
	}

	public void setPosition(SequencePosition position) {
		this.position = position;
	}

	public List<Identifier> getIdentifiers() {
		return identifiers;
	}
	
	public QualityQualifier getQuality() {
		return quality;
	}

	public void setQuality(QualityQualifier quality) {
		this.quality = quality;
	}	

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * Returns the label of the lowest-level known code among the evidence codes; the codes must be
	 * set and include at least one known label.
	 */
	public String getEco() {
		return EvidenceCode.findBestEvidenceCode(getEvidenceCodes()).getLabel();
	}	
	
	
	public List<String> getEvidenceCodes() {
		return evidenceCodes;
	}

	public void setEvidenceCodes(List<String> evidenceCodes) {
		this.evidenceCodes = evidenceCodes;
	}

	public void addEvidenceCode(String evidenceCode) {
		// Evidence codes start as null and the list is made on the first add; duplicates are
		// skipped by exact string match.
		if (evidenceCodes == null) {
			evidenceCodes = new ArrayList<>();
		}
		if (!evidenceCodes.contains(evidenceCode)) {
			evidenceCodes.add(evidenceCode);
		}
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Position must be set, and each identifier must have a database, whose name is printed
		// before its accession.
		sb.append(this.isoformAccession).append("\n\t").append(this.getOriginal()).append(" -> ").append(this.getVariant()).append("\t");
		sb.append(this.position.toString()).append("\t").append(this.getQuality()).append("\n\t");
		for(Identifier id : this.getIdentifiers()) {
			sb.append(id.getDatabase().getDbName()).append(" ").append(id.getAccession()).append("\n\t");
		}
		return sb.toString();
	}
	
}
