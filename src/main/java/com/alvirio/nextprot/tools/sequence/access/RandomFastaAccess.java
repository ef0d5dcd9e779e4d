/*
 * Reads byte ranges of FASTA records by accession and offset. It uses a RandomAccessFile and an
 * index that maps each accession to the file offset where the record's sequence starts. The index
 * is serialized next to the FASTA file and rebuilt when it is missing or not newer than that file.
 * Offsets map to sequence positions only when each record's sequence sits on one line, which
 * install produces by linearizing the file before open. open must run before sequence or
 * extractedSequence, since it sets both the index and the open file. It can be called directly,
 * through install, or by the constructor when an index file exists.
 */
package com.alvirio.nextprot.tools.sequence.access;

import com.alvirio.nextprot.tools.sequence.splicer.DNA2AASequenceSplicer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.util.Scanner;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.io.FileUtils;

/**
 * Class that can read sub-sequences of a fasta file with positions and lengths
 * Fasta index is build once and stored close to the fasta file
 *
 */
public class RandomFastaAccess {

	private final File fastaFile;
	private RandomFastaIndex index;
	/**
	 * Null until open succeeds.
	 */
	RandomAccessFile raf;

	/**
	 * For subclasses only; fastaFile stays null and no index is loaded.
	 */
	protected RandomFastaAccess() {
		this.fastaFile = null;
	}

	public RandomFastaAccess(File fastaFile) throws IOException {
		this.fastaFile = fastaFile;
		if (!fastaFile.exists())
			throw new RuntimeException("no fasta file exist at [" + fastaFile.getAbsolutePath() +"]");
		// Without an index file nothing is opened, and callers must call open or install first.
		if (new File(getIndexFilename()).exists())
			open();
	}


	public RandomFastaAccess(String fastaFilename) throws IOException  {
		this(new File(fastaFilename));
	}

	public void open() throws IOException {
		if (raf != null) {
			raf.close();
			raf = null;
		}
		// Comes before opening the file because buildIndex resets raf to null.
		checkIndex();
		this.raf = new RandomAccessFile(fastaFile, "r");
	}

	public void install() throws IOException {
		// Rewriting the file updates its modification time, so the check in open normally finds an
		// older index stale and rebuilds it.
		linearizeFile();
		open();
	}

	/**
	 * Remove the index file that is usually stored close to its fasta file
	 */
	public void clean() {
		new File(getIndexFilename()).delete();
	}

	/**
	 * shift is a 0-based offset from the first sequence byte. With ">chr1 x" as the first line,
	 * the stored position is 8, so shift 100 reads from byte 108.
	 */
	public byte[] sequence(String ac, long shift, int len) throws IOException {
		Long pos = getIndex().get(ac);
		if (pos == null)
			throw new RuntimeException("ac [" + ac +"] not reachable in " + fastaFile.getAbsolutePath() );
		// Nothing stops the read at the record's end; only the end of the file is caught below.
		raf.seek( pos + shift);
		byte[] buf = new byte[len];
		int l = raf.read(buf);
		// Also catches the -1 returned at end of file; len 0 returns an empty array.
		if (l != len) {
			throw new RuntimeException("limited read of " + l + " instaead of " + len + " for ac [" + ac +"] not reachable in " + fastaFile.getAbsolutePath() );
		}
		return buf;
	}



	public ExtractedSequence extractedSequence(String ac, DNA2AASequenceSplicer splicer) {
		return extractedSequence(ac, splicer, 0);
	}


