/*
 * Bgee annotation list whose bean id is its Ensembl gene accession, which BgeeAnnotationsLoader
 * looks up as a gene.
 */
package com.alvirio.nextprot.dataloader.expression;

import com.alvirio.nextprot.dataloader.swissprot.AnnotationListWrapper;

public class BgeeAnnotationsWrapper extends AnnotationListWrapper {

	String ensgAccessionCode;
	
	@Override
	public String getBeanId() {
		return getEnsgAccessionCode();
	}
	
	public String getEnsgAccessionCode() {
		return ensgAccessionCode;
	}
	
	public void setEnsgAccessionCode(String ensgAccessionCode) {
		this.ensgAccessionCode = ensgAccessionCode;
	}
}
