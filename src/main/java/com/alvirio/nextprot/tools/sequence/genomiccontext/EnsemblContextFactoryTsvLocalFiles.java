/*
 * Builds a GenomicContext either from one fixed pair of gene and transcript TSV files, or from
 * per-gene files under "genes" and "transcripts" subdirectories. Mode is chosen by whether
 * directory is null. The gene file is read first, and the transcript file is only opened when the
 * gene is found. I/O failures become RuntimeExceptions.
 */
package com.alvirio.nextprot.tools.sequence.genomiccontext;

import com.alvirio.nextprot.tools.sequence.align.GenomicContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class EnsemblContextFactoryTsvLocalFiles extends EnsemblContextFactoryTsv {

	private final String fileGenes;
	private final String fileTranscripts;
	private final String directory;

	/**
	 * Fixed-file mode: every gene id reads these same two files, and the readers keep only that
	 * gene's rows.
	 */
	public EnsemblContextFactoryTsvLocalFiles(String fileGenes, String fileTranscripts) {
		this.fileGenes = fileGenes;
		this.fileTranscripts = fileTranscripts;
		this.directory = null;
	}

	/**
	 * Directory mode: with directory "d" and gene "G1", the files are d/genes/G1.tsv and
	 * d/transcripts/G1.tsv.
	 */
	public EnsemblContextFactoryTsvLocalFiles(String directory) {
		this.fileGenes = null;
		this.fileTranscripts = null;
		this.directory = directory;
	}

	@Override
	public GenomicContext getContextFromGeneId(String geneId) {
		String fgenes;
		String ftranscripts;
		if(getDirectory() == null) {
			fgenes = this.fileGenes;
			ftranscripts = this.fileTranscripts;
		}
		else {
			// select the appropriate file
			fgenes = directory +  File.separatorChar + "genes" + File.separatorChar + geneId + ".tsv";
			ftranscripts = directory +  File.separatorChar + "transcripts" + File.separatorChar + geneId + ".tsv";
		}

		GenomicContext context = new GenomicContext();
		try {
			try (InputStream geneIn = new FileInputStream(fgenes)) {
				context.setGene(readGene(geneId, geneIn));
			}
			// A gene missing from the gene file leaves getGene() null; no context then.
			if(context.getGene() == null) {
				return null;
			}
			// A missing transcript file surfaces as a RuntimeException wrapping
			// FileNotFoundException.
			try (InputStream transcriptIn = new FileInputStream(ftranscripts)) {
				context.setListTranscripts(readTranscripts(context.getGene().getStrand(), geneId, transcriptIn, true));
			}
			return context;
		} catch (FileNotFoundException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public String getDirectory() {
		return directory;
	}
}
