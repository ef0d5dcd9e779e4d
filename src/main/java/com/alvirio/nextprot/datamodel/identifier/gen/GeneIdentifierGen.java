/*
 * Extends SequenceIdentifier with placement data on a chromosome: chromosome name, a
 * SequencePosition, band, strand and haplotype. All of it is read and written through plain
 * accessors with no validation.
 */
package com.alvirio.nextprot.datamodel.identifier.gen;

import com.alvirio.nextprot.datamodel.identifier.SequenceIdentifier;
import com.alvirio.nextprot.datamodel.identifier.SequencePosition;

public abstract class GeneIdentifierGen extends SequenceIdentifier {

	protected String chromosome;
	/**
	 * Stored by reference, so later changes to the SequencePosition passed in show through the
	 * getter.
	 */
	protected SequencePosition positionOnChromosome;
	protected String band;
	/**
	 * Boxed Integer, so it is null until set; no range of values is enforced here.
	 */
	protected Integer strand;
	protected String haplotype;
	
	public String getChromosome() {
		return chromosome;
	}
	public void setChromosome(String chromosome) {
		this.chromosome = chromosome;
	}
	public String getHaplotype() {
		return haplotype;
	}
	public void setHaplotype(String haplotype) {
		this.haplotype = haplotype;
	}
	
	public SequencePosition getPositionOnChromosome() {
		return positionOnChromosome;
	}
	public void setPositionOnChromosome(SequencePosition positionOnChromosome) {
		this.positionOnChromosome = positionOnChromosome;
	}
	public String getBand() {
		return band;
	}
	public void setBand(String band) {
		this.band = band;
	}
	public Integer getStrand() {
		return strand;
	}
	public void setStrand(Integer strand) {
		this.strand = strand;
	}
	
}
