package com.alvirio.nextprot.tools.sequence.access;

import java.io.File;
import java.io.IOException;

/**
 * One implementation of ChromosomeSubSequenceProvider is based on fasta file access
 *
 */
public class ChromosomeSubSequenceProviderFromFasta extends
		ChromosomeSubSequenceProvider {

	private RandomFastaAccess rfa;
	private String fastaFilename;

	/**
	 * setFastaFilename must be called first. I/O errors are rethrown unchecked.
	 */
	@Override
	public String getChromosomeSubSequence(String chromosome, long pos, int length) {
		try {
			return new String(this.rfa.sequence(chromosome, pos, length));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public String getFastaFilename() {
		return fastaFilename;
	}

	/**
	 * Sets the fasta file and opens it for random access
	 */
	public void setFastaFilename(String fastaFilename) throws IOException {
		this.fastaFilename = fastaFilename;
		this.rfa = new RandomFastaAccess(new File(fastaFilename));
		// Opening builds or loads the index next to the fasta file.
		this.rfa.open();
	}

}