	public ExtractedSequence extractedSequence(String ac, DNA2AASequenceSplicer splicer, int surroundingLength) {
		return extractedSequence(ac, splicer, surroundingLength, null);
	}
	/**
	 * get extracted mrna and amino acid sequence from the current fasta file
	 * @param ac accession code in fasta file
	 * @param splicer one splicer (from one transcript)
	 * @param surroundingLength surrounding length : how much nucleotide remains before or after each chunk
	 * @param chromosome
	 * @return one extracted sequence containing all the chunks from the splicer
	 */
	public ExtractedSequence extractedSequence(String ac, DNA2AASequenceSplicer splicer, int surroundingLength, String chromosome) {
		try {
			ExtractedSequence xtrSeq = new ExtractedSequence(chromosome);
			for (DNA2AASequenceSplicer.Chunk c : splicer.getChunks()) {
				long start;
				// On the minus strand the chunk ends at getFrom: from 1000 with length 50 reads
				// bytes 950 to 999.
				if (splicer.getStrand() > 0)
					start = c.getFrom();
				else
					start = c.getFrom() - c.getLength();
				// Widens the read by the surrounding length on each side. With 10, a plus-strand
				// chunk from 1000 of length 50 starts at 990 and reads 70 bytes, and mrnaFrom of
				// 10 marks where the mRNA part begins in the buffer.
				byte[] bufChunk = sequence(ac, start - surroundingLength, c.getLength() + 2*surroundingLength);
				xtrSeq.addDNAChunk(bufChunk, c.getFrom(), surroundingLength, c.getLength(), splicer.getStrand());
			}
			return xtrSeq;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}


	private void checkIndex() {
		try {
			// Any failure, including an incompatible class on load, surfaces as a
			// RuntimeException.
			if (!isIndexUpToDate()) {
				buildIndex();
				saveIndexFile();
			} else {
				loadIndexFile();
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}


	/**
	 * Positions count characters read, so they match byte offsets only for single-byte text with
	 * one-character line endings. Each '>' starts a header whose accession is the text before the
	 * first space. For example, ">chr1 desc" at offset 0 stores chr1 at 11, its first sequence
	 * byte.
	 */
	private void buildIndex() throws IOException {
		// open has already closed any earlier file before this runs.
		raf = null;
		index = new RandomFastaIndex();
		BufferedReader reader = new BufferedReader(new FileReader(fastaFile));
		long pos = 0;
		int c;
		while ((c = reader.read()) >= 0) {
			if (c == '>') {
				String line = reader.readLine();
				int i = line.indexOf(" ");
				if (i < 0)
					i = line.length();
				String ac = line.substring(0, i);
				pos += 1 + line.length() + 1; // open angle bracket + line + newline
				index.put(ac, new Long(pos));
			} else {
				pos++;
			}
		}
		reader.close();
	}

	protected boolean isIndexUpToDate() {
		File indexFile = new File(getIndexFilename());
		if (!indexFile.exists())
			return false;
		// The index must be strictly newer than the FASTA file; an equal timestamp counts as
		// stale.
		return FileUtils.isFileNewer(indexFile, fastaFile);
	}

	private void saveIndexFile() throws FileNotFoundException, IOException {
		ObjectOutputStream out = new ObjectOutputStream( new FileOutputStream(getIndexFilename()) );
		out.writeObject(getIndex());
		out.close();
	}

	private void loadIndexFile() throws FileNotFoundException, IOException, ClassNotFoundException {
		ObjectInputStream in = new ObjectInputStream( new FileInputStream(getIndexFilename()) );
		this.index = (RandomFastaIndex) in.readObject();
		in.close();

	}


	protected String getIndexFilename() {
		// For example, /data/hg.fa gives /data/hg.fa.index.
		return fastaFile.getAbsolutePath() + ".index";
	}

	/**
	 * for faster processing, it is mandatory to 'linearize' the fasta file, which means all the sequence characters should be in one line.
	 * @throws IOException
	 */
	protected void linearizeFile() throws IOException {
		// The temp copy is the source while the original is overwritten; if an exception occurs,
		// the copy is not deleted.
		File f = File.createTempFile(fastaFile.getName(), ".tmp");
		FileUtils.copyFile(fastaFile, f);
		BufferedReader reader = new BufferedReader(new FileReader(f));
		FileWriter writer = new FileWriter(fastaFile);
		String line;
		boolean firstLine = true;
		// For example, lines ">a  b", "AC GT", "TT", ">c", "GG" become ">a b\nACGTTT\n>c\nGG",
		// with no newline at the end.
		while ((line = reader.readLine()) != null) {
			if (line.startsWith(">")) {
				if (!firstLine)
					writer.write("\n");
				firstLine = false;
				// Collapsing whitespace to single spaces means buildIndex, which splits at the
				// first space, also ends the accession at a tab.
				writer.write(line.replaceAll("\\s+"," ") + "\n");
			} else {
				writer.write(line.replaceAll("\\s+", ""));
			}
		}
		writer.close();
		reader.close();
		f.delete();
	}

	public File getFastaFile() {
		return fastaFile;
	}

	protected RandomFastaIndex getIndex() {
		return index;
	}

	public static void main(String[] args) throws ParseException, IOException {

		// -fasta is required, so parse throws MissingOptionException without it.
		OptionBuilder.withArgName("fasta");
		OptionBuilder.hasArg();
		OptionBuilder.isRequired();
		OptionBuilder.withDescription("path to the fasta file");
		Option optFasta = OptionBuilder.create("fasta");

		OptionBuilder.withArgName("init");
		OptionBuilder.withDescription("initialize the file (remove spaces in sequences, build index...)");
		Option optInit= OptionBuilder.create("init");

		Options options = new Options();
		options.addOption(optFasta);
		options.addOption(optInit);
		CommandLineParser parser = new GnuParser();
		CommandLine cmd = parser.parse(options, args);

		if (cmd.hasOption("fasta")) {
			RandomFastaAccess rfa = new RandomFastaAccess(cmd.getOptionValue("fasta"));
			if (cmd.hasOption("init"))
				rfa.install();
			// Runs even after install, reloading the just-saved index and reopening the file.
			rfa.open();
			Scanner sc = new Scanner(System.in);
			String ac;
			// Reads whitespace-separated triples such as "chr1 100 5" from standard input until it
			// ends; a non-numeric position or length throws.
			while (sc.hasNext() && (ac = sc.next()) != null) {
				long pos = sc.nextLong();
				int len = sc.nextInt();
				System.out.println("[" + ac + "][" + pos + "][" + len + "]");
				System.out.println(new String(rfa.sequence(ac, pos, len)));
			}

		} else {
			throw new IllegalArgumentException("no --fasta=file.fasta option passed");
		}
	}

}
