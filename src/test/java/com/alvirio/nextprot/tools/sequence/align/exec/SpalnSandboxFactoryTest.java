/*
 * Runs SpalnSandboxFactory.main on a copy of the seqtools data set, using a spaln home that links
 * to the system install. Each stdin line gives a chromosome, a strand, two positions and a
 * protein. The output is checked for each record's summary, difference count, exon layout and
 * protein echo.
 */
package com.alvirio.nextprot.tools.sequence.align.exec;

import static com.alvirio.nextprot.tools.sequence.SeqToolsFixture.A;
import static com.alvirio.nextprot.tools.sequence.SeqToolsFixture.B;
import static com.alvirio.nextprot.tools.sequence.SeqToolsFixture.stdout;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.alvirio.nextprot.tools.sequence.SeqToolsFixture;
import com.alvirio.nextprot.tools.sequence.access.RandomFastaAccess;

public class SpalnSandboxFactoryTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void mainRunsSpalnOnEachStdinRecord() throws Exception {
		final File d = SeqToolsFixture.data(tmp);
		// Links to /usr/bin/spaln and /usr/share/spaln/table, so spaln must be installed there.
		final String spaln = SeqToolsFixture.spalnHome(tmp).getPath();
		// -fastagenome: both chromosomes in one file, linearized and indexed beforehand
		final File genome = new File(d, "genome.fa");
		FileUtils.writeStringToFile(genome, FileUtils.readFileToString(new File(d, "genome/chr_1.mfa"), "UTF-8")
				+ FileUtils.readFileToString(new File(d, "genome/chr_2.mfa"), "UTF-8"), "UTF-8");
		// Linearizes the combined file and indexes it before main reads it through -fastagenome.
		new RandomFastaAccess(genome).install();

		// the minus-strand record spans the whole chromosome: spaln 2.4 shifts the positions it reports
		// on the reverse of a shorter segment
		String out = String.join("\n", stdout("1 1 40 247 " + A + "\n2 -1 0 299 " + B + "\n1 1 40 247 "
				+ A.replace("SDLQ", "SDQ") + "\n1 1 40 247 MGSSHHHHHHSSGLVPRGSHMASMTGGQQMGRGSEFELRRQ\n",
				() -> SpalnSandboxFactory.main(new String[] { "-fastadir", d + "/genome", "-spalndir", spaln,
						"-fastagenome", genome.getPath() })));
		// The prefix shared by each record's report; the difference count follows it.
		String head = "aligner\tclass com.alvirio.nextprot.tools.sequence.align.AlignerWithExecution\nsummary\tspaln nb diff=";
		assertTrue(out, out.contains(head + "0\ntranscripts\t[]\n+;46,62;177,58\n"));
		assertTrue(out, out.contains(head + "0\ntranscripts\t[]\n-;245,57;119,57\n"));
		// Dropping one residue (SDLQ to SDQ) keeps the plus-strand layout of the first record but
		// reports 3 differences.
		assertTrue(out, out.contains(head + "3\ntranscripts\t[]\n+;46,62;177,58\n"));
		// Lengths match the fixture proteins: A has 40 residues and B has 38.
		assertTrue(out, out.contains("proteic sequence len=40\n" + A + "\n"));
		assertTrue(out, out.contains("proteic sequence len=38\n" + B + "\n"));
		// The last record, a protein unrelated to either gene, ends the output with a null line.
		assertTrue(out, out.endsWith("\nnull"));
	}
}
