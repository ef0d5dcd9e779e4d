/*
 * Prepares and finishes the loading of a master's feature and variant annotations from an
 * annotation list wrapper. preProcessing fills in a default isoform accession, runs the feature
 * and variant preprocessors, and adds accession-code synonyms taken from each variant's evidence
 * cross-references. postProcessing reads each raw annotation's database annotation, so it relies
 * on those annotations already being loaded. It then runs propagation and quality qualifier
 * processing on them.
 */
package com.alvirio.nextprot.dataloader.annotation;

import com.alvirio.nextprot.dataloader.dto.RawAnnotation;
import com.alvirio.nextprot.dataloader.processor.DataPreprocessor;
import com.alvirio.nextprot.dataloader.processor.QualityQualifierProcessor;
import com.alvirio.nextprot.dataloader.swissprot.AnnotationListWrapper;
import com.alvirio.nextprot.datamodel.annotation.Annotation;
import com.alvirio.nextprot.datamodel.annotation.AnnotationResourceAssoc;
import com.alvirio.nextprot.datamodel.annotation.AnnotationSynonym;
import com.alvirio.nextprot.datamodel.identifier.MasterIdentifier;
import com.alvirio.nextprot.datamodel.resource.DbXref;
import com.alvirio.nextprot.datamodel.type.cv.ResourceAssocType;
import com.alvirio.nextprot.datamodel.type.cv.SynonymType;
import com.alvirio.nextprot.datamodel.visitor.helper.ResourceVisitorHelper;
import com.alvirio.nextprot.datamodel.visitor.helper.SequenceIdentifierHelper;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service("masterVariantsLoader")
/*package*/ class MasterVariantsLoader extends AbstractAnnotationListLoader<MasterIdentifier> {

    @Resource(name="featurePreprocessor")
    protected DataPreprocessor<AnnotationListWrapper> featurePreprocessor;

    @Resource(name="proteinVariantPreprocessor")
    protected DataPreprocessor<AnnotationListWrapper> variantPreprocessor;

    @Resource(name="annotationPropagationPostprocessor")
    protected AnnotationPostprocessor annotationPostprocessor;

    @Resource(name="annotationQualityQualifierProcessor")
    private QualityQualifierProcessor<Annotation> qualityProcessor;

    @Override
    protected void preProcessing(AnnotationListWrapper wrapper, MasterIdentifier master) {

        // Without an isoform accession the wrapper defaults to the first isoform: accession "ABC"
        // becomes "ABC-1".
        if (wrapper.getIsoformAccession() == null) {
            wrapper.setIsoformAccession(wrapper.getAc() + "-1");
        }

        // The feature preprocessor runs before the variant preprocessor, and synonyms are derived
        // only after both have run.
        featurePreprocessor.preprocessWrapper(wrapper, false);
        variantPreprocessor.preprocessWrapper(wrapper, false);

        addSynonymsFromXref(wrapper.getWrappedBean());
    }

    @Override
    protected void postProcessing(AnnotationListWrapper wrapper, MasterIdentifier master) {

        // For each annotation, propagation runs before its quality qualifier is set.
        for (RawAnnotation rawAnnot : wrapper.getWrappedBean()) {
            annotationPostprocessor.processPropagation(rawAnnot.getDbAnnotation(),
                    rawAnnot.getSpecificityQualifierType(), rawAnnot.getIsoformNames());
            qualityProcessor.processQualityQualifier(rawAnnot.getDbAnnotation());
        }
    }

    private void addSynonymsFromXref(List<RawAnnotation> annotations) {
        for (RawAnnotation annot : annotations) {

            if (annot.getResourceAssocs() == null)
                continue;

            // For each variant, add an alternative name based on any of the variant's xrefs
            // (if this cross-reference is to a set of supported databases: dbSNP, COSMIC or Ensembl)

            for (AnnotationResourceAssoc assoc : annot.getResourceAssocs()) {

                // Only EVIDENCE associations can yield a synonym.
                if (!assoc.getType().equals(ResourceAssocType.EVIDENCE)) {
                    continue;
                }

                // The type must equal "sequence variant" exactly, so every association of other
                // annotations is skipped.
                if (! annot.getType().equals("sequence variant")) {
                    // not a variant
                    continue;
                }

                // One synonym is added per matching evidence xref, so a variant with dbSNP and
                // Cosmic evidence gets two, each keeping its xref as source.
                DbXref xref = new ResourceVisitorHelper(assoc.getResource()).getDbXref();
                String synonymName = xref2synonym(xref);
                if (synonymName != null) {
                    AnnotationSynonym syn = new AnnotationSynonym(synonymName, SynonymType.ACCESSION_CODE, false);
                    syn.setSource(xref);
                    annot.addSynonym(syn);
                }
            }
        }
    }

    /**
     * dbSNP and Ensembl accessions are used as they are, and Cosmic ones are prefixed: "COSM1"
     * becomes "cosmic:COSM1". A null xref or any other database gives null, meaning no synonym.
     * Database names are matched case-sensitively.
     */
    private String xref2synonym(DbXref xref) {
        if (xref == null)
            return null;
        if (xref.getCvDatabase().getCvName().equals("dbSNP") || xref.getCvDatabase().getCvName().equals("Ensembl")) {
            return xref.getAccession();
        } else if (xref.getCvDatabase().getCvName().equals("Cosmic")) {
            return "cosmic:" + xref.getAccession();
        }
        
        return null;
    }

    @Override
    protected MasterIdentifier getBeanFromDb(String beanId) {
        // Resolves the main accession to its identifier, then takes the master identifier from it.
        return new SequenceIdentifierHelper(getIdentifierByMainAcc(beanId)).getMasterIdentifier();
    }}
