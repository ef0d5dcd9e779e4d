/*
 * Aligns a protein sequence to the genomic region of a gene with spaln and turns the result into a
 * SeqAlignement holding a difference count and an exon map. buildInput writes the protein as FASTA
 * and a bash script calling spaln on the chromosome region; the inherited execute runs the script
 * with stdout sent to the output file; parseOutput chooses a parser by the output format flag. The
 * -O1 parser groups alignment lines into blocks, builds Exon objects, fixes codons split across
 * exon junctions and encodes the exons as a strand sign followed by start,length pairs. setPrefix
 * and setDirFastas must be called before buildInput.
 */
package com.alvirio.nextprot.tools.sequence.align.exec;

import com.alvirio.nextprot.tools.sequence.SeqGene;
import com.alvirio.nextprot.tools.sequence.align.GenomicContext;
import com.alvirio.nextprot.tools.sequence.align.SeqAlignement;
import com.alvirio.nextprot.tools.sequence.splicer.DNA2AASequenceSplicer;
import com.alvirio.nextprot.tools.sequence.translation.DNATranslator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SpalnSandbox extends ExecutionSandbox {

	/**
	 * Debug level on this log gates the detailed stderr dumps in both parsers.
	 */
	private Log log = LogFactory.getLog(SpalnSandbox.class);

	/**
	 * One aligned exon: genomic start and length, protein start, per-base buffers for protein
	 * residue, translated gene residue and gene nucleotide, a match markup line, and flags.
	 * parseAlignment fills prot, aaGene and naGene one base at a time, so their lengths equal
	 * geneLength.
	 */
	public class Exon implements Serializable {

		private static final long serialVersionUID = -5240087786672903595L;

		protected long geneFrom;
		protected int geneLength;
		protected long protFrom;
		protected int protLength;

		protected StringBuffer prot;
		protected StringBuffer aaGene;
		protected StringBuffer naGene;
		protected StringBuffer markupLine;

		protected int identity;
		protected boolean isValid;
		protected boolean isStrandForwards;

		protected Exon(long gFrom, int gLength, long pFrom, int pLength, boolean isStrandForwards) {
			geneFrom = gFrom;
			geneLength = gLength;
			protFrom = pFrom;
			protLength = pLength;
			this.isStrandForwards = isStrandForwards;
			identity = 0;
			isValid = true;

			prot = new StringBuffer();
			aaGene = new StringBuffer();
			naGene = new StringBuffer();
			markupLine = new StringBuffer();
		}

		/**
		 * On the forward strand the end is inclusive: geneFrom 100 with length 30 ends at 129;
		 * parseAlignment compares this end with the next block's start to merge blocks.
		 */
		protected long getGeneEnd() {
			if (isStrandForwards) {
				return geneFrom + geneLength - 1;
			} else {
				return geneFrom - geneLength - 1;
			}
		}

		protected long getProtEnd() {
			return protFrom + protLength - 1;
		}

		@Override
		public String toString() {
			return geneFrom + ":" + getGeneEnd() + ":" + geneLength + ":" + protFrom + ":" + getProtEnd() + ":" + protLength + ":" + identity;
		}

		public String toString(GenomicContext context) {
			context.getGene().getPosChromStart();

			// Identity is an integer percentage of the base count, e.g. 27 matches over 30 bases
			// gives 90; exons from parseAlignment keep at least one base, so the divisor is
			// non-zero.
			return "(" + geneFrom + ".." + getGeneEnd() + "," + (100 * identity / this.naGene.length()) + "," + isValid + ")";
		}
	}


	private String prefix;
	private String dirFastas;

	private CommandLine commandLine;
	private File fileAASequence;
	private File fileOutput;
	private File fileBash;
	/**
	 * -O1 selects parseAlignOutput, -O4 selects parseExonOutput, and any other value only prints
	 * the raw output.
	 */
	private String outputFormat = "-O1";
	
	private static final String AA_ENTRY_NAME = "AA_INPUT";	
	/**
	 * Matches the first colon-separated block of an -O4 summary line; only group 2, the strand
	 * sign, is read.
	 */
	private static Pattern patSummary_S = Pattern.compile("@\\s+(\\S+)\\s+(\\S+)\\s+\\(\\s+(\\d+)\\s+(\\d+)\\s+\\)\\s+" + AA_ENTRY_NAME + "\\s+(\\d+)\\s+\\(\\s+(\\d+)\\s+(\\d+)\\s+\\)\\s+S");
	
	public SpalnSandbox(GenomicContext context, String protSequence) {
		super(context, protSequence);
	}

	@Override
	public void buildInput() throws IOException {

		// The output and FASTA files are marked deleteOnExit; the script file is removed by clean
		// instead.
		setFileOutput(File.createTempFile("spaln-aasquence-", ".out", new File("/tmp")));
		getFileOutput().deleteOnExit();
		setFileAASequence(File.createTempFile("spaln-aasquence-", ".fasta", new File("/tmp")));
		getFileAASequence().deleteOnExit();
		setFileBash(File.createTempFile("spaln-aasquence-", ".sh", new File("/tmp")));


		// Build bash
		PrintStream out = new PrintStream(new FileOutputStream(getFileBash()));
		// The command runs the spaln binary under prefix/bin with fixed flags plus the chosen
		// output format.
		out.print(getPrefix() + File.separatorChar + "bin" + File.separatorChar + "spaln -ya3 -Q3 " + outputFormat);

    SeqGene gene = getContext().getGene();

    // The genome argument is one quoted token: chromosome file, start and end each plus one, then
    // > or < for strand; e.g. chromosome 7, positions 999 to 1999, strand 1 gives 'dir/chr_7.mfa
    // 1000 2000 >'.
    out.print(" '" + getDirFastas() + File.separatorChar + "chr_" + gene.getChromsomeId() + ".mfa "
				+ (gene.getPosChromStart() + 1) + " " + (gene.getPosChromEnd() + 1) +
				" " + (gene.getStrand() > 0 ? ">" : "<") + "'");
		out.println(" " + getFileAASequence().getAbsolutePath());
		out.close();

		// Running bash on the script lets the shell read the quoted genome token as one argument.
		commandLine = CommandLine.parse("bash");
		commandLine.addArgument(getFileBash().getAbsolutePath());	

		
		out = new PrintStream(new FileOutputStream(getFileAASequence()));
		// The entry name is AA_INPUT so that parseExonOutput can recognise per-exon lines by this
		// prefix.
		out.println(">" + AA_ENTRY_NAME);
		out.println(getProtSequence());
		out.close();
		System.err.println(getProtSequence());
	}



	@Override
	public void clean() {
		// The output file is left in place here; it is removed only by deleteOnExit.
		this.getFileAASequence().delete();
		this.getFileBash().delete();
	}

	@Override
	public SeqAlignement parseOutput() throws IOException {
		if (outputFormat.equals("-O4")) {
			return parseExonOutput();
		} else if (outputFormat.equals("-O1")) {
			return parseAlignOutput();
		} else {
			traceOutput();
			return null;
		}
	}

	public SeqAlignement traceOutput() throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(this.getFileOutput()));

		// The first line is read and discarded before the loop.
		String line = reader.readLine();

		StringBuffer trace = new StringBuffer();
		while ((line = reader.readLine()) != null) {
			trace.append("TRACE: " + line + "\n");
		}
		System.err.println("\n" + trace);
		reader.close();

		return null;
	}
	
	
	public SeqAlignement parseExonOutput() throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(this.getFileOutput()));
		try {

		// The first line is discarded as a header; every later line must be an AA_INPUT record or
		// an @ summary, or parsing throws.
		String line = reader.readLine();

		ArrayList<Long> pstart = new ArrayList<Long>();
		ArrayList<Integer> pend = new ArrayList<Integer>();
		ArrayList<Double> pident = new ArrayList<Double>();
		ArrayList<Integer> pgaps = new ArrayList<Integer>();
		ArrayList<Integer> pln = new ArrayList<Integer>();

		int nbMismatches = 0;
		int nbUnpaired = 0;
		
		StringBuffer trace = new StringBuffer();
		
		while ((line = reader.readLine()) != null) {
			trace.append("TRACE: " + line+ "\n");
			
			// Fields are read by position: the third is identity, fourth length, fifth mismatches,
			// sixth gaps, ninth and tenth the genomic start and end.
			if (line.startsWith(AA_ENTRY_NAME)) {
				Scanner scanner = new Scanner(line);
				scanner.next(); // ignore entry name
				scanner.next(); // ignore number of residues matched
				pident.add(scanner.nextDouble()); 
				pln.add(scanner.nextInt());
				nbMismatches += scanner.nextInt();
				int nbGaps = scanner.nextInt();
				pgaps.add(nbGaps);
				nbUnpaired += nbGaps;
				scanner.next(); // ignore residue number start
				scanner.next(); // ignore residue number end
				long l = scanner.nextLong();
				pstart.add(l);
				pend.add((int) scanner.nextLong());
			} else if (line.startsWith("@")) {
				// Splitting on colons isolates blocks; the third must end with C, and its leading
				// number is the identity value d.
				String[] summaries = line.split(":\\s*");
				// [@ S(Score)] [status] [PAM-cost] [GC%, int. cost] [REALIGN-cost]
				// (stop: 0)

				String sblock = summaries[2];
				if (!sblock.endsWith("C")) {
					throw new RuntimeException("block[2] does not finish with C: " + line);
				}

				double d = new Scanner(sblock).nextDouble();

				// @ Tt81  +      (2      2      )  F9_HUMAN        3423   (  260058  259235  )  S  PAM=-5 N/C.351,GIS=A
				//0@       1        2      3         4                5       6    7     8

				Matcher matcher = patSummary_S.matcher(summaries[0]);
				if (!matcher.matches()) {
					throw new RuntimeException("block[0] does not matches /" + patSummary_S + "/: " + line);
				}
				
				// build exon structure
				StringBuffer buf = new StringBuffer();

				buf.append(matcher.group(2));
				boolean isStrandForwards = matcher.group(2).equals("+");
				// Forward exons become start-1 and end+1-start, e.g. 101..130 gives 100,30;
				// reverse exons become start and start+1-end, e.g. 260058..259235 gives
				// 260058,824.
				for (int i = 0; i < pstart.size(); i++) {
					buf.append(";");
					if (isStrandForwards) {
						buf.append(pstart.get(i) - 1);
						buf.append(",");
						buf.append(pend.get(i) + 1 - pstart.get(i));
					} else {
						buf.append(pstart.get(i));
						buf.append(",");
						buf.append(pstart.get(i) + 1 - pend.get(i));
					}
				}
								
				SeqAlignement alg = new SeqAlignement();
				// The difference count sums mismatches and gaps over every AA_INPUT record seen
				// before the summary.
				alg.setNbDiff(nbMismatches + nbUnpaired);
				alg.setSequenceSplicer(new DNA2AASequenceSplicer(buf.toString()));

				if (log.isDebugEnabled()) {
					System.err.println("SPALN: " +
							"ident=" + d + "; " +
							"nbErr=" + nbMismatches + "; " + 
							"nbDel=" + nbUnpaired + "; " + 
							"geneMap=" + buf.toString());
					System.err.println(trace);
				}
				
				// The first summary line ends parsing; an identity below 99 yields null rather
				// than an alignment.
				if (d < 99)
					return null;
				return alg;
			} else {
				throw new RuntimeException("cannot parse spaln output line: " + line);
			}

		}

		// Reached only when the file has no summary line.
		throw new RuntimeException("did not go into parsing loop");
		} finally {
			reader.close();
		}
	}




	
	
	
	public SeqAlignement parseAlignOutput() throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(this.getFileOutput()));
		try {


		Boolean isStrandForwards = null;
		Boolean isValid = true;
		
		boolean inAlignment = false;
		int alignLineNo = 0;
		String[] alignLines = new String[3];
		
	  List<String[]> allAlignLines = new ArrayList<String[]>();
		
		String line;
		
		double nbGaps = 0;
		
		StringBuffer trace = new StringBuffer();
		
		while ((line = reader.readLine()) != null) {
			trace.append("TRACE: " + line+ "\n");
			
			if (line.isEmpty())
				continue;
			
			// The strand comes from the first ;C line: a line mentioning complement means the
			// reverse strand.
			if (line.startsWith(";C")) {
				if (isStrandForwards == null)
					isStrandForwards = !line.contains("complement");
			} else if (line.startsWith("Score")) {
				// The fourth comma-separated field reads like "3 (g)" and gives 3.0 gaps; the
				// value only appears in debug output.
				String[] summaries = line.split(",\\s*");
				// [Score] [nb diff aa] [unknown] [gaps] [complement (?)] [score]
				String gaps = summaries[3];
				if (!gaps.endsWith("(g)")) {
					throw new RuntimeException("summary[3] does not finish with (g): " + line);
				}
				nbGaps = Double.valueOf(gaps.substring(0, gaps.indexOf(" ")));
			} else if (line.startsWith(";M")) {
				// Any ;M line marks the result invalid, so this parser returns null.
				isValid = false;
			} else if (line.startsWith("ALIGNMENT")) {
				inAlignment = true;
				continue;
			} else if (line.startsWith(";;")) {
				continue;
			}

			// After the ALIGNMENT header every later non-empty line, except ;; lines, is grouped
			// in threes: translation, gene and protein; a trailing incomplete group is dropped.
			if (inAlignment) {
				alignLines[alignLineNo] = line;
				alignLineNo++;
				if (alignLineNo == 3) {
					allAlignLines.add(alignLines);
					alignLineNo = 0;
					alignLines = new String[3];
				}
			}
		}
		
		
		// With no complete block or an invalid result, the trace is printed and null is returned.
		if (!allAlignLines.isEmpty() && isValid) {
			List<Exon> exons = parseAlignment(allAlignLines, isStrandForwards);
			
			trace(exons, true);
			
			if (exons == null){
				isValid = false;
				return null;
			}
			
			exonPostprocessing(exons);

			trace(exons, false);
			
			// build exon structure
			StringBuffer buf = new StringBuffer();

			// Forward exons are encoded as geneFrom-1,length and reverse exons as geneFrom,length.
			buf.append(isStrandForwards ? "+" : "-");

			int nbDiff = 0;
			int lnProt = 0;
			
			for (Exon exon : exons) {
				buf.append(";");
				if (isStrandForwards) {
					buf.append(exon.geneFrom - 1);
					buf.append(",");
					buf.append(exon.geneLength);
				} else {
					buf.append(exon.geneFrom);
					buf.append(",");
					buf.append(exon.geneLength);
				}
				
				// Each exon adds its bases minus its matching positions, e.g. 30 bases with 27
				// matches adds 3.
				nbDiff += exon.naGene.length()  - exon.identity ;
				// lnProt counts bases; the debug line divides it by 3 to report residues.
				lnProt += exon.naGene.length();
				
			}

			SeqAlignement alg = new SeqAlignement();
			alg.setNbDiff(nbDiff);
			alg.setSequenceSplicer(new DNA2AASequenceSplicer(buf.toString()));

			if (isValid) {
				if (log.isDebugEnabled()) {
					System.err
							.print("SPALN\tALIGNMENT; score=1 (1); identity="+(lnProt-nbDiff)+" ("+ (100 * (lnProt-nbDiff) / (double) lnProt) +"); distance=" + nbDiff + "; lnProt=" + lnProt/3 + "; lnTr=0; chr=0; start1=0; start2=0; max errors=0; hasStart=true; hasStop=true; hasDel=false("+nbGaps+",0,0); hasIns=false; geneMap=");

					StringBuffer aaGene = new StringBuffer();
					StringBuffer aaProt = new StringBuffer();
					StringBuffer markupLine = new StringBuffer();
					
					for (Exon exon : exons) {
						System.err.print(exon.toString(getContext()));
						aaGene.append(exon.aaGene);
						aaGene.append("...");
						aaProt.append(exon.prot);
						aaProt.append("...");
						markupLine.append(exon.markupLine);
						markupLine.append("   ");
					}
					System.err.println("\n");
					
					System.err.println("SPALN\t" + aaGene);
					System.err.println("SPALN\t" + markupLine);
					System.err.println("SPALN\t" + aaProt);
					System.err.println("\n");
					
					System.err.println(trace);
				}
				return alg;
			}
		}
		System.err.println("\n");
		System.err.println(trace);

		return null;
		} finally {
			reader.close();
		}
	}
	
	
	/**
	 * Does nothing here; parseAlignOutput calls it with naMode true before postprocessing and
	 * false after.
	 */
	protected void trace(List<Exon> exons, boolean naMode) {
	}	
	
	protected List<Exon> parseAlignment(List<String[]> lines, boolean isStrandForwards) {
		List<Exon> exons = new ArrayList<Exon>();
		
		for (String[] alignLines : lines) {
			String tradLine = alignLines[0];
			String geneLine = alignLines[1];
			String protLine = alignLines[2];
			
			//36680(-38129):HVCGSHLQAL...NCSSLGGRQGR
			// position range + unused info
			int i = geneLine.indexOf(" ", StringUtils.indexOfAnyBut(geneLine, " "));
			long geneStart = Integer.valueOf(StringUtils.deleteWhitespace(geneLine.substring(0, i)));
			long protStart = Integer.valueOf(StringUtils.deleteWhitespace(protLine.substring(0, i)));
			
			Exon exon = new Exon(geneStart, 0, protStart, 0, isStrandForwards);
			
			for (i++; i < geneLine.length(); i++) {
				if (geneLine.charAt(i) == '|') {
					break;
				}
				
				char t = tradLine.charAt(i);
				// A J in the translation line is treated as S.
				if (t == 'J') {
					t = 'S';
				}
				char g = geneLine.charAt(i);
				char p = protLine.charAt(i);

				// A protein gap under O, or a U, ends the block and drops the last collected base
				// from all three buffers.
				if ((p == '-' && t == 'O') || (t == 'U')) {
					exon.geneLength--;
					exon.aaGene.deleteCharAt(exon.geneLength);
					exon.naGene.deleteCharAt(exon.geneLength);
					exon.prot.deleteCharAt(exon.geneLength);
					break;
				} else if (g == '-') {
					System.err.println("INSERTION:" + exon.geneLength + ":" + g);
					System.err.println(geneLine);
					return null;
				} else if (Character.isUpperCase(g)) {
					exon.geneLength++;
					exon.prot.append(p);
					exon.aaGene.append(t);
					exon.naGene.append(g);
				} else if (exon.geneLength == 0) {
					if (isStrandForwards) {
						exon.geneFrom++;
					} else {
						exon.geneFrom--;
					}
				} else {
					break;
				}
			}
			
			if (exon.geneLength > 0) {
				
				Exon prevExon = (exons.size() > 0 ? exons.get(exons.size() - 1) : null);
				// A block starting right after the previous exon's end is merged, e.g. an exon
				// ending at 129 absorbs a block starting at 130.
				if ((prevExon != null) && (exon.geneFrom == prevExon.getGeneEnd() + 1)) {
					prevExon.geneLength += exon.geneLength;
					prevExon.prot.append(exon.prot);
					prevExon.aaGene.append(exon.aaGene);
					prevExon.naGene.append(exon.naGene);
					continue;
				}

				exons.add(exon);
			}
		}
		
		return exons;
	}
		
	protected void exonPostprocessing(List<Exon> exons) {

		final String chromosome = getContext().getGene().getChromsomeId();
 
    Exon prevExon = null;
    // offset is the number of bases of an incomplete codon left at the end of the previous exon.
    int offset = 0;
		
		// integrate junction codons
		for (Exon exon : exons) {
			
			// process junction codon
			if (offset > 0) {
				junctionProcessing(prevExon, exon, offset, chromosome);
				// After the junction codon is fixed, offset becomes the bases taken from the new
				// exon, e.g. 1 leftover base means 2 taken, so parseExon starts at index 2.
				offset = 3 - offset;
			}

			offset = parseExon(exon, offset);

			prevExon = exon;
		}
		
		// build match line
		for (Exon exon : exons) {
			// Markup gets | where protein and translated gene agree at a base and . elsewhere;
			// identity counts the | marks.
			for (int i = 0; i < exon.geneLength; i++) {
				if (exon.prot.charAt(i) == exon.aaGene.charAt(i)) {
					exon.identity++;
					exon.markupLine.append("|");
				} else {
					exon.markupLine.append(".");
				}
			}
		}
		
		// validate exons
		for (Exon exon : exons) {

			int endIdentity1 = 0;
			// Checks up to the first and last 15 bases; fewer than 10 matches at either end marks
			// the exon invalid, so an exon shorter than 10 bases is always invalid.
			for (int i = 0; i < exon.geneLength && i < 15; i++) {
				if (exon.prot.charAt(i) == exon.aaGene.charAt(i)) {
					endIdentity1++;
				}
			}

			int endIdentity2 = 0;
			for (int i = exon.geneLength - 1; i >= 0 && i >= exon.geneLength - 15; i--) {
				if (exon.prot.charAt(i) == exon.aaGene.charAt(i)) {
					endIdentity2++;
				}
			}

			// if there are less than 10 correct base pairs in the first or last 
			// 15 base pairs, mark the exon as invalid
			if (endIdentity1 < 10 || endIdentity2 < 10) {
				exon.isValid = false;
			}
		}
	}
	
	protected void junctionProcessing(Exon exon1, Exon exon2, int offset, String chromosome) {
		DNATranslator translator = new DNATranslator();
		
		int start = exon1.geneLength - offset;
	  // The codon joins the last offset bases of exon1 and the first 3-offset bases of exon2, e.g.
	  // offset 2 takes two bases from exon1 and one from exon2.
	  String codon = exon1.naGene.substring(start, (start+offset)) + exon2.naGene.substring(0, (3-offset));
	  String aa = translator.translate(codon, chromosome, 1);

	  setJunctionCodon(exon1.aaGene, aa, start, (start + offset));
    setJunctionCodon(exon2.aaGene, aa, 0, (3 - offset));

    // The protein residue is taken at the codon's middle base: with offset 1 it is exon2's first
    // base, with offset 2 exon1's second leftover base.
    if (offset == 1) {
    	aa = exon2.prot.substring(0, 1);
    } else if (offset == 2) { 
    	aa = exon1.prot.substring(start + 1, start + 2);
    }
    
    setJunctionCodon(exon1.prot, aa, start, (start + offset));
    setJunctionCodon(exon2.prot, aa, 0, (3 - offset));	
	}
	
	protected void setJunctionCodon(StringBuffer sequence, String aa, int start, int end) {
		for (; start < end; start++) {
			// Each position in [start, end) is overwritten with aa; a one-character aa keeps the
			// buffer length unchanged.
			sequence.replace(start, start + 1, aa);
		}
	}
	
	protected int parseExon(Exon exon, int offset) {
		// spread the middle residue of each codon over the whole codon
		int i = offset;
  	for (; i <= exon.geneLength - 3; i = i + 3) {
  		String aa = exon.prot.substring(i + 1, i + 2);
  		
  		exon.prot.replace(i, i + 1, aa);
  		exon.prot.replace(i + 2, i + 3, aa);

  		aa = exon.aaGene.substring(i + 1, i + 2);
  		
  		exon.aaGene.replace(i, i + 1, aa);
  		exon.aaGene.replace(i + 2, i + 3, aa);
  	}
  	return exon.geneLength - i;
	}	
		
	protected String getChromsomeFastaFile(String chr) {
		return this.getDirFastas() + File.separatorChar
				+ "Homo_sapiens_NCBI36_54_dna_chromosome_" + chr + ".mfa";
	}

	public String getDirFastas() {
		return dirFastas;
	}

	public void setDirFastas(String dirFastas) {
		this.dirFastas = dirFastas;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
		// The working directory becomes prefix/table, where the inherited execute runs the script.
		setWorkingDirectory(new File(prefix + File.separatorChar + "table"));
	}

	public String getPrefix() {
		return prefix;
	}

	public File getFileAASequence() {
		return fileAASequence;
	}

	public void setFileAASequence(File fileAASequence) {
		this.fileAASequence = fileAASequence;
	}

	@Override
	public CommandLine getCommandLine() {
		return commandLine;
	}

	@Override
	public String getName() {
		return "spaln";
	}

	private void setFileBash(File fileBash) {
		this.fileBash = fileBash;
	}

	public File getFileBash() {
		return fileBash;
	}

	protected void setFileOutput(File fileOutput) {
		this.fileOutput = fileOutput;
	}

	public String getOutputFormat() {
		return outputFormat;
	}

	public void setOutputFormat(String outputFormat) {
		this.outputFormat = outputFormat;
	}

	@Override
	public File getFileOutput() {
		return fileOutput;
	}
}
