/*
 * Builds a GenomicContext for one gene from per-gene TSV files under a single directory, looked up
 * through BeanIdToTextDir instances that differ only in file suffix. The gene file is read first
 * and its strand drives transcript parsing with UTRs removed. Any I/O failure is rethrown as a
 * RuntimeException.
 */
package com.alvirio.nextprot.tools.sequence.genomiccontext;

import com.alvirio.nextprot.tools.sequence.align.GenomicContext;
import com.alvirio.nextprot.tools.sequence.utils.BeanIdToTextDir;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class EnsemblContextFactoryTsvLocalDirectoryProxy extends EnsemblContextFactoryTsv {

	/**
	 * All three lookups share the same root directory and differ only by suffix.
	 */
	private final BeanIdToTextDir proxy_genes = new BeanIdToTextDir();
	private final BeanIdToTextDir proxy_exons;
	private final BeanIdToTextDir proxy_transcripts;

	public EnsemblContextFactoryTsvLocalDirectoryProxy(String directory) {
		super();

		proxy_genes.setRootPath(directory);
		proxy_genes.setSuffix(".gene.tsv");


		proxy_exons = new BeanIdToTextDir();
		proxy_exons.setRootPath(directory);
		proxy_exons.setSuffix(".exon.tsv");

		proxy_transcripts = new BeanIdToTextDir();
		proxy_transcripts.setRootPath(directory);
		proxy_transcripts.setSuffix(".transcript.tsv");
	}

	@Override
	public GenomicContext getContextFromGeneId(String geneId) {
		GenomicContext context = new GenomicContext();
		try {
			// The stream is closed as soon as the gene is read, before the transcript file is
			// opened.
			try (InputStream geneIn = proxy_genes.openInputStream(geneId)) {
				context.setGene(readGene(geneId, geneIn));
			}
			// A gene missing from the gene file leaves getGene() null; no context then.
			if(context.getGene() == null) {
				return null;
			}
			// UTRs are removed.
			try (InputStream transcriptIn = proxy_transcripts.openInputStream(geneId)) {
				context.setListTranscripts(readTranscripts(context.getGene().getStrand(), geneId, transcriptIn, true));
			}
			return context;
		} catch (FileNotFoundException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

}
