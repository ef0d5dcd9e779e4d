/*
 * Reads tab-separated Ensembl exports, whose first line names the columns, and turns them into a
 * gene and its transcripts. Each reader maps header names to column indexes, turns every data row
 * into a name-to-value map, and keeps only the rows whose gene id matches. readGene stops at the
 * first match. readTranscripts builds, for every matching row, a splicer spec of strand sign and
 * exon positions in rank order, and can trim the untranslated regions. Subclasses open the input
 * streams and call both readers from getContextFromGeneId, the gene first because its strand feeds
 * the transcript reader.
 */
package com.alvirio.nextprot.tools.sequence.genomiccontext;

import com.alvirio.nextprot.tools.sequence.SeqGene;
import com.alvirio.nextprot.tools.sequence.SeqTranscript;
import com.alvirio.nextprot.tools.sequence.splicer.DNA2AASequenceSplicer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class EnsemblContextFactoryTsv implements GenomicContextFactory {

	static class UTRRange {
		final int start;
		final int end;

		public UTRRange(int start, int end) {
			super();
			this.start = start;
			this.end = end;
		}
	}
	/**
	 * Returns a SeqGene built from the first row whose "Ensembl Gene ID" equals geneId, or null
	 * when no row matches. Start, end and strand must parse as numbers, or a NumberFormatException
	 * is thrown.
	 */
	public static SeqGene readGene(String geneId, InputStream input) throws IOException {
		BufferedReader br = new BufferedReader(new InputStreamReader(input));
		String line = br.readLine();// read header line
		HashMap<String, Integer> field2ColNumber = field2ColNumber(line);

		while ((line = br.readLine()) != null) {
			HashMap<String, String> fieldValues = fieldsFromLine(line, field2ColNumber);
			String id = fieldValues.get("Ensembl Gene ID");
			if (id.equals(geneId)) {
				return new SeqGene(
						id, 
						fieldValues.get("Chromosome Name"),
						null, 
						Long.valueOf(Long.parseLong(fieldValues.get("Gene Start (bp)"))), 
						Long.valueOf(Long.parseLong(fieldValues.get("Gene End (bp)"))), 
						Integer.parseInt(fieldValues.get("Strand"))
						);
			}
		}
		return null;
	}

	/**
	 * The exon columns hold parallel ';'-separated lists, one entry per exon. Each row of the
	 * requested gene adds one SeqTranscript, in file order. The strand comes from the caller, not
	 * from the row.
	 */
	public static ArrayList<SeqTranscript> readTranscripts(int strand, String geneId, InputStream input, boolean removeUTR)
			throws IOException {
		BufferedReader br = new BufferedReader(new InputStreamReader(input));
		String line = br.readLine();// read header line
		HashMap<String, Integer> field2ColNumber = field2ColNumber(line);

		ArrayList<SeqTranscript> array = new ArrayList<SeqTranscript>();
		while ((line = br.readLine()) != null) {
			HashMap<String, String> fieldValues = fieldsFromLine(line, field2ColNumber);
			String id = fieldValues.get("Ensembl Transcript ID");
			String gid = fieldValues.get("Ensembl Gene ID");
			if (gid.equals(geneId)) {
				String[] exonIds = fieldValues.get("Ensembl Exon ID").split(";");
				String[] pStart = fieldValues.get("Exon Chr Start (bp)").split(";");
				String[] pEnd = fieldValues.get("Exon Chr End (bp)").split(";");
				String[] rank = fieldValues.get("Exon Rank in Transcript").split(";");

				String s = fieldValues.get("5' UTR Start");
				String[] utr5pStarts = null;
				// An empty cell gives an empty array, because splitting "" on ';' yields one empty
				// string, which Integer.parseInt would reject.
				if (s.length() > 0)
					utr5pStarts = s.split(";");
				else
					utr5pStarts = new String[0];

				s = fieldValues.get("5' UTR End");
				String[] utr5pEnds = null;
				if (s.length() > 0)
					utr5pEnds = s.split(";");
				else
					utr5pEnds = new String[0];

				s = fieldValues.get("3' UTR Start");
				String[] utr3pStarts = null;
				if (s.length() > 0)
					utr3pStarts = s.split(";");
				else
					utr3pStarts = new String[0];

				s = fieldValues.get("3' UTR End");
				String[] utr3pEnds = null;
				if (s.length() > 0)
					utr3pEnds = s.split(";");
				else
					utr3pEnds = new String[0];

				/*
				 * TRANSCRIPT STRAND : 1 Sens 5 prime -> 3 prime -1 Antisens 3 prime -> 5 prime
				 */

				// total lengths of the 5' and 3' untranslated regions
				int len5p = 0;
				int len3p = 0;
				// A 5' UTR at 100..149 and 200..209 gives len5p = 50 + 10 = 60. Without removeUTR
				// both totals stay 0, so nothing is trimmed later.
				if (removeUTR) {
					for (int i = 0; i < utr5pStarts.length; i++)
						len5p += Integer.parseInt(utr5pEnds[i]) - Integer.parseInt(utr5pStarts[i]) + 1;
					for (int i = 0; i < utr3pStarts.length; i++)
						len3p += Integer.parseInt(utr3pEnds[i]) - Integer.parseInt(utr3pStarts[i]) + 1;
				}

				// All four exon lists must have the same count, or a RuntimeException names the
				// gene and the transcript.
				int n = (int) exonIds.length;;
				if (pStart.length != n)
					throw new RuntimeException("error parsing " + gid + " " + id + " start pos not the same length as exonIds");
				if (pEnd.length != n)
					throw new RuntimeException("error parsing " + gid + " " + id + " end pos not the same length as exonIds");
				if (rank.length != n)
					throw new RuntimeException("error parsing " + gid + " " + id + " rank not the same length as exonIds");

				long froms[] = new long[n];
				long lens[] = new long[n];
				// Rank decides the slot, so exons end up in transcript order whatever order the
				// row lists them in; rank 1 goes to slot 0. Ranks must lie in 1..n, or an
				// ArrayIndexOutOfBoundsException is thrown. A repeated rank overwrites its slot
				// and leaves another slot at length 0.
				for (int i = 0; i < n; i++) {
					int idx = Integer.parseInt(rank[i]) - 1;
					long start = Long.parseLong(pStart[i]);
					long end = Long.parseLong(pEnd[i]);
					// Start 1000, end 1099 gives 100; end equal to start gives a one-base exon.
					lens[idx] = end - start + 1;
					froms[idx] = start;
				}

				// The spec is the strand sign followed by ";pos,len" for each exon. For an exon at
				// 1000..1099, "+" writes ";999,100", the 0-based start. "-" writes ";1099,100",
				// the end.
				StringBuffer buf = new StringBuffer();
				buf.append(strand > 0 ? "+" : "-");
				for (int i = 0; i < n; i++) {
					// A slot can only be 0 when no rank filled it, so unfilled slots are left out
					// of the spec.
					if (lens[i] != 0) {
						buf.append(";");
						if (strand > 0)
							buf.append("" + (froms[i] - 1) + "," + lens[i]);
						else
							buf.append("" + (froms[i] - 1 + lens[i]) + "," + lens[i]);
					}
				}

				DNA2AASequenceSplicer splicer = new DNA2AASequenceSplicer(buf.toString());

				// For a spliced length of 1000 with 60 bases of 5' UTR and 200 of 3' UTR, the call
				// is subSeq(60, 740).
				if (removeUTR) {
					// remove the untranslated regions
					splicer = splicer.subSeq(len5p, splicer.lengthDNA() - len5p - len3p);
				}

				// Every header name is in the map, so get returns null only when the header has no
				// "Coding sequence" column. An empty cell stays an empty string and does not
				// trigger the fallback.
				String seq  = fieldValues.get("Coding sequence");
				if (seq==null) {
					// when the coding sequence is not available, take it from the cDNA without the 5' UTR
					seq = fieldValues.get("cDNA sequences").substring(len5p, len5p+splicer.lengthDNA());
				}

				array.add(new SeqTranscript(id, splicer, seq));
			}
		}
		return array;
	}

	/**
	 * A repeated header name keeps its last index, and String.split drops trailing empty names.
	 */
	private static HashMap<String, Integer> field2ColNumber(String headerLine) {
		HashMap<String, Integer> ret = new HashMap<String, Integer>();
		int i = 0;
		for (String f : headerLine.split("\\t")) {
			ret.put(f, i++);
		}
		return ret;
	}

	/**
	 * The row must have exactly as many cells as there are distinct header names. A header with
	 * repeated names therefore makes every row fail this check.
	 */
	private static HashMap<String, String> fieldsFromLine(String line, HashMap<String, Integer> field2ColNumber) {
		HashMap<String, String> ret = new HashMap<String, String>();
		String[] fields = line.split("\\t", -1);
		// trailing empty cells are kept, so a row ending in empty cells still has every field.
		if (fields.length != field2ColNumber.size()) {
			throw new RuntimeException("incorrect number of fields in : " + line + " (" + field2ColNumber.size() + ")");
		}
		for (Map.Entry<String, Integer> e : field2ColNumber.entrySet()) {
			ret.put(e.getKey(), fields[e.getValue()]);
		}
		return ret;
	}

}
