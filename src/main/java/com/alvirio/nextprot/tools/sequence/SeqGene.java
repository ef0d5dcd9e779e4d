/*
 * Immutable, serializable record of a gene's location: identifiers, start and end positions on the
 * chromosome, and strand. toString writes the six fields comma-separated in constructor order, and
 * the String constructor reads that same form back.
 */
package com.alvirio.nextprot.tools.sequence;

import java.io.Serializable;
import java.util.Scanner;

public class SeqGene implements Serializable {

	private static final long serialVersionUID = 7123379182149611641L;
	final String id;
	final String chromosomeId;
	final String haplotypeId;
	final Long posChromStart;
	final Long posChromEnd;
	final int strand;

	public SeqGene(String id, String chromosomeId, String haplotypeId, Long posChromStart, Long posChromEnd, int strand) {
		super();
		this.id = id;
		this.chromosomeId = chromosomeId;
		this.haplotypeId = haplotypeId;
		this.posChromEnd=posChromEnd;
		this.posChromStart =posChromStart;
		// Only this constructor checks strand, which must be -1 or 1.
		if (strand != -1 & strand != 1)
			throw new IllegalArgumentException("strand argument should be of (-1,+1): " + strand);
		this.strand = strand;
	}

	/**
	 * Parses e.g. "G1,chr1,H1,100,200,-1". A missing field or a non-numeric position or strand
	 * makes Scanner throw, and the strand is not range-checked here.
	 */
	public SeqGene(String string) {
		Scanner sc = new Scanner(string).useDelimiter(",");
		this.id = sc.next();
		this.chromosomeId = sc.next();
		this.haplotypeId = sc.next();
		this.posChromStart = sc.nextLong();
		this.posChromEnd = sc.nextLong();
		this.strand = sc.nextInt();
	}

	@Override
	public String toString() {
		return id +","+ chromosomeId+","+ haplotypeId +","+ posChromStart+","+ posChromEnd+","+strand;
	}	
	
	public String getId() {
		return id;
	}
	public String getChromsomeId() {
		return chromosomeId;
	}
	public String getHaplotypeId() {
		return haplotypeId;
	}
	public Long getPosChromStart() {
		return posChromStart;
	}
	public Long getPosChromEnd() {
		return posChromEnd;
	}
	public int getStrand() {
		return strand;
	}
	

	
}
