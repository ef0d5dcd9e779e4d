/*
 * Loads variant annotations for a gene found by its Ensembl id. Before storing, preProcessing
 * marks the list as sequence variants and copies each annotation's quality onto its resource
 * links. It then runs the gene variant preprocessor and turns ClinVar, dbSNP and OMIM
 * cross-references into accession synonyms. Nothing is done after loading.
 */
package com.alvirio.nextprot.dataloader.clinvar;

import com.alvirio.nextprot.dao.cv.CvTermDAO;
import com.alvirio.nextprot.dao.identifier.GeneIdentifierDAO;
import com.alvirio.nextprot.dataloader.annotation.AbstractAnnotationListLoader;
import com.alvirio.nextprot.dataloader.dto.RawAnnotation;
import com.alvirio.nextprot.dataloader.processor.DataPreprocessor;
import com.alvirio.nextprot.dataloader.swissprot.AnnotationListWrapper;
import com.alvirio.nextprot.datamodel.annotation.AnnotationResourceAssoc;
import com.alvirio.nextprot.datamodel.annotation.AnnotationSynonym;
import com.alvirio.nextprot.datamodel.identifier.GeneIdentifier;
import com.alvirio.nextprot.datamodel.resource.DbXref;
import com.alvirio.nextprot.datamodel.type.annotation.AnnotationCategory;
import com.alvirio.nextprot.datamodel.type.cv.ResourceAssocType;
import com.alvirio.nextprot.datamodel.type.cv.SynonymType;
import com.alvirio.nextprot.datamodel.visitor.helper.ResourceVisitorHelper;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("clinvarVariantLoader")
public class ClinvarVariantLoader extends AbstractAnnotationListLoader<GeneIdentifier> {

	@Resource(name = "geneVariantPreprocessor")
	protected DataPreprocessor<AnnotationListWrapper> variantPreprocessor;

	@Autowired protected GeneIdentifierDAO geneIdentifierDAO;
	@Autowired protected CvTermDAO cvtermDAO;

	@Override
	protected void preProcessing(AnnotationListWrapper wrapper, GeneIdentifier gene) {
		// The category is set before the preprocessor runs, so the preprocessor sees
		// sequence-variant annotations.
		wrapper.setAnnotationCategory(AnnotationCategory.SEQ_VARIANT);

		for (RawAnnotation annot: wrapper.getWrappedBean()){
			for (AnnotationResourceAssoc assoc: annot.getResourceAssocs()){
				assoc.setQualityQualifier(annot.getQuality());

			}
		}

		// The false argument means incomplete data is not tolerated. Synonyms are added only after
		// preprocessing has finished.
		variantPreprocessor.preprocessWrapper(wrapper, false);

		addSynonymsFromXref(wrapper.getWrappedBean());
	}
	
	private void addSynonymsFromXref(List<RawAnnotation> variants) {

		for (RawAnnotation variant: variants){
			// Annotations without resource links are skipped.
			if (variant.getResourceAssocs() == null) continue;
			for (AnnotationResourceAssoc assoc: variant.getResourceAssocs()){
				DbXref xref = new ResourceVisitorHelper(assoc.getResource()).getDbXref();
				// Only evidence and relative links produce synonyms; other link types are ignored.
				if (assoc.getType().equals(ResourceAssocType.EVIDENCE) || assoc.getType().equals(ResourceAssocType.RELATIVE)) {
					// The ClinVar database name is matched ignoring case, and its accession gets a
					// prefix, so accession 123 becomes 'clinvar:123'. dbSNP and OMIM names must
					// match exactly; dbSNP accessions stay bare and OMIM ones are prefixed
					// 'OMIM:'.
					if (xref.getCvDatabase().getCvName().equalsIgnoreCase("clinvar")) {

						AnnotationSynonym syn = new AnnotationSynonym("clinvar:" + xref.getAccession(), SynonymType.ACCESSION_CODE, false);
						syn.setSource(xref);
						variant.addSynonym(syn);
					}

					if (xref.getCvDatabase().getCvName().equals("dbSNP")) {

						AnnotationSynonym syn = new AnnotationSynonym(xref.getAccession(), SynonymType.ACCESSION_CODE, false);
						syn.setSource(xref);
						variant.addSynonym(syn);
					}
					if (xref.getCvDatabase().getCvName().equals("OMIM")) {

						AnnotationSynonym syn = new AnnotationSynonym("OMIM:" + xref.getAccession(), SynonymType.ACCESSION_CODE, false);
						syn.setSource(xref);
						variant.addSynonym(syn);
					}

				}
			}
		}
	}

	@Override
	protected void postProcessing(AnnotationListWrapper wrapper, GeneIdentifier gene) {
	}

	@Override
	protected GeneIdentifier getBeanFromDb(String beanId) {
		return geneIdentifierDAO.findByEnsemblId(beanId);
	}

}
