package com.alvirio.nextprot.tools.sequence.access;

import java.io.Serializable;

/**
 * One raw DNA chunk of an extracted sequence: the mrna part together with
 * its surrounding nucleotides
 *
 */
public class ExtractedSequenceChunk implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Holds the surroundings, then the mRNA, then the surroundings again. mrnaFrom is the length
	 * of the leading surroundings, and mrnaFrom + mrnaLength must not exceed the array length.
	 */
	private final byte[] seqBytes;
	private final long genomicPosition;
	private final int mrnaFrom;
	private final int mrnaLength;
	private final int strand;

	public ExtractedSequenceChunk(byte[] seqBytes, long genomicPosition, int mrnaFrom, int mrnaLength, int strand) {
		super();
		this.genomicPosition = genomicPosition;
		this.seqBytes = seqBytes;
		this.mrnaFrom = mrnaFrom;
		this.mrnaLength = mrnaLength;
		this.strand = strand;
	}

	public byte[] getSeqBytes() {
		return seqBytes;
	}

	public int getMrnaFrom() {
		return mrnaFrom;
	}

	public int getMrnaLength() {
		return mrnaLength;
	}

	public long getGenomicPosition() {
		return genomicPosition;
	}

	/**
	 *
	 * @return the whole chunk, mrna part in lower case and surroundings in upper case
	 */
	@Override
	public String toString() {
		// The bytes are shown as stored, so reverse-strand chunks appear uncomplemented.
		StringBuffer sb = new StringBuffer();
		String seqTot = new String(seqBytes);
		sb.append(seqTot.substring(0, mrnaFrom).toUpperCase());
		sb.append(seqTot.substring(mrnaFrom, mrnaFrom + mrnaLength).toLowerCase());
		sb.append(seqTot.substring(mrnaFrom + mrnaLength, seqBytes.length).toUpperCase());

		return sb.toString();
	}

	public int getStrand() {
		return strand;
	}

}
