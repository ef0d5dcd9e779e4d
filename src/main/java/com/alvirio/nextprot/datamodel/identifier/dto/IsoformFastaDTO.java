/*
 * Holds an isoform's identifiers, names, amino-acid sequence and md5, with its gene name and
 * master entry, in final fields set once by the constructor. The isoform name is normalised in two
 * steps: it gets a default at construction and a label when it is read.
 */
package com.alvirio.nextprot.datamodel.identifier.dto;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;

public class IsoformFastaDTO implements Serializable {

    private static final long serialVersionUID = 7333366205970517272L;

    private final Long id;
    private final String uniqueName;
    private final String isoMainName;
    private final String aaSequence;
    private final String md5;

    private final String geneName;

    private final Long masterId;

    private final String masterUniqueName;
    private final String masterMainName;

    public IsoformFastaDTO(Long id, String uniqueName, String isoMainName, String geneName, Long masterId, 
    		String masterUniqueName, String masterMainName, String aaSequence, String md5) {
        this.id = id;
        this.uniqueName = uniqueName;
        // StringUtils.isEmpty is true for both null and an empty string, so either becomes "1";
        // the field is therefore never null when getIsoMainName runs its match.
        this.isoMainName = StringUtils.isEmpty(isoMainName) ? "1" : isoMainName;
        this.aaSequence = aaSequence;
        this.md5 = md5;
        this.geneName = geneName;
        this.masterId = masterId;
        this.masterUniqueName = masterUniqueName;
        this.masterMainName = masterMainName;
    }

    public String getUniqueName() {
        return uniqueName;
    }

    public String getGeneName() {
        return geneName;
    }

    public String getMasterMainName() {
        return masterMainName;
    }

    public String getAaSequence() {
        return aaSequence;
    }

    public String getMd5() {
        return md5;
    }

    public Long getId() {
        return id;
    }

    public Long getMasterId() {
        return masterId;
    }

    public String getMasterUniqueName() {
        return masterUniqueName;
    }

    /**
     * A name made only of digits gets an "Iso " prefix: an empty input reads back as "Iso 1" and
     * "2" as "Iso 2", while a name with any non-digit, such as "2a", is returned unchanged.
     */
    public String getIsoMainName() {

        return isoMainName.matches("\\d+") ? ("Iso " + isoMainName) : isoMainName;
    }

	/**
	 * Shows only the ids and unique names, not the sequence, md5 or other names.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("id: ").append(getId()).append("\n");
		sb.append("isoUniqueName: ").append(getUniqueName()).append("\n");
		sb.append("masterId: ").append(getMasterId()).append("\n");
		sb.append("masterUniqueName: ").append(getMasterUniqueName());
		return sb.toString();
	}
}
