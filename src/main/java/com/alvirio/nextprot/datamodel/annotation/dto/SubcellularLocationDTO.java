/*
 * Describes where an isoform is found in the cell, as a location CV term with an optional topology
 * term and a quality qualifier; toString renders it as an indented block.
 */
package com.alvirio.nextprot.datamodel.annotation.dto;

import com.alvirio.nextprot.datamodel.type.cv.QualityQualifier;

import java.io.Serializable;

public class SubcellularLocationDTO implements IsoformCentric, Serializable {

	private static final long serialVersionUID = 148980267859665124L;
	
	private String isoformAccession;
	private CvTermDTO location;
	private CvTermDTO topology;
	
	private QualityQualifier quality;
	
	
	public String getIsoformAccession() {
		return isoformAccession;
	}
	public void setIsoformAccession(String isoformAccession) {
		this.isoformAccession = isoformAccession;
	}
	public CvTermDTO getLocation() {
		return location;
	}
	public void setLocation(CvTermDTO location) {
		this.location = location;
	}
	public CvTermDTO getTopology() {
		return topology;
	}
	public void setTopology(CvTermDTO topology) {
		this.topology = topology;
	}
	public QualityQualifier getQuality() {
		return quality;
	}
	public void setQuality(QualityQualifier quality) {
		this.quality = quality;
	}
	
	@Override
	public String toString() {
		// Location must be set, while topology adds its line only when present; a null quality
		// prints as "null" on the first line, after the isoform accession and a tab.
		StringBuilder sb = new StringBuilder();
		sb.append(this.isoformAccession).append("\t").append(this.getQuality()).append("\n\t");
		sb.append("location: ").append(this.getLocation().toString() );
		if(this.getTopology() != null) sb.append("\n\ttopology: ").append(this.getTopology().toString());
		return sb.toString();
	}
	
	
}
