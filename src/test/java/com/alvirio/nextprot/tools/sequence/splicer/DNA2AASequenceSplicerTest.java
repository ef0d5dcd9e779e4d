package com.alvirio.nextprot.tools.sequence.splicer;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.alvirio.nextprot.tools.sequence.access.ExtractedSequence;
import com.alvirio.nextprot.tools.sequence.access.RandomFastaAccess;
import com.alvirio.nextprot.tools.sequence.translation.DNATranslator;

public class DNA2AASequenceSplicerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void minusStrandTwoExonGeneWithoutUtrTranslatesFromTheGenome() throws Exception {
		// mRNA CC|ATGAAAT + GGTAA (5' UTR "CC") = MKW*; on the minus strand exon 1 is the
		// reverse complement ATTTCATGG at 0-based [25,34), exon 2 is TTACC at [10,15)
		File fasta = tmp.newFile("chr.fa");
		FileUtils.writeStringToFile(fasta, ">1\ncgcgcgcgcgTTACCgtgtgtgtgt\nATTTCATGGcgcgcgcgcg\n", "UTF-8");
		RandomFastaAccess rfa = new RandomFastaAccess(fasta);
		rfa.install();

		// minus-strand chunks are written "end,length" as the Ensembl reader does
		DNA2AASequenceSplicer splicer = new DNA2AASequenceSplicer("-;34,9;15,5");
		DNA2AASequenceSplicer cds = splicer.subSeq(2, splicer.lengthDNA() - 2);
		assertEquals("-;32,7;15,5", cds.toString());

		ExtractedSequence seq = rfa.extractedSequence("1", cds, 0, "1");
		assertEquals("atgaaatggtaa", seq.mrnaSequenceString());
		assertEquals("MKW", seq.aaSequenceString(true));
		// the vertebrate mitochondrial code reads AGA as a stop, the standard code as R
		assertEquals("MR*", new DNATranslator().translate("atgagataa", "1", 1));
		assertEquals("M**", new DNATranslator().translate("atgagataa", "MT", 1));
	}
}
