/*
 * Immutable pair of an antibody name and a UniProt identifier, with a string form naming both.
 */
package com.alvirio.nextprot.patch.HPA;

public class MappingSPToHPA {
	
	final String antibody;
	final String uniprotId;
	
	public MappingSPToHPA(String antibody, String uniprotId) {
		
		this.antibody = antibody;
		this.uniprotId = uniprotId;
	}

	public String getAntibody() {
		return antibody;
	}

	public String getUniprotId() {
		return uniprotId;
	}
	
	public String toString() {
		
		return "Uniprot: " + this.uniprotId + " - HPA: " + this.antibody;
	}
}
