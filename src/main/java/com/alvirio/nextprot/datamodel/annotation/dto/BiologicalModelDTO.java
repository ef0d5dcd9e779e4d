/*
 * Holds the context in which a sample was described: histology and anatomy terms with their
 * subtypes, a cell line, a note, and the PubMed and sample identifiers. Instances are filled
 * through setters and attached to a CosmicVariantDTO, and toString renders them as a tab-indented
 * block.
 */
package com.alvirio.nextprot.datamodel.annotation.dto;

public class BiologicalModelDTO {

	/**
	 * Fields are package-private, so other classes in this package can read or set them without
	 * going through the accessors.
	 */
	CvTermDTO cvHistologyType;
	CvTermDTO cvHistologySubtype;
	CvTermDTO cvAnatomyType;
	CvTermDTO cvAnatomySubtype;
	CvTermDTO cvCellLine;
	String note;
	String pubmedId;
	String sampleId;
	
	public CvTermDTO getCvHistologyType() {
		return cvHistologyType;
	}
	public void setCvHistologyType(CvTermDTO cvHistologyType) {
		this.cvHistologyType = cvHistologyType;
	}
	public CvTermDTO getCvHistologySubtype() {
		return cvHistologySubtype;
	}
	public void setCvHistologySubtype(CvTermDTO cvHistologySubtype) {
		this.cvHistologySubtype = cvHistologySubtype;
	}
	public CvTermDTO getCvAnatomyType() {
		return cvAnatomyType;
	}
	public void setCvAnatomyType(CvTermDTO cvAnatomyType) {
		this.cvAnatomyType = cvAnatomyType;
	}
	public CvTermDTO getCvAnatomySubtype() {
		return cvAnatomySubtype;
	}
	public void setCvAnatomySubtype(CvTermDTO cvAnatomySubtype) {
		this.cvAnatomySubtype = cvAnatomySubtype;
	}
	public CvTermDTO getCvCellLine() {
		return cvCellLine;
	}
	public void setCvCellLine(CvTermDTO cvCellLine) {
		this.cvCellLine = cvCellLine;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public String getPubmedId() {
		return pubmedId;
	}
	public void setPubmedId(String pubmedId) {
		this.pubmedId = pubmedId;
	}
	public String getSampleId() {
		return sampleId;
	}
	public void setSampleId(String sampleId) {
		this.sampleId = sampleId;
	}
	
	@Override
	public String toString() {
		// Output starts with the sample and PubMed ids, adds one line for each CV term that is
		// set, using only its name, and ends with the note; a null sample id, PubMed id or note
		// prints as "null", e.g. "S1 --> pubmed:null".
		StringBuilder sb = new StringBuilder();
		sb.append(sampleId).append(" --> pubmed:"+pubmedId).append("\n\t");
		if (this.getCvHistologyType() != null) sb.append("histology:"+this.getCvHistologyType().getCvName()+"\n\t");			
		if (this.getCvHistologySubtype() != null) sb.append("histology subtype:"+this.getCvHistologySubtype().getCvName()+"\n\t");
		if (this.getCvAnatomyType() != null) sb.append("anatomy:"+this.getCvAnatomyType().getCvName()+"\n\t");
		if (this.getCvAnatomySubtype() != null) sb.append("anatomy subtype:"+this.getCvAnatomySubtype().getCvName()+"\n\t");
		if (this.getCvCellLine() != null) sb.append("cell line:"+this.getCvCellLine().getCvName()+"\n\t");
		sb.append(note+"\n\t");
		return sb.toString();
	}
	
}
