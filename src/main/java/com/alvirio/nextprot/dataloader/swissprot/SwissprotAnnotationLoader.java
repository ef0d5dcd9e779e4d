/*
 * Loads the annotation list of a Swiss-Prot entry onto its master identifier, with hooks around
 * the base loader. Before loading, the wrapper gets a default isoform accession and goes through
 * the general, feature and variant preprocessors. Subcellular topology and orientation values then
 * become vocabulary terms, and sequence variants gain accession synonyms from dbSNP and Ensembl
 * cross-references. After loading, master-level postprocessing runs, then each stored annotation
 * is propagated and given a quality qualifier. For the feature category, the process-first
 * categories are handled before the mature-protein postprocessor, and the rest after it.
 */
package com.alvirio.nextprot.dataloader.swissprot;

import com.alvirio.nextprot.dataloader.annotation.AbstractAnnotationListLoader;
import com.alvirio.nextprot.dataloader.annotation.AnnotationPostprocessor;
import com.alvirio.nextprot.dataloader.dto.RawAnnotation;
import com.alvirio.nextprot.dataloader.processor.DataPostprocessor;
import com.alvirio.nextprot.dataloader.processor.DataPreprocessor;
import com.alvirio.nextprot.dataloader.processor.QualityQualifierProcessor;
import com.alvirio.nextprot.datamodel.annotation.Annotation;
import com.alvirio.nextprot.datamodel.annotation.AnnotationProperty;
import com.alvirio.nextprot.datamodel.annotation.AnnotationResourceAssoc;
import com.alvirio.nextprot.datamodel.annotation.AnnotationSynonym;
import com.alvirio.nextprot.datamodel.cv.CvTerm;
import com.alvirio.nextprot.datamodel.identifier.MasterIdentifier;
import com.alvirio.nextprot.datamodel.resource.DbXref;
import com.alvirio.nextprot.datamodel.type.annotation.AnnotationCategory;
import com.alvirio.nextprot.datamodel.type.cv.CvTermCategory;
import com.alvirio.nextprot.datamodel.type.cv.SynonymType;
import com.alvirio.nextprot.datamodel.visitor.helper.ResourceVisitorHelper;
import com.alvirio.nextprot.datamodel.visitor.helper.SequenceIdentifierHelper;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service("swissprotAnnotationLoader")
class SwissprotAnnotationLoader
    extends AbstractAnnotationListLoader<MasterIdentifier> {

  /**
   * Pre- and postprocessors injected by Spring bean name; preProcessing and postProcessing call
   * them in a fixed order.
   */
  @Resource(name = "generalAnnotationPreprocessor")
  protected DataPreprocessor<AnnotationListWrapper> generalAnnotationPreprocessor;
  @Resource(name = "featurePreprocessor")
  protected DataPreprocessor<AnnotationListWrapper> featurePreprocessor;
  @Resource(name = "proteinVariantPreprocessor")
  protected DataPreprocessor<AnnotationListWrapper> variantPreprocessor;
  @Resource(name = "annotationPropagationPostprocessor")
  protected AnnotationPostprocessor annotationPostprocessor;
  @Resource(name = "matureProteinPostprocessor")
  protected DataPostprocessor<MasterIdentifier> matureProteinPostprocessor;
  @Resource(name = "masterAnnotationsPostprocessor")
  protected DataPostprocessor<MasterIdentifier> masterAnnotPostprocessor;
  @Resource(name = "annotationQualityQualifierProcessor")
  protected QualityQualifierProcessor<Annotation> qualityProcessor;

  @Override
  protected void preProcessing(AnnotationListWrapper wrapper, MasterIdentifier master) {
    // Without an isoform accession, the entry accession plus "-1" is used, so entry "P12345" gets
    // "P12345-1".
    if (wrapper.getIsoformAccession() == null) {
      wrapper.setIsoformAccession(wrapper.getAc() + "-1");
    }
    // The three preprocessors run in this order, each with false as the second argument.
    generalAnnotationPreprocessor.preprocessWrapper(wrapper, false);
    featurePreprocessor.preprocessWrapper(wrapper, false);
    variantPreprocessor.preprocessWrapper(wrapper, false);

    // Only annotations of type "subcellular location" are passed.
    subcellularLocationPreprocessing(wrapper.getAnnotationsByType("subcellular location"));

    addSynonymsFromXref(wrapper.getWrappedBean());
  }

  @Override
  protected void postProcessing(AnnotationListWrapper wrapper, MasterIdentifier master) {
    // Runs on the master before any propagation below.
    masterAnnotPostprocessor.processBean(master);
    // for the feature category, process propagation of the categories to process first
    if (wrapper.getAnnotationCategory().equals(AnnotationCategory.FEATURE)) {
      for (RawAnnotation rawAnnot : wrapper.getWrappedBean()) {
        // Raw annotations that produced no stored annotation are skipped in both passes.
        if (rawAnnot.getDbAnnotation() != null
            && AnnotationCategory.categoriesToProcessFirst()
            .contains(rawAnnot.getDbAnnotation().getAnnotationCategory())) {
          annotationPostprocessor.processPropagation(rawAnnot.getDbAnnotation(),
              rawAnnot.getSpecificityQualifierType(), rawAnnot.getIsoformNames());
          qualityProcessor.processQualityQualifier(rawAnnot.getDbAnnotation());
        }
      }
      matureProteinPostprocessor.processBean(master);
    }

    for (RawAnnotation rawAnnot : wrapper.getWrappedBean()) {
      if (rawAnnot.getDbAnnotation() != null
          && !AnnotationCategory.categoriesToProcessFirst()
          .contains(rawAnnot.getDbAnnotation().getAnnotationCategory())) {
        annotationPostprocessor.processPropagation(rawAnnot.getDbAnnotation(),
            rawAnnot.getSpecificityQualifierType(), rawAnnot.getIsoformNames());
        qualityProcessor.processQualityQualifier(rawAnnot.getDbAnnotation());
      }
    }
  }

  /**
   * For "sequence variant" annotations, each resource whose cross-reference database is dbSNP or
   * Ensembl adds an accession-code synonym holding the xref accession, with false as the third
   * argument and the xref as its source. Annotations with no resource associations are skipped.
   */
  private void addSynonymsFromXref(List<RawAnnotation> annotations) {
    for (RawAnnotation annot : annotations) {
      if (annot.getResourceAssocs() == null) {
        continue;
      }
      for (AnnotationResourceAssoc assoc : annot.getResourceAssocs()) {
        DbXref xref = new ResourceVisitorHelper(assoc.getResource()).getDbXref();
        if ((xref.getCvDatabase().getCvName().equals("dbSNP") || xref
            .getCvDatabase().getCvName().equals("Ensembl")) &&
            annot.getType().equals("sequence variant")) {
          AnnotationSynonym syn =
              new AnnotationSynonym(xref.getAccession(), SynonymType.ACCESSION_CODE, false);
          syn.setSource(xref);
          annot.addSynonym(syn);
        }
      }
    }
  }

  /**
   * Annotations without properties are skipped; otherwise the topology and orientation values
   * become CvTerms of the matching UniProt subcellular category, built from the property's own
   * value.
   */
  private void subcellularLocationPreprocessing(List<RawAnnotation> annotations) {
    for (RawAnnotation rawAnnotation : annotations) {

      if (rawAnnotation.getProperties() != null) {
        // set cv term

        AnnotationProperty property =
            rawAnnotation.getProperty("topology");
        if (property != null) {
          property.setCvTermValue(
              new CvTerm(property.getPropertyValue(), CvTermCategory.UNIPROT_SUBCELL_TOPO));
        }

        property = rawAnnotation.getProperty("orientation");
        if (property != null) {
          property.setCvTermValue(
              new CvTerm(property.getPropertyValue(), CvTermCategory.UNIPROT_SUBCELL_ORIENTATION));
        }
      }
    }
  }

  /**
   * Finds the identifier by its main accession and returns its master identifier through the
   * helper.
   */
  @Override
  protected MasterIdentifier getBeanFromDb(String beanId) {
    return new SequenceIdentifierHelper(getIdentifierByMainAcc(beanId)).getMasterIdentifier();
  }
}
