package com.alvirio.nextprot.datamodel.annotation.dto;

import java.io.Serializable;

/**
 * A controlled-vocabulary term: its display name plus its accession.
 */
public class CvTermDTO implements Serializable {

	private static final long serialVersionUID = -6290472981456743237L;
	
	private String cvName;
	private String accession;
	
	public CvTermDTO() {
	}

	/**
	 * @param cvName
	 * @param accession
	 */
	public CvTermDTO(String cvName, String accession) {
		super();
		this.cvName = cvName;
		this.accession = accession;
		
	}

	/**
	 * @return the cvName
	 */
	public String getCvName() {
		return cvName;
	}
	/**
	 * @param cvName the cvName to set
	 */
	public void setCvName(String cvName) {
		this.cvName = cvName;
	}
	/**
	 * @return the accession
	 */
	public String getAccession() {
		return accession;
	}
	/**
	 * @param accession the accession to set
	 */
	public void setAccession(String accession) {
		this.accession = accession;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Gives "name [accession]", e.g. "Liver [AC-1]". Unset fields print as "null".
		sb.append(this.cvName).append(" [").append(this.accession).append("]");
		return sb.toString();
	}
}
