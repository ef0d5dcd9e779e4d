/*
 * Prepares variant annotation lists for a gene before the inherited list-loading flow stores them.
 * preProcessing marks the list as sequence variants, copies each annotation's quality onto its
 * resource associations and runs the geneVariantPreprocessor. It then derives accession synonyms
 * from cosmic evidence cross-references. The gene itself is looked up by Ensembl id.
 */
package com.alvirio.nextprot.dataloader.cosmic;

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

@Service("cosmicVariantLoader")
public class CosmicVariantLoader extends AbstractAnnotationListLoader<GeneIdentifier> {

	@Resource(name = "geneVariantPreprocessor")
	protected DataPreprocessor<AnnotationListWrapper> variantPreprocessor;
	@Autowired
	protected GeneIdentifierDAO geneIdentifierDAO;
	@Autowired
	protected CvTermDAO cvtermDAO;

	@Override
	protected void preProcessing(AnnotationListWrapper wrapper, GeneIdentifier gene) {

		// Every list loaded here is forced to SEQ_VARIANT, whatever category it arrived with.
		wrapper.setAnnotationCategory(AnnotationCategory.SEQ_VARIANT);

		for (RawAnnotation annot : wrapper.getWrappedBean()) {
			for (AnnotationResourceAssoc assoc : annot.getResourceAssocs()) {
				assoc.setQualityQualifier(annot.getQuality());
			}
		}
		// Synonyms are derived after this call, so they come from the resource associations as the
		// preprocessor left them.
		variantPreprocessor.preprocessWrapper(wrapper, false);
		addSynonymsFromXref(wrapper.getWrappedBean());

	}

	/**
	 * Annotations without associations are skipped. Each EVIDENCE association whose
	 * cross-reference database is named exactly "Cosmic" adds an ACCESSION_CODE synonym with the
	 * xref as its source; accession "X1" gives "cosmic:X1".
	 */
	private void addSynonymsFromXref(List<RawAnnotation> variants) {
		for (RawAnnotation variant : variants) {
			if (variant.getResourceAssocs() == null)
				continue;
			for (AnnotationResourceAssoc assoc : variant.getResourceAssocs()) {
				DbXref xref = new ResourceVisitorHelper(assoc.getResource()).getDbXref();
				if (assoc.getType().equals(ResourceAssocType.EVIDENCE) && xref.getCvDatabase().getCvName().equals("Cosmic")) {
					AnnotationSynonym syn = new AnnotationSynonym("cosmic:" + xref.getAccession(), SynonymType.ACCESSION_CODE, false);
					syn.setSource(xref);
					variant.addSynonym(syn);
				}
			}
		}

	}

	@Override
	protected void postProcessing(AnnotationListWrapper wrapper, GeneIdentifier gene) {
		// do nothing
	}

	/**
	 * The key handed in is an Ensembl gene id, matched through findByEnsemblId.
	 */
	@Override
	protected GeneIdentifier getBeanFromDb(String ensemblGene) {
		return geneIdentifierDAO.findByEnsemblId(ensemblGene);
	}

}
