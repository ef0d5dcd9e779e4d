package com.alvirio.nextprot.tools.sequence.splicer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Exon structure of a transcript on its chromosome: a strand and the list of chunks in mRNA order.
 * The text form is the strand sign followed by ";from,length" per chunk, e.g. "+;999,100;1999,50".
 * Positions are 0-based; on the + strand from is the first base of the chunk, on the - strand it is
 * the (exclusive) end, so the chunk covers [from-length, from) and is read backwards.
 */
public class DNA2AASequenceSplicer implements Serializable {

	private static final long serialVersionUID = -2287364557516329153L;

	private int strand = 1;
	private List<Chunk> chunks = new ArrayList<Chunk>();

	public DNA2AASequenceSplicer() {
	}

	/**
	 * Parses the text form "+;from,length;..." or "-;from,length;...".
	 */
	public DNA2AASequenceSplicer(String splicer) {
		String[] parts = splicer.split(";");
		if (parts[0].equals("-"))
			strand = -1;
		else if (!parts[0].equals("+"))
			throw new IllegalArgumentException("splicer should start with + or -: " + splicer);
		for (int i = 1; i < parts.length; i++) {
			String[] fl = parts[i].split(",");
			chunks.add(new Chunk(Long.parseLong(fl[0].trim()), Integer.parseInt(fl[1].trim())));
		}
	}

	public void addChunk(Integer from, Integer length) {
		chunks.add(new Chunk(from, length));
	}

	/**
	 * The live list.
	 */
	public List<Chunk> getChunks() {
		return chunks;
	}

	public int getStrand() {
		return strand;
	}

	/**
	 * Spliced (mRNA) length: the sum of the chunk lengths.
	 */
	public int lengthDNA() {
		int l = 0;
		for (Chunk c : chunks)
			l += c.getLength();
		return l;
	}

	/**
	 * The splicer of the mRNA range [start, start+length) (0-based mRNA offsets), same strand.
	 * E.g. "+;100,10;200,10".subSeq(5,10) gives "+;105,5;200,5" and "-;110,10;210,10".subSeq(5,10)
	 * gives "-;105,5;210,5".
	 */
	public DNA2AASequenceSplicer subSeq(int start, int length) {
		DNA2AASequenceSplicer sub = new DNA2AASequenceSplicer();
		sub.strand = strand;
		int end = start + length;
		int pos = 0;
		for (Chunk c : chunks) {
			int a = Math.max(start, pos);
			int b = Math.min(end, pos + c.getLength());
			if (a < b)
				sub.chunks.add(new Chunk(c.getFrom() + strand * (a - pos), b - a));
			pos += c.getLength();
		}
		return sub;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer(strand > 0 ? "+" : "-");
		for (Chunk c : chunks)
			sb.append(";" + c.getFrom() + "," + c.getLength());
		return sb.toString();
	}

	/**
	 * One exon part: its start (end on the - strand) on the chromosome and its length.
	 */
	public static class Chunk implements Serializable {

		private static final long serialVersionUID = 4720181635095410437L;
		private final long from;
		private final int length;

		public Chunk(long from, int length) {
			this.from = from;
			this.length = length;
		}

		public long getFrom() {
			return from;
		}

		public int getLength() {
			return length;
		}
	}
}
