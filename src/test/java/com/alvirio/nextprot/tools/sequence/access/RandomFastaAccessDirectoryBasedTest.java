/*
 * Tests RandomFastaAccessDirectoryBased over a directory of FASTA files, where only names matching
 * the pattern count and the pattern's first group is the accession (chr_X gives X). After install,
 * main reads "accession offset length" triples from stdin and prints each bracketed triple
 * followed by the bases. It throws at the first accession that has no file.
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

public class RandomFastaAccessDirectoryBasedTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Captured when the test instance is created, before the test swaps the streams, so restore
	 * can put them back.
	 */
	private final InputStream stdin = System.in;
	private final PrintStream stdout = System.out;

	@After
	public void restore() {
		System.setIn(stdin);
		System.setOut(stdout);
	}

	@Test
	public void mainReadsTriplesFromTheFileOfGroupOneAndStopsAtUnknownAccession() throws Exception {
		File dir = tmp.newFolder("genome");
		FileUtils.writeStringToFile(new File(dir, "chr_1.mfa"), ">1 chromosome 1\nAACCGGTT\nACGTACGT\n", "UTF-8");
		FileUtils.writeStringToFile(new File(dir, "chr_X.mfa"), ">X chromosome X\nTTTTCCCC\nGGGGAAAA\n", "UTF-8");
		// Does not match the pattern, so accession Y stays unknown even though the file contains a
		// Y record.
		FileUtils.writeStringToFile(new File(dir, "notes.txt"), ">Y not a genome file\nCCCC\n", "UTF-8");
		String pattern = "chr_(\\w+)\\.mfa";

		// what -init does before main exits (System.exit(0)): linearize every matching file
		new RandomFastaAccessDirectoryBased(dir.getPath(), pattern).install();

		// Offsets count from 0 on the linearized sequence. For chr_1, AACCGGTTACGTACGT, offset 6
		// with length 4 gives TTAC. For X, offset 4 with length 8 gives CCCCGGGG. The final "1 0
		// 2" is never reached.
		System.setIn(new ByteArrayInputStream("1 6 4\nX 4 8\nY 0 2\n1 0 2\n".getBytes("UTF-8")));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			RandomFastaAccessDirectoryBased.main(new String[] { "-fastadir", dir.getPath(), "-fastafilepattern", pattern });
			fail("unknown accession should throw");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().startsWith("no available [Y]"));
		}
		// The Y triple is echoed before the lookup fails, and nothing follows it.
		assertArrayEquals(new String[] { "[1][6][4]", "TTAC", "[X][4][8]", "CCCCGGGG", "[Y][0][2]" },
				out.toString("UTF-8").split("\\r?\\n"));
		// install leaves an .index file beside each matching genome file.
		assertTrue(new File(dir, "chr_X.mfa.index").exists());
	}
}
