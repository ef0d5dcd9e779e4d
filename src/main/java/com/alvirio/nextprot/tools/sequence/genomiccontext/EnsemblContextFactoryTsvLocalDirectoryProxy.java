package com.alvirio.nextprot.tools.sequence.genomiccontext;

import com.alvirio.nextprot.tools.sequence.align.GenomicContext;
import com.alvirio.nextprot.tools.sequence.utils.BeanIdToTextDir;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads per-gene files through BeanIdToTextDir using the ".gene.tsv" and ".transcript.tsv"
 * suffixes.
 */
public class EnsemblContextFactoryTsvLocalDirectoryProxy extends EnsemblContextFactoryTsv {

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
		// I/O failures are rethrown unchecked.
		try {
			context.setGene(readGene(geneId, proxy_genes.openInputStream(geneId)));
			// If the gene file has no matching row, getGene() is null and this throws
			// NullPointerException; UTRs are removed.
			context.setListTranscripts(readTranscripts(context.getGene().getStrand(), geneId, proxy_transcripts.openInputStream(geneId), true));
			return context;
		} catch (FileNotFoundException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

}
