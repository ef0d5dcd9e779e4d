/*
 * Tests RandomFastaAccess.main on a single FASTA file. With -init, it first linearizes the file
 * and writes its .index. It then answers each stdin triple of accession, offset and length by
 * echoing the triple in brackets and printing the bases. An unknown accession ends the run with an
 * exception.
 */
package com.alvirio.nextprot.tools.sequence.access;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RandomFastaAccessTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final InputStream stdin = System.in;
	private final PrintStream stdout = System.out;
	/**
	 * Replaced on each runMain, so printed() still returns what the last run wrote even after main
	 * threw.
	 */
	private ByteArrayOutputStream out;

	@After
	public void restore() {
		System.setIn(stdin);
		System.setOut(stdout);
	}

	private String[] runMain(String input, String... args) throws Exception {
		System.setIn(new ByteArrayInputStream(input.getBytes("UTF-8")));
		out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, "UTF-8"));
		RandomFastaAccess.main(args);
		return printed();
	}

	private String[] printed() throws Exception {
		return out.toString("UTF-8").split("\\r?\\n");
	}

	@Test
	public void mainInitThenReadsTriplesAndStopsAtUnknownAccession() throws Exception {
		File fasta = tmp.newFile("two.fasta");
		FileUtils.writeStringToFile(fasta, ">seqA first  record\nACGTACGTAC\nGGGTTTCCCA\nAAT\n"
				+ ">seqB second record\nTTTTTGGGGG\nCCCCCAAAAA\n", "UTF-8");

		// -init puts each sequence on one line, so offsets run across the original line breaks
		String[] lines = runMain("seqA 8 6\nseqB 3 10\n", "-fasta", fasta.getPath(), "-init");
		// seqA linearizes to ACGTACGTACGGGTTTCCCAAAT, so offset 8 with length 6 gives ACGGGT. seqB
		// is TTTTTGGGGGCCCCCAAAAA, so offset 3 with length 10 gives TTGGGGGCCC.
		assertArrayEquals(new String[] { "[seqA][8][6]", "ACGGGT", "[seqB][3][10]", "TTGGGGGCCC" }, lines);
		assertTrue(new File(fasta.getPath() + ".index").exists());

		// an unknown accession ends main with an exception; later triples are not read
		try {
			// Run without -init, so it relies on the linearized file and index left by the first
			// call.
			runMain("seqB 0 5\nnope 0 3\nseqA 0 2\n", "-fasta", fasta.getPath());
			fail("unknown accession should throw");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().startsWith("ac [nope] not reachable"));
		}
		// The triple for nope is echoed before the failure, and the seqA triple after it is never
		// printed.
		assertArrayEquals(new String[] { "[seqB][0][5]", "TTTTT", "[nope][0][3]" }, printed());
	}
}
