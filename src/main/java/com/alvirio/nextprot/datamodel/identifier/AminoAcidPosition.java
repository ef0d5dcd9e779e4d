/*
 * A sequence position that also carries a phase and a sequence string. equals and hashCode defer
 * to SequencePosition, so phase and sequence never affect equality or hashing.
 */
package com.alvirio.nextprot.datamodel.identifier;

public class AminoAcidPosition extends SequencePosition {

	private static final long serialVersionUID = 6232348143567563473L;

	private Integer phase;
	
	private String sequence;

	/**
	 * Leaves phase and sequence null.
	 */
	public AminoAcidPosition() {
		super();		
	}

	public AminoAcidPosition(Integer firstPosition, Integer lastPosition, Integer phase, String sequence) {
		super(firstPosition, lastPosition);
		this.phase = phase;
		this.sequence = sequence;
	}

	@Override
	public boolean equals(Object obj) {
		return super.equals(obj);
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("first: ").append(firstPosition);
		sb.append("\t"+"last: ").append(lastPosition);
		sb.append("\t"+"phase: ").append(phase);
		return sb.toString();
	}

	public Integer getPhase() {
		return phase;
	}
	
	public String getSequence() {
		return sequence;
	}

}
