/*
 * Holds one exon's id, accession, coding status, rank, position on the gene and first and last
 * amino-acid positions. Ordering, equality and hashing all go by positionOnGene alone, so two
 * instances with different ids or accessions but the same first and last gene positions compare as
 * 0 and are equal.
 */
package com.alvirio.nextprot.datamodel.identifier.dto;

import com.alvirio.nextprot.datamodel.identifier.AminoAcidPosition;
import com.alvirio.nextprot.datamodel.identifier.SequencePosition;
import com.alvirio.nextprot.datamodel.type.identifier.CodingStatus;

import java.io.Serializable;

public class ExonDTO implements Serializable, Comparable<ExonDTO> {

    private static final long serialVersionUID = -4881053213528753453L;

    private Long id;
    private String exonAccession;

    private SequencePosition positionOnGene;
    private CodingStatus status;
    private Integer rank;
    private AminoAcidPosition firstAAPosition, lastAAPosition;

    public ExonDTO(Long id, String accession, CodingStatus status, SequencePosition positionOnGene, Integer rank, AminoAcidPosition firstAAPosition,
            AminoAcidPosition lastAAPosition) {
        this.id = id;
        this.exonAccession = accession;
        this.positionOnGene = positionOnGene;
        this.status = status;
        this.rank = rank;
        this.firstAAPosition = firstAAPosition;
        this.lastAAPosition = lastAAPosition;
    }
    
    /**
     * Sets only the gene position and status, leaving id, accession, rank and both amino-acid
     * positions null; that is enough for ordering and equality.
     */
    public ExonDTO(SequencePosition positionOnGene, CodingStatus status) {
        this.status = status;
        this.positionOnGene = positionOnGene;
    }

    /**
     * Follows SequencePosition ordering: first position, then last position when the firsts tie; a
     * null first sorts before any value and a null last sorts after. E.g. (10,50) comes before
     * (10,80), and (5,90) before both. positionOnGene must be non-null here and in equals and
     * hashCode.
     */
    @Override
    public int compareTo(ExonDTO o) {
        return this.positionOnGene.compareTo(o.getPositionOnGene());
    }

    public Long getId() {
        return id;
    }

    public String getExonAccession() {
        return exonAccession;
    }

    public CodingStatus getStatus() {
        return status;
    }

    public Integer getRank() {
        return rank;
    }

    public SequencePosition getPositionOnGene() {
        return positionOnGene;
    }

    public AminoAcidPosition getFirstAAPosition() {
        return firstAAPosition;
    }

    public AminoAcidPosition getLastAAPosition() {
        return lastAAPosition;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if ((o == null) || (o instanceof ExonDTO == false))
            return false;

        ExonDTO dto = (ExonDTO) o;

        if (!(getPositionOnGene().equals(dto.getPositionOnGene())))
            return false;

        return true;
    }

    /**
     * Hashes only the gene position, which keeps it consistent with equals; position qualifiers
     * are not part of either.
     */
    @Override
    public int hashCode() {
        int result = 17;
        result = 37 * result + getPositionOnGene().hashCode();

        return result;
    }

    /**
     * Prints only accession, id and status; position and rank are left out.
     */
    @Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("exon: ").append(this.exonAccession).append(" - ").append(this.id).append("\n");
		sb.append("status: ").append(this.status).append("\n");
		return sb.toString();
	}
}
