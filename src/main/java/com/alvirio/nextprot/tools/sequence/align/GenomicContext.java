/*
 * Serializable holder of a gene and its transcript list, read by the aligners. toString prints the
 * gene id, then one line per transcript with its id and nucleotide sequence.
 */
package com.alvirio.nextprot.tools.sequence.align;

import com.alvirio.nextprot.tools.sequence.SeqGene;
import com.alvirio.nextprot.tools.sequence.SeqTranscript;

import java.io.Serializable;
import java.util.List;

/**
 * Describes the context of the gene
 *
 */
public class GenomicContext implements Serializable {
	private static final long serialVersionUID = -4869484009806958269L;
	private SeqGene gene;
	private List<SeqTranscript> listTranscripts;

	public SeqGene getGene() {
		return gene;
	}
	public void setGene(SeqGene gene) {
		this.gene = gene;
	}

	public List<SeqTranscript> getListTranscripts() {
		return listTranscripts;
	}
	public void setListTranscripts(List<SeqTranscript> listTranscripts) {
		this.listTranscripts = listTranscripts;
	}
	public String toString() {
		StringBuffer buf = new StringBuffer();
		// Requires gene and the transcript list to be non-null.
		buf.append(gene.getId()); buf.append("\n");
		for (SeqTranscript t : getListTranscripts()) {
			buf.append("\t"); buf.append(t.getId()); buf.append("\t"); buf.append(t.getSequence());
			buf.append("\n");
		}
		return buf.toString();
	}
}
