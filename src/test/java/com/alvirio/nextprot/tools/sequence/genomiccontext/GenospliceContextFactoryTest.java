package com.alvirio.nextprot.tools.sequence.genomiccontext;

import static com.alvirio.nextprot.tools.sequence.SeqToolsFixture.A;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.alvirio.nextprot.tools.sequence.SeqToolsFixture;
import com.alvirio.nextprot.tools.sequence.SeqTranscript;
import com.alvirio.nextprot.tools.sequence.align.GenomicContext;

public class GenospliceContextFactoryTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void contextOfAGeneFoundByOneOfItsIds() throws Exception {
		// what main does, on the data set instead of its fixed folder /home/example/data/genosplice
		GenospliceContextFactory factory = new GenospliceContextFactory(SeqToolsFixture.data(tmp) + "/genosplice");
		GenomicContext context = factory.getContextFromGeneId("ENSG00000196208");
		assertTrue(context.toString().startsWith("GSG001\n\tGST001\tATGTCCACG"));
		SeqTranscript t = context.getListTranscripts().get(0);
		assertEquals(A, t.getSequenceAA("1"));
		assertEquals("+;46,62;177,61", t.getSplicer().toString());
		// minus strand (found by its stable id): exons written by their end, as the Ensembl reader does
		assertEquals("-;245,57;119,60", factory.getContextFromGeneId("GSS002").getListTranscripts().get(0).getSplicer().toString());
		assertNull(factory.getContextFromGeneId("ENSG00000000099"));
	}
}
