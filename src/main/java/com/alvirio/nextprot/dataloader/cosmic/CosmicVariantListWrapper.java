package com.alvirio.nextprot.dataloader.cosmic;

import com.alvirio.nextprot.dataloader.swissprot.AnnotationListWrapper;

/**
 * COSMIC variants of one gene (the accession, i.e. the bean id, is the Ensembl gene id), with a gene
 * accession and a chromosome.
 */
public class CosmicVariantListWrapper extends AnnotationListWrapper {

	private String geneAcc;
	private String chromosome;

	
	public String getGeneAcc() {
		return geneAcc;
	}

	public void setGeneAcc(String geneAcc) {
		this.geneAcc = geneAcc;
	}


	public String getChromosome() {
		return chromosome;
	}

	public void setChromosome(String chromosome) {
		this.chromosome = chromosome;
	}
	
}
