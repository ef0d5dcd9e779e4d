/*
 * Annotation list wrapper that also carries a gene accession and a chromosome; setGeneAcc stores
 * its argument into geneAcc.
 */
package com.alvirio.nextprot.dataloader.clinvar;

import com.alvirio.nextprot.dataloader.swissprot.AnnotationListWrapper;

public class ClinvarVariantListWrapper extends AnnotationListWrapper {

	private String geneAcc;
	private String chromosome;

	
	public String getGeneAcc() {
		return geneAcc;
	}

	public void setGeneAcc(String geneName) {
		this.geneAcc = geneName;
	}


	public String getChromosome() {
		return chromosome;
	}

	public void setChromosome(String chromosome) {
		this.chromosome = chromosome;
	}
	
}
