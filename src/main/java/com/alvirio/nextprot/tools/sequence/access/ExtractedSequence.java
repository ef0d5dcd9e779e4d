package com.alvirio.nextprot.tools.sequence.access;

import com.alvirio.nextprot.tools.sequence.translation.DNATranslator;

import java.io.Serializable;
import java.util.ArrayList;

import org.apache.commons.lang.ArrayUtils;

/**
 * A sequence extracted from a genome
 * It is a collection of ExtractedSequenceChunk corresponding to one protein sequence
 *
 */
public class ExtractedSequence implements Serializable {

	private static final long serialVersionUID = 6205984497499208309L;
	
	private ArrayList<ExtractedSequenceChunk> sequenceChunks = new ArrayList<ExtractedSequenceChunk>();
	private String chromosome;

	public ExtractedSequence(String chromosome) {
		this.chromosome = chromosome;
	}

	/**
	 * To add one DNA chunk into the sequence
	 * @param bufBytes
	 * @param genomicPosition
	 * @param mrnaFrom
	 * @param mrnaLength
	 * @param strand
	 */
	public void addDNAChunk(byte[] bufBytes, long genomicPosition, int mrnaFrom, int mrnaLength, int strand) {
		sequenceChunks.add( new ExtractedSequenceChunk(bufBytes, genomicPosition, mrnaFrom, mrnaLength, strand) );
	}

	/**
	 * To get the complete mRNA sequence
	 * @return the whole joined mRNA sequence
	 */
	public String mrnaSequenceString() {
		StringBuffer sb = new StringBuffer();
		for (ExtractedSequenceChunk sc : sequenceChunks) {
			// Only the mRNA part is copied, without the surroundings, so complementing never
			// changes the chunk's stored bytes.
			byte[] bb = new byte[sc.getMrnaLength()];
			System.arraycopy(sc.getSeqBytes(), sc.getMrnaFrom(), bb, 0, sc.getMrnaLength());
			// Reverse-strand chunks are reverse-complemented one by one and appended in the order
			// the chunks were added.
			if (sc.getStrand() < 0)
				complementaryDNA(bb);
			sb.append(new String(bb));
		}

		// The result is lowercased, so it does not depend on the case in the fasta file.
		return sb.toString().toLowerCase();
	}

	/**
	 * To get the protein sequence
	 * @param trimLastStop should remove the last '*'
	 * @return the String representation of the protein sequence
	 */
	public String aaSequenceString(boolean trimLastStop) {
		DNATranslator translator = new DNATranslator();
		// The whole joined mRNA is translated from offset 1.
		String s = translator.translate(mrnaSequenceString(), chromosome, 1);
		if (trimLastStop && s.endsWith("*"))
			s = s.substring(0, s.length()-1);
		return s;
	}

	/**
	 * To get the string representation of the extracted sequence
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("dna chunks\n");
		for (ExtractedSequenceChunk sc : sequenceChunks)
			sb.append(sc.toString() + "\n");

		String s = mrnaSequenceString();
		sb.append("MRNA sequence len=" + s.length() + "\n");
		sb.append(s + "\n");

		s = aaSequenceString(true);
		sb.append("proteic sequence len=" + s.length() + "\n");
		sb.append(s);

		return sb.toString();
	}

	/**
	 * Turns the DNA chunk, in place, into its reversed complementary strand
	 * @param bufChunk genomic chunk
	 */
	static public void complementaryDNA(byte[] bufChunk) {
		// The chunk is reversed first, then each base is complemented; for example "AcG" becomes
		// "cgt". Bases other than a/c/g/t are only moved, and the output is lowercase.
		ArrayUtils.reverse(bufChunk);
		for (int i = 0; i < bufChunk.length; i++) {
			switch (bufChunk[i]) {
			case 'a':
			case 'A':
				bufChunk[i] = 't';
				break;
			case 'c':
			case 'C':
				bufChunk[i] = 'g';
				break;
			case 'g':
			case 'G':
				bufChunk[i] = 'c';
				break;
			case 't':
			case 'T':
				bufChunk[i] = 'a';
				break;
			}
		}
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<ExtractedSequenceChunk> getSequenceChunks() {
		return sequenceChunks;
	}
	public void setSequenceChunks(ArrayList<ExtractedSequenceChunk> sequenceChunks) {
		this.sequenceChunks = sequenceChunks;
	}

}
