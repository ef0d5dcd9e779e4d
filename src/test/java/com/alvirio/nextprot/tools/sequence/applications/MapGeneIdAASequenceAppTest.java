/*
 * Runs MapGeneIdAASequenceApp.main twice on the fixture data set, with one alignments cache folder
 * shared by both runs, and checks the tab-separated line it prints for each isoform. The first run
 * passes -init and -unique_ensembl_id and writes gzipped XML. The second run reuses the cache and
 * writes plain XML. Both XML files are then read back as accession and alignment-list pairs, and
 * the protein translated from each genomic alignment is compared with the fixture sequences A and
 * B.
 */
package com.alvirio.nextprot.tools.sequence.applications;

import static com.alvirio.nextprot.tools.sequence.SeqToolsFixture.A;
import static com.alvirio.nextprot.tools.sequence.SeqToolsFixture.B;
import static com.alvirio.nextprot.tools.sequence.SeqToolsFixture.line;
import static com.alvirio.nextprot.tools.sequence.SeqToolsFixture.mapArgs;
import static com.alvirio.nextprot.tools.sequence.SeqToolsFixture.stdout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.alvirio.nextprot.tools.sequence.SeqToolsFixture;
import com.thoughtworks.xstream.XStream;

public class MapGeneIdAASequenceAppTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Tab plus package prefix, so each expected line carries the full class name of the aligner
	 * that placed the isoform.
	 */
	private static final String P = "\tcom.alvirio.nextprot.tools.sequence.align.";

	@Test
	public void eachIsoformGoesToTheFirstAlignerThatPlacesItThenComesFromTheCache() throws Exception {
		final File d = SeqToolsFixture.data(tmp);
		// The second run depends on what the first run leaves in this folder.
		final String cache = tmp.newFolder("cache").getPath();
		final String spaln = SeqToolsFixture.spalnHome(tmp).getPath();
		List<String> out = stdout("", () -> MapGeneIdAASequenceApp.main(mapArgs(d, "-init", "-ensembl_proxy_directory",
				d + "/ensembl", "-alignments_proxy_directory", cache, "-spaln_home", spaln, "-unique_ensembl_id",
				"-outxml", d + "/out.xml.gz")));
		// Gene columns shared by every P10001 isoform; for P20001-1 the last field is -1 instead
		// of 1.
		String gene1 = "\tENSG00000000001\tENSG00000000001,1,null,41,247,1";
		assertEquals("P10001-1" + gene1 + P + "AlignerTranscriptDirect\t[ENST00000000011]\tperfect match; aligned with ENST00000000011", line(out, "P10001-1"));
		// Only the line's ending is checked here; the gene columns before it are not.
		assertTrue(line(out, "P10001-2").endsWith(P + "AlignerTranscriptCDNA\t[ENST00000000011]\tcoding start=21 len=99 aligned with ENST00000000011"));
		assertTrue(line(out, "P10001-3").endsWith(P + "AlignerTranscriptWithVariants\t[ENST00000000011]\tvariants [23: [K] -> [R]]; aligned with ENST00000000011"));
		assertTrue(line(out, "P10001-4").endsWith(P + "AlignerTranscriptSmithWatermann\t[ENST00000000011]\tstart:0, variants:[10: [E] -> [D]]; aligned with ENST00000000011"));
		// one residue less: Smith-Waterman rejects the gap, spaln aligns it
		assertEquals("P10001-5" + gene1 + P + "AlignerWithExecution\t[]\tspaln nb diff=3", line(out, "P10001-5"));
		// maps nowhere on its gene
		assertEquals("P10001-6" + gene1 + "\tnull", line(out, "P10001-6"));
		assertTrue(line(out, "P20001-1").endsWith("\tENSG00000000002,2,null,52,250,-1" + P + "AlignerTranscriptDirect\t[ENST00000000021]\tperfect match; aligned with ENST00000000021"));
		// Entries without a single usable gene print a status word in place of gene and alignment
		// columns.
		assertEquals("P30001-1\tNO_GENE", line(out, "P30001-1"));
		assertEquals("P40001-1\tMULTIPLE_ENSG", line(out, "P40001-1"));
		assertEquals("P50001-1\tENSG00000000099\tERROR", line(out, "P50001-1"));

		// second run: what was cached is read back, the entry with two genes is aligned on each
		out = stdout("", () -> MapGeneIdAASequenceApp.main(mapArgs(d, "-ensembl_proxy_directory", d + "/ensembl",
				"-alignments_proxy_directory", cache, "-outxml", d + "/out.xml")));
		// The cache is hit, so only this marker text is printed; it must match the app's output
		// exactly.
		assertEquals("P10001-5\tread from serilization", line(out, "P10001-5"));
		assertEquals("P50001-1\tread from serilization", line(out, "P50001-1"));
		// Without -unique_ensembl_id, P40001-1 gets one line per gene, so each line is looked up
		// by accession plus gene id.
		assertTrue(line(out, "P40001-1\tENSG00000000001").contains(P + "AlignerTranscriptDirect\t"));
		assertEquals("P40001-1\tENSG00000000002\tENSG00000000002,2,null,52,250,-1\tnull", line(out, "P40001-1\tENSG00000000002"));

		// the XML: each isoform, then its alignments; their sequence is read again from the genome
		for (InputStream xml : new InputStream[] { new GZIPInputStream(new FileInputStream(d + "/out.xml.gz")),
				new FileInputStream(d + "/out.xml") }) {
			Map<String, String> genomeAA = new HashMap<String, String>();
			// XStream object stream over the XML, read as alternating objects: an accession
			// string, then its alignment list.
			ObjectInputStream in = new XStream().createObjectInputStream(new InputStreamReader(xml, "UTF-8"));
			try {
				// The loop ends only when readObject throws EOFException after the last pair.
				while (true) {
					String ac = (String) in.readObject();
					StringBuilder aa = new StringBuilder();
					for (Isoform2GenomicAlignment a : (List<Isoform2GenomicAlignment>) in.readObject())
						aa.append(a.getAlignement().getExtractedSequence().aaSequenceString(true)).append(' ');
					genomeAA.put(ac, aa.toString().trim());
				}
			} catch (EOFException end) {
				in.close();
			}
			assertEquals(A, genomeAA.get("P10001-1"));
			// The first seven residues of A are absent from the genomic translation of this
			// isoform.
			assertEquals(A.substring(7), genomeAA.get("P10001-2"));
			assertEquals(A, genomeAA.get("P10001-3"));
			// The local alignment covers only residues 0 to 33 of A.
			assertEquals(A.substring(0, 34), genomeAA.get("P10001-4"));
			assertEquals(A, genomeAA.get("P10001-5"));
			assertEquals(B, genomeAA.get("P20001-1"));
			assertEquals("", genomeAA.get("P10001-6"));
		}
	}
}
