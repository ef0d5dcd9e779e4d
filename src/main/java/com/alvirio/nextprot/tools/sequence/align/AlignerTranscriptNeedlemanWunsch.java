/*
 * Aligns a protein sequence against every transcript of a genomic context with JAligner's
 * Needleman-Wunsch-Gotoh global alignment, then turns the best match into a SeqAlignement.
 * alignImpl drives the work: it translates each transcript in three reading frames, aligns and
 * trims each translation, screens it with isAcceptableAlignment, and keeps survivors in a map from
 * alignment to frame offset. It then runs isValidAlignment (identity, deletion runs, per-exon
 * identity) on each survivor and ranks valid ones with compareAlignments. The winner's gap-free
 * runs become genomic chunks for the superclass builder. The checks share the instance list
 * alignErrorMessages, which is cleared before each batch and only printed in debug output.
 */
package com.alvirio.nextprot.tools.sequence.align;

import com.alvirio.nextprot.tools.sequence.ProgramInfo;
import com.alvirio.nextprot.tools.sequence.SeqTranscript;
import com.alvirio.nextprot.tools.sequence.splicer.DNA2AASequenceSplicer;
import com.alvirio.nextprot.tools.sequence.splicer.DNA2AASequenceSplicer.Chunk;

import jaligner.Alignment;
import jaligner.NeedlemanWunschGotoh;
import jaligner.Sequence;
import jaligner.matrix.Matrix;
import jaligner.matrix.MatrixLoader;
import jaligner.matrix.MatrixLoaderException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AlignerTranscriptNeedlemanWunsch extends AlignerTranscriptDirect implements Aligner {
	/**
	 * Aligner that uses the Needleman Wunsch algorithm
	 */
	private Log log = LogFactory.getLog(AlignerTranscriptNeedlemanWunsch.class);
	/**
	 * Alternative thresholds using the same keys as validationParameters; they are only exposed
	 * through getValidationParametersCDS.
	 */
	private HashMap<String, Double> validationParametersCDS = new HashMap<>();
	/**
	 * Keys: "identity" is the minimum whole-protein integer percent and also the bar every exon
	 * must exceed; "exonIdentity" is the stricter bar for the first and last exon;
	 * "numberOfDeletions" is the maximum count of deletion runs.
	 */
	private HashMap<String, Double> validationParameters;
	/**
	 * Upper limit on the run length measured by maxAlignmentErrorSuccession; a run of 4 or more
	 * rejects the alignment.
	 */
	private int validConsecutiveErrors;
	private Matrix matrix;
	private float openGapPenalty;
	private float extendGapPenalty;
	private final ProgramInfo programInfo;
	/**
	 * Reasons appended by isAcceptableAlignment and isValidAlignment; cleared per transcript and
	 * per validation, and read only by debug printing.
	 */
	private List<String> alignErrorMessages;

	/**
	 * Sets default thresholds and gap penalties, then loads BLOSUM62; a matrix load failure
	 * surfaces as a RuntimeException from setMatrixName.
	 */
	public AlignerTranscriptNeedlemanWunsch() {
		validationParametersCDS.put("identity", 90.0D);
		validationParametersCDS.put("exonIdentity", 95.0D);
		validationParametersCDS.put("numberOfDeletions", 3.0D);
		this.validationParameters = new HashMap();
		this.validationParameters.put("identity", 95.0D);
		this.validationParameters.put("exonIdentity", 98.0D);
		this.validationParameters.put("numberOfDeletions", 1.0D);
		this.validConsecutiveErrors = 3;
		this.openGapPenalty = 10.0F;
		this.extendGapPenalty = 0.5F;
		this.alignErrorMessages = new ArrayList();
		this.programInfo = new ProgramInfo("AlignerTranscriptNeedlemanWunsch", "1.0");
		this.setMatrixName("BLOSUM62");
	}

	public ProgramInfo getProgramInfo() {
		return this.programInfo;
	}

	/**
	 * Returns null when the protein exceeds 7000 residues or when no alignment passes validation;
	 * otherwise returns the alignment built from the highest-ranked valid transcript.
	 */
	public SeqAlignement alignImpl(GenomicContext context, String protSequence) {
		String chromosome = context.getGene().getChromsomeId();
		// String.split drops trailing empty strings, so a '*' at the very end is not counted:
		// "MA*K" splits into 2 pieces (1 stop), but "MAK*" gives ["MAK"] (0 stops).
		int nbSelenoStops = protSequence.split("\\*").length - 1;
		// Protein length in nucleotides, used as the span passed to splicer subSeq so exon checks
		// cover only the coding stretch.
		int length = 3 * protSequence.length();
		int cdsNbGapsMax = 3;
		if(protSequence.length() > 7000)
			return null;
		HashMap<Alignment, Integer> algList = new HashMap();

		for(SeqTranscript transcript : context.getListTranscripts()) {
			// A transcript whose translation is shorter than the protein cannot hold it; for
			// example, 300 nt gives 100 aa, so a 101-residue protein is skipped.
			if(transcript.getSequence().length() / 3 < protSequence.length()) {
				continue;
			}

			this.alignErrorMessages.clear();
			int offset = 0;

			try {
				// Tries reading frames offset 0, 1 and 2; frame number offset+1 is passed to
				// getSequenceAA.
				while(true) {
					if(offset >= 3) {
						if(this.log.isDebugEnabled()) {
                            System.err.println("ALGNW " + transcript.getId() + ":" + this.alignErrorMessages);
						}
						break;
					}

					String transcriptSequence = transcript.getSequenceAA(chromosome, offset + 1, false);
					Alignment alg = this.trimAlignment(this.NeedlemanWunschAlign(protSequence, transcriptSequence, transcript.getId()));
					// A rejected alignment is still validated only to add "IS_VALID" to the debug
					// messages; it is never stored.
					if(!this.isAcceptableAlignment(alg, nbSelenoStops)) {
						// Nucleotide start of the protein within the transcript: frame offset plus
						// three times the residue shift. For example, offset 1, start2 5 and
						// start1 0 give 16.
						int istart = offset + 3 * this.startAt(alg);
						if(this.isValidAlignment(alg, transcript.getSplicer().subSeq(istart, length), this.validationParameters)) {
							this.alignErrorMessages.add("IS_VALID");
						}
					} else {
						// The stored frame offset is needed later to rebuild genomic coordinates
						// and chunks for this alignment.
						algList.put(alg, offset);
					}

					++offset;
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		String traceTag = "";
		Alignment closestAlg = null;

		Iterator it;
		Alignment alg;
		// Keeps the first valid alignment and replaces it only when compareAlignments reports a
		// strictly better one; because HashMap iteration order is unspecified, ties resolve in
		// that order.
		for(it = algList.keySet().iterator(); it.hasNext(); ) {
			alg = (Alignment)it.next();
			this.alignErrorMessages.clear();
			// Name2 is the transcript id because NeedlemanWunschAlign swaps the rows when needed.
			SeqTranscript transcript = this.getTranscriptByName(alg.getName2(), context.getListTranscripts());
			int istart = (Integer)algList.get(alg) + 3 * this.startAt(alg);
			if(!this.isValidAlignment(alg, transcript.getSplicer().subSeq(istart, length), this.validationParameters)) {
				if(this.log.isDebugEnabled()) {
                    System.err.println("ALGNW " + transcript.getId() + ":" + this.alignErrorMessages);
				}
			} else {
				if(closestAlg != null && this.compareAlignments(alg, closestAlg) != 1) {
					continue;
				}

				closestAlg = alg;
				traceTag = "ALIGNED 1st pass";
			}
		}

		if(closestAlg != null) {
			SeqTranscript closestTranscript = this.getTranscriptByName(closestAlg.getName2(), context.getListTranscripts());
			Set<String> alignedTranscritpIds = new HashSet();
			it = algList.keySet().iterator();

			// Collects every other valid alignment that has the same identity count as the winner,
			// at most cdsNbGapsMax gap characters, and a CDS-like shape, so equivalent transcripts
			// are reported together.
			while(it.hasNext()) {
				alg = (Alignment)it.next();
				SeqTranscript transcript = this.getTranscriptByName(alg.getName2(), context.getListTranscripts());
				int istart = (Integer)algList.get(alg) + 3 * this.startAt(alg);
				if(!this.isValidAlignment(alg, transcript.getSplicer().subSeq(istart, length), this.validationParameters)) {
					continue;
				}
				if((this.getIdentity(alg) == this.getIdentity(closestAlg)) && this.countNbGaps(alg) <= cdsNbGapsMax && this.isCDS(alg)) {
					alignedTranscritpIds.add(alg.getName2());
				}
			}

			// Converts the winner's gap-free runs into nucleotide chunks, shifted by its own
			// reading-frame offset.
			List<Chunk> chunks = this.getChunkFromAlignment(closestAlg, (Integer)algList.get(closestAlg));
			SeqAlignement retAlignment = this.alignmentFromTranscript(closestTranscript, chunks, protSequence, chromosome, closestAlg.getSequence1());
			retAlignment.setExactCDS(retAlignment.getNbGaps() <= cdsNbGapsMax && this.isCDS(closestAlg));
			// The transcript id list is set only when at least one transcript qualified.
			if(alignedTranscritpIds.size() > 0) {
				retAlignment.setListTranscriptId(alignedTranscritpIds);
			}

			int istart = (Integer)algList.get(closestAlg) + 3 * this.startAt(closestAlg);
			this.trace(closestAlg, context, traceTag, closestTranscript, istart);
			return retAlignment;
		} else {
			// In debug mode, picks the best-ranked alignment regardless of validity so the trace
			// shows the nearest miss.
			if(this.log.isDebugEnabled()) {
				for(Object o : algList.keySet()) {
					alg = (Alignment) o;
					if(closestAlg == null || this.compareAlignments(alg, closestAlg) == 1) {
						closestAlg = alg;
						traceTag = "NOT ALIGNED";
					}
				}

				if(closestAlg != null) {
					SeqTranscript closestTranscript = this.getTranscriptByName(closestAlg.getName2(), context.getListTranscripts());
					int istart = (Integer)algList.get(closestAlg) + 3 * this.startAt(closestAlg);
					this.trace(closestAlg, context, traceTag, closestTranscript, istart);
				} else {
					this.trace(closestAlg, context, "NO ALIGNEMENT FOR " + protSequence, (SeqTranscript)null, 0);
				}
			}

			return null;
		}
	}

	/**
	 * Linear search by id; returns null when no transcript matches.
	 */
	public SeqTranscript getTranscriptByName(String name, List<SeqTranscript> listTranscripts) {
		for (SeqTranscript transcript : listTranscripts) {
			if (transcript.getId().equals(name)) {
				return transcript;
			}
		}
		return null;
	}

	/**
	 * Returns 1 when alg1 ranks above alg2. Ranking uses more '|' identities first; on a tie,
	 * fewer deletion runs win; failing that, the shorter original transcript wins. Equal
	 * transcript lengths give 0 and anything else gives -1.
	 */
	public int compareAlignments(Alignment alg1, Alignment alg2) {
		if(this.getIdentity(alg1) > this.getIdentity(alg2)) {
			return 1;
		} else if(this.getIdentity(alg1) == this.getIdentity(alg2)) {
			if(this.numberOfDeletions(alg1) < this.numberOfDeletions(alg2)) {
				return 1;
			} else if(alg1.getOriginalSequence2().length() < alg2.getOriginalSequence2().length()) {
				return 1;
			} else {
				return alg1.getOriginalSequence2().length() == alg2.getOriginalSequence2().length()?0:-1;
			}
		} else {
			return -1;
		}
	}

	/**
	 * Builds the alignment through the superclass, then attaches variants between the extracted
	 * translation and the protein. nbGaps counts '-' in the aligned protein row, and the summary
	 * uses the first chunk's start, so chunks must not be empty.
	 */
	private SeqAlignement alignmentFromTranscript(SeqTranscript transcript, List<Chunk> chunks, String proteinSequence, String chromosome, char[] alignedAa) {
		SeqAlignement alignment = super.buildAlignmentFromTranscript(transcript, chunks, chromosome);
		alignment.setAlignerClass(this.getClass());
		alignment.setProgramInfo(this.getProgramInfo());
		List<SequenceVariant> variants = SequenceVariant.getVariantListSameLength(alignment.getExtractedSequence().aaSequenceString(true), proteinSequence, proteinSequence.length());
		alignment.setVariants(variants);
		alignment.setNbGaps(StringUtils.countMatches(String.valueOf(alignedAa), "-"));
		alignment.setNbDiff(variants == null?0:variants.size());
		alignment.setSummaryTxt("start:" + ((Chunk)chunks.get(0)).getFrom() + ", variants:" + variants + "; " + "aligned with " + transcript.getId());
		return alignment;
	}

	/**
	 * Passes the protein as the first sequence; if the library returns the transcript as sequence
	 * 1, the rows are swapped so every other method can rely on row 1 being the protein and row 2
	 * the transcript.
	 */
	public Alignment NeedlemanWunschAlign(String protSequence, String transcriptSequence, String transcriptName) {
		Alignment alignment = NeedlemanWunschGotoh.align(new Sequence("protein", protSequence), new Sequence(transcriptName, transcriptSequence), this.getMatrix(), this.getOpenGapPenalty(), this.getExtendGapPenalty());
		if(alignment.getName1().equals(transcriptName)) {
			this.swapAlignedSequence(alignment);
		}

		return alignment;
	}

	/**
	 * Removes leading gaps from whichever row starts with '-' (char 45) and records the skipped
	 * count as the other row's start. For example, rows "--MAK" and "XYMAK" give start 2, start2 =
	 * 2 and kept columns 2..4. Trailing gaps are cut the same way, and the score is recomputed on
	 * the trimmed rows.
	 */
	public Alignment trimAlignment(Alignment alignment) {
		char[] sequence2 = alignment.getSequence2();
		char[] sequence1 = alignment.getSequence1();
		// skip leading gaps
		int start = 0;
		if(sequence1[start] == 45) {
			while(sequence1[start] == 45) {
				++start;
			}

			alignment.setStart2(start);
		} else if(sequence2[start] == 45) {
			while(sequence2[start] == 45) {
				++start;
			}

			alignment.setStart1(start);
		}

		// skip trailing gaps
		int end = alignment.getLength() - 1;
		if(sequence1[end] == 45) {
			while(sequence1[end] == 45) {
				--end;
			}
		} else if(sequence2[end] == 45) {
			while(sequence2[end] == 45) {
				--end;
			}
		}

		// end pointed at the last kept column; copyOfRange needs an exclusive bound.
		++end;
		alignment.setSequence1(Arrays.copyOfRange(sequence1, start, end));
		alignment.setSequence2(Arrays.copyOfRange(sequence2, start, end));
		alignment.setMarkupLine(Arrays.copyOfRange(alignment.getMarkupLine(), start, end));
		alignment.setExtend(this.extendGapPenalty);
		alignment.setScore(alignment.calculateScore());
		return alignment;
	}

	/**
	 * Swaps names, original sequences, aligned rows and start offsets; the markup line is left as
	 * it is.
	 */
	public void swapAlignedSequence(Alignment alignment) {
		String name = alignment.getName1();
		alignment.setName1(alignment.getName2());
		alignment.setName2(name);
		Sequence s = alignment.getOriginalSequence1();
		alignment.setOriginalSequence1(alignment.getOriginalSequence2());
		alignment.setOriginalSequence2(s);
		char[] tmp = alignment.getSequence1();
		alignment.setSequence1(alignment.getSequence2());
		alignment.setSequence2(tmp);
		int start = alignment.getStart1();
		alignment.setStart1(alignment.getStart2());
		alignment.setStart2(start);
	}

	/**
	 * Aligned length minus the library's identity count.
	 */
	protected int aaVariantDistance(Alignment alg) {
		return alg.getLength() - alg.getIdentity();
	}

	/**
	 * Counts '|' (char 124) in the markup line, so only the trimmed columns count.
	 */
	protected int getIdentity(Alignment alg) {
		int identity = 0;
		char[] markupLine = alg.getMarkupLine();
		int markupLength = markupLine.length;

		for(int i = 0; i < markupLength; ++i) {
			char c = markupLine[i];
			if(c == 124) {
				++identity;
			}
		}

		return identity;
	}

	/**
	 * Applies the checks in order, recording only the first failure. Stops in the transcript row
	 * beyond the protein's own count are rejected. So is protein start not aligned (start1 > 0),
	 * and a protein that runs past the transcript end. For example, start2 10 with 100 residues
	 * and 2 deletions needs 112 > 110 residues. Any gap in row 2, or a too-long error run, also
	 * rejects.
	 */
	protected boolean isAcceptableAlignment(Alignment alg, int nbSelenoStops) {
		int lenProt = alg.getOriginalSequence1().length();
		int lenTranscript = alg.getOriginalSequence2().length();
		int nbDel = StringUtils.countMatches(String.valueOf(alg.getSequence1()), "-");
		if(StringUtils.countMatches(String.valueOf(alg.getSequence2()), "*") > nbSelenoStops) {
			this.alignErrorMessages.add("STOP");
			return false;
		} else if(alg.getStart1() > 0) {
			this.alignErrorMessages.add("5PRIME_MISSING");
			return false;
		} else if(alg.getStart2() + lenProt + nbDel > lenTranscript) {
			this.alignErrorMessages.add("3PRIME_MISSING");
			return false;
		} else if(alg.getGaps2() > 0) {
			this.alignErrorMessages.add("INSERTION");
			return false;
		} else if(this.maxAlignmentErrorSuccession(alg) > this.validConsecutiveErrors) {
			this.alignErrorMessages.add("TOO_LONG_GAP: " + this.maxAlignmentErrorSuccession(alg));
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Identity is an integer percent of the protein length. For example, 189 identities over 200
	 * residues gives 94, which fails the default 95. Deletions are counted as runs, and the exon
	 * check is skipped when splicer is null.
	 */
	public boolean isValidAlignment(Alignment alg, DNA2AASequenceSplicer splicer, HashMap<String, Double> hValidationParams) {
		if(100 * this.getIdentity(alg) / alg.getOriginalSequence1().length() < ((Double)hValidationParams.get("identity")).doubleValue()) {
			this.alignErrorMessages.add("BAD_IDENTITY: " + 100 * this.getIdentity(alg) / alg.getOriginalSequence1().length());
			return false;
		} else if((double)this.numberOfDeletions(alg) > ((Double)hValidationParams.get("numberOfDeletions")).doubleValue()) {
			this.alignErrorMessages.add("TOO_MORE_GAPS: " + this.numberOfDeletions(alg));
			return false;
		} else if(splicer != null) {
			if(!this.exonAlignmentIdentityValidity(alg, splicer, hValidationParams)) {
				this.alignErrorMessages.add("ONE_BAD_EXON");
				return false;
			}
		}
		return true;
	}

	/**
	 * The first and last exon must strictly exceed "exonIdentity", and every exon, including those
	 * two, must strictly exceed "identity". A NaN identity fails both comparisons and so rejects.
	 */
	protected boolean exonAlignmentIdentityValidity(Alignment alg, DNA2AASequenceSplicer splicer, HashMap<String, Double> hValidationParams) {
		List<Double> exonIdentities = this.exonAlignmentIdentity(alg, splicer);
		if(((Double)exonIdentities.get(0)).doubleValue() <= ((Double)hValidationParams.get("exonIdentity")).doubleValue()) {
			return false;
		} else if(((Double)exonIdentities.get(exonIdentities.size() - 1)).doubleValue() <= ((Double)hValidationParams.get("exonIdentity")).doubleValue()) {
			return false;
		} else {
			Iterator identityIterator = exonIdentities.iterator();

			Double identity;
			do {
				if(!identityIterator.hasNext()) {
					return true;
				}

				identity = (Double)identityIterator.next();
			} while(identity.doubleValue() > ((Double)hValidationParams.get("identity")).doubleValue());

			return false;
		}
	}

	/**
	 * end is the index just past the last transcript residue aligned (length minus row-2 gaps). If
	 * residues remain, one more is included so a following stop can be seen. The alignment is
	 * CDS-like when no deletion run exceeds 1, the segment starts with the protein's first
	 * residue, and it ends in '*' or reaches the transcript end. For example, "MAKL*" with 4
	 * aligned residues takes "MAKL*".
	 */
	public boolean isCDS(Alignment alg) {
		String proteinSequence = alg.getOriginalSequence1().getSequence();
		String transcriptSequence = alg.getOriginalSequence2().getSequence();
		boolean bExactLength = true;
		int end = alg.getStart2() + alg.getLength() - StringUtils.countMatches(String.valueOf(alg.getSequence2()), "-");
		if(end <= transcriptSequence.length() - 1) {
			++end;
			bExactLength = false;
		}

		if(this.maxDeletionErrorSuccession(alg) > 1) {
			return false;
		} else {
			String aaTranscript = transcriptSequence.substring(alg.getStart2(), end);
			return aaTranscript.startsWith(proteinSequence.substring(0, 1)) & (aaTranscript.endsWith("*") || bExactLength);
		}
	}

	/**
	 * Each run of non-gap protein columns becomes one chunk of run*3 nucleotides starting at
	 * offset + (start2 + column)*3. For example, offset 1 with row "MA-K" gives chunks (1, 6) and
	 * (10, 3).
	 */
	public List<Chunk> getChunkFromAlignment(Alignment alg, int offset) {
		DNA2AASequenceSplicer splicer = new DNA2AASequenceSplicer();
		int length = alg.getSequence1().length;
		int iStart = 0;

		for(int i = 0; i < length; ++i) {
			if(alg.getSequence1()[i] != 45) {
				iStart = i;

				while(i < length && alg.getSequence1()[i] != 45) {
					++i;
				}

				splicer.addChunk(offset + (alg.getStart2() + iStart) * 3, (i - iStart) * 3);
			}
		}

		return splicer.getChunks();
	}

	/**
	 * Scans runs of non-'|' markup columns. A run counts only if it holds at least one non-space
	 * column, and then its length includes the spaces. For example, ".: " gives 3, while a run of
	 * only spaces gives 0.
	 */
	public int maxAlignmentErrorSuccession(Alignment alg) {
		int maxLn = 0;

		for(int i = 0; i < alg.getLength(); ++i) {
			int l = 0;

			int nbDel;
			for(nbDel = 0; i < alg.getLength() && alg.getMarkupLine()[i] != 124; ++i) {
				if(alg.getMarkupLine()[i] != 32) {
					++l;
				} else {
					++nbDel;
				}
			}

			if(l > 0) {
				l = l + nbDel;
			}

			if(l > maxLn) {
				maxLn = l;
			}
		}

		return maxLn;
	}

	/**
	 * Longest run of '-' in the protein row; the final check catches a run that reaches the end.
	 */
	public int maxDeletionErrorSuccession(Alignment alg) {
		int maxLn = 0;
		int l = 0;

		for(int i = 0; i < alg.getLength(); ++i) {
			if(alg.getSequence1()[i] == 45) {
				++l;
			} else {
				if(l > maxLn) {
					maxLn = l;
				}

				l = 0;
			}
		}

		if(l > maxLn) {
			maxLn = l;
		}

		return maxLn;
	}

	/**
	 * Counts runs, not characters: protein row "M--AK-L" gives 2.
	 */
	public int numberOfDeletions(Alignment alg) {
		int nbDel = 0;

		for(int i = 0; i < alg.getLength(); ++i) {
			if(alg.getSequence1()[i] == 45) {
				++nbDel;

				while(i < alg.getLength() && alg.getSequence1()[i] == 45) {
					++i;
				}
			}
		}

		return nbDel;
	}

	/**
	 * Counts gap characters in the protein row, so "M--AK-L" gives 3.
	 */
	public int countNbGaps(Alignment alg) {
		return StringUtils.countMatches(String.valueOf(alg.getSequence1()), "-");
	}

	/**
	 * index walks nucleotides across all chunks, and index/3 selects the markup column. A space
	 * column rolls i back, so it consumes three index steps without using chunk length. Identity
	 * is the share of counted nucleotides in '|' columns; a chunk with no counted columns yields
	 * NaN.
	 */
	protected List<Double> exonAlignmentIdentity(Alignment alg, DNA2AASequenceSplicer splicer) {
		List<Double> exonIdentities = new ArrayList();
		int index = 0;

		for(int n = 0; n < splicer.getChunks().size(); ++n) {
			Chunk chunk = (Chunk)splicer.getChunks().get(n);
			int ln = 0;
			int cpt = 0;

			for(int i = 0; i < chunk.getLength() && index / 3 < alg.getMarkupLine().length; ++i, ++index) {
				char c = alg.getMarkupLine()[index / 3];
				if(c != 32) {
					++ln;
					if(c == 124) {
						++cpt;
					}
				} else {
					--i;
				}
			}

			double identity = 100.0D * (double)cpt / (double)ln;
			exonIdentities.add(Double.valueOf(identity));
		}

		return exonIdentities;
	}

	/**
	 * Transcript residue shift of the protein start; equals start2 for acceptable alignments,
	 * since those have start1 = 0.
	 */
	protected int startAt(Alignment alg) {
		return alg.getStart2() - alg.getStart1();
	}

	public String getMatrixName() {
		return this.matrix.getId();
	}

	/**
	 * Loads the named scoring matrix through MatrixLoader, wrapping a load failure in a
	 * RuntimeException.
	 */
	public void setMatrixName(String matrixName) {
		try {
			this.matrix = MatrixLoader.load(matrixName);
		} catch (MatrixLoaderException e) {
			throw new RuntimeException(e);
		}
	}

	public Matrix getMatrix() {
		return this.matrix;
	}

	public void setOpenGapPenalty(float openGapPenalty) {
		this.openGapPenalty = openGapPenalty;
	}

	public float getOpenGapPenalty() {
		return this.openGapPenalty;
	}

	public void setExtendGapPenalty(float extendGapPenalty) {
		this.extendGapPenalty = extendGapPenalty;
	}

	public float getExtendGapPenalty() {
		return this.extendGapPenalty;
	}

	public HashMap<String, Double> getValidationParametersCDS() {
		return this.validationParametersCDS;
	}

	public HashMap<String, Double> getValidationParameters() {
		return this.validationParameters;
	}

	/**
	 * Prints debug output only. For a null alignment it prints just the tag; otherwise it prints a
	 * summary line, the per-exon map and the three aligned rows.
	 */
	public void trace(Alignment alg, GenomicContext context, String tag, SeqTranscript transcript, int istart) {
		if(!this.log.isDebugEnabled()) {
			return;
		}

		if(alg == null) {
            System.err.println("ALGNW " + tag);
		} else {
			String chr = context.getGene().getChromsomeId();
			int lnProt = alg.getOriginalSequence1().length();
			int lnTranscript = alg.getOriginalSequence2().length();
			int d = this.aaVariantDistance(alg);
			int identity = this.getIdentity(alg);
			boolean hasStart = String.valueOf(alg.getSequence2()).startsWith("M");
			String transcriptSequence = alg.getOriginalSequence2().getSequence();
			int end = alg.getStart2() + alg.getLength();
			// hasStop looks at the transcript residue right after the aligned region.
			boolean hasStop = transcriptSequence.length() > end && transcriptSequence.substring(end, end + 1).equals("*");
			boolean hasDel = alg.getGaps1() > 0;
			boolean hasIns = alg.getGaps2() > 0;
			int maxErr = this.maxAlignmentErrorSuccession(alg);
			int nbDel = this.numberOfDeletions(alg);
			StringBuffer geneMap = new StringBuffer();
			if(transcript != null) {
				DNA2AASequenceSplicer splicer = transcript.getSplicer().subSeq(istart, alg.getOriginalSequence1().length() * 3);
				List<Double> exonIdentities = this.exonAlignmentIdentity(alg, splicer);
				int i;
				Iterator chunkIterator;
				// On the minus strand exon identities print as whole numbers; otherwise the raw
				// double is printed.
				if(context.getGene().getStrand() == -1) {
					i = 0;
					chunkIterator = splicer.getChunks().iterator();

					while(chunkIterator.hasNext()) {
						Chunk chunk = (Chunk)chunkIterator.next();
						long start = chunk.getFrom();
						long last = chunk.getFrom() + chunk.getLength();
						geneMap.append("(" + start + ".." + last + ":" + ((Double)exonIdentities.get(i)).intValue() + ")");
						++i;
					}
				} else {
					i = 0;
					chunkIterator = splicer.getChunks().iterator();

					while(chunkIterator.hasNext()) {
						Chunk chunk = (Chunk)chunkIterator.next();
						long start = chunk.getFrom();
						long last = chunk.getFrom() + chunk.getLength();
						geneMap.append("(" + start + ".." + last + ":" + exonIdentities.get(i) + ")");
						++i;
					}
				}
			}

			// Zeroing the penalties gives a gap-free score for the summary, but it stays on the
			// alignment, so later calculateScore calls on it also use zero penalties.
			alg.setOpen(0.0F);
			alg.setExtend(0.0F);
			float newScore = alg.calculateScore();
            System.err.println("ALGNW " + tag + "; score=" + alg.getScore() + " (" + (float)alg.getScore() / (float)lnProt + ")" + "; identity=" + identity + " (" + 100 * identity / alg.getOriginalSequence1().length() + ")" + "; distance=" + d + "; lnProt=" + lnProt + "; lnTr=" + lnTranscript + "; chr=" + chr + "; start1=" + alg.getStart1() + "; start2=" + alg.getStart2() + "; max errors=" + maxErr + "; hasStart=" + hasStart + "; hasStop=" + hasStop + "; hasDel=" + hasDel + "(" + alg.getGaps1() + "," + nbDel + "," + (float)newScore / (float)lnProt + ")" + "; hasIns=" + hasIns + "; geneMap=" + geneMap.toString());
            System.err.println("ALGNW\t" + alg.getName2());
            System.err.print("ALGNW\t");
            System.err.println(alg.getSequence1());
            System.err.print("ALGNW\t");
            System.err.println(alg.getMarkupLine());
            System.err.print("ALGNW\t");
            System.err.println(alg.getSequence2());
            System.err.println("ALGNW");
        }
	}
}
