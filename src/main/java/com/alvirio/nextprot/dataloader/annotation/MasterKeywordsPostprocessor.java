/*
 * Brings a master entry's NextProt-sourced UniProt keyword annotations into line with the keywords
 * implied by its amino-acid modification and subcellular location annotations. processBean makes
 * sure it works on the stored master, then processKeywordAnnotations builds two maps: feature term
 * to keyword, and existing keyword to annotation. It adds an annotation for each implied keyword
 * that is missing and removes each existing one that no feature implies. Additions go through the
 * annotation loader and the propagation postprocessor, and each addition or removal saves the
 * master. The "Ubl conjugation" keyword is handled apart, driven by cross-link features.
 */
package com.alvirio.nextprot.dataloader.annotation;

import com.alvirio.nextprot.dao.identifier.MasterIdentifierDAO;
import com.alvirio.nextprot.dataloader.Loader;
import com.alvirio.nextprot.dataloader.dto.RawAnnotation;
import com.alvirio.nextprot.dataloader.processor.AbstractSequenceIdentifierPostprocessor;
import com.alvirio.nextprot.datamodel.annotation.Annotation;
import com.alvirio.nextprot.datamodel.annotation.AnnotationResourceAssoc;
import com.alvirio.nextprot.datamodel.cv.CvDatabase;
import com.alvirio.nextprot.datamodel.cv.CvDatasource;
import com.alvirio.nextprot.datamodel.cv.CvTerm;
import com.alvirio.nextprot.datamodel.identifier.MasterIdentifier;
import com.alvirio.nextprot.datamodel.resource.DbXref;
import com.alvirio.nextprot.datamodel.type.annotation.AnnotationCategory;
import com.alvirio.nextprot.datamodel.type.cv.CvTermCategory;
import com.alvirio.nextprot.datamodel.type.cv.QualityQualifier;
import com.alvirio.nextprot.datamodel.type.cv.ResourceAssocType;

import java.util.HashMap;
import java.util.SortedSet;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service("masterKeywordsPostprocessor")
public class MasterKeywordsPostprocessor extends AbstractSequenceIdentifierPostprocessor<MasterIdentifier> {

    @Resource(name = "annotationLoader")
    private Loader<Annotation, RawAnnotation> annotationLoader;

    @Resource(name = "annotationPropagationPostprocessor")
    private AnnotationPostprocessor annotationPostprocessor;

    @Autowired
    private MasterIdentifierDAO masterDAO;

    @Override
    @Transactional(propagation=Propagation.REQUIRED)
    public MasterIdentifier processBean(MasterIdentifier master) {
        // A master without a database id is replaced by the copy looked up by unique name, and
        // that copy is the one reconciled and returned.
        if (master.getId() == null) {
            master = getBeanFromDb(master.getUniqueName());
        }

        processKeywordAnnotations(master);

        return master;
    }

    private void processKeywordAnnotations(MasterIdentifier master) {

        // Map each linked feature cvterm (amino-acid modification or subcellular location) to its UniProt keyword (if any)
        HashMap<CvTerm, CvTerm> cv2KW = new HashMap<CvTerm, CvTerm>();

        // Map each UniProt keyword to its annotation instance (if any)
        HashMap<CvTerm, Annotation> kw2annot = new HashMap<CvTerm, Annotation>();

        // Only keyword annotations with a NextProt datasource and a UNIPROT_KW term enter
        // kw2annot, so Swiss-Prot-imported ones are never removed here. A keyword present only
        // from Swiss-Prot still gets a NextProt annotation added.
        SortedSet<Annotation> allOntologyAnnotations = master.retrieveAnnotationByCategory(AnnotationCategory.UNIPROT_KW);
        if (allOntologyAnnotations != null) {
            for (Annotation cvAnnot: allOntologyAnnotations) {

                if (! cvAnnot.getDatasource().getCvName().equals("NextProt"))
                    // a UniProt keyword, but imported from Swissprot
                    continue;

                if (! cvAnnot.getCvTerm().getCvTermCategory().equals(CvTermCategory.UNIPROT_KW))
                    continue;

                kw2annot.put(cvAnnot.getCvTerm(), cvAnnot);
            }
        }

        SortedSet<Annotation> allKwLinkedFeatures = master.retrieveAnnotationByCategory(AnnotationCategory.AMINO_ACID_MODIF);
        // Subcellular locations are merged into the modification set, so if that set is null they
        // are not considered at all.
        if (allKwLinkedFeatures != null) allKwLinkedFeatures.addAll(master.retrieveAnnotationByCategory(AnnotationCategory.SUBCELLULAR_LOCATION));

        boolean crossLink = false;
        // Used only as a lookup key in kw2annot and for its name, so matching relies on CvTerm
        // equality with the stored keyword terms.
        CvTerm kwCrossLink = new CvTerm("Ubl conjugation", CvTermCategory.UNIPROT_KW);

        if (allKwLinkedFeatures != null) {
            for (Annotation annot: allKwLinkedFeatures) {

                // Features with no isoform or no term imply no keyword.
                if (annot.getIsoforms() == null || annot.getIsoforms().isEmpty() || annot.getCvTerm() == null)
                    continue;

                if (annot.getAnnotationCategory().equals(AnnotationCategory.CROSS_LINK)) {
                    crossLink = true;
                }

                // Each distinct term is resolved once; a term without a keyword mapping is stored
                // with a null value, which the add step skips.
                if (! cv2KW.containsKey(annot.getCvTerm())) {
                    CvTerm kw = annot.getCvTerm().retrieveMappedCvTermByCategory(CvTermCategory.UNIPROT_KW);
                    cv2KW.put(annot.getCvTerm(), kw);
                }
            }
        }

        // Add all missing keywords
        for (CvTerm kw: cv2KW.values()) {
            if (kw != null && ! kw2annot.containsKey(kw)) {
                addKeywordAnnotation(master, kw);
            }
        }

        // Remove all extra keywords
        for (CvTerm kw: kw2annot.keySet()) {
            // Example: features map to keyword A only while kw2annot holds A and B, so B's
            // annotation is removed. Ubl conjugation is exempt here and decided by the cross-link
            // flag below. Removal changes the master, not kw2annot, so iterating its keys stays
            // valid.
            if (! kw.equals(kwCrossLink) && ! cv2KW.containsValue(kw)) {
                removeKeywordAnnotation(master, kw2annot.get(kw));
            }
        }

        // Add/remove special case: Ubl conjugation, when there is at least one cross-link associated with an isoform
        if (crossLink && ! kw2annot.containsKey(kwCrossLink))
            addKeywordAnnotation(master, "KW-0832", kwCrossLink.getCvName());

        // With no cross-link feature left, an existing NextProt Ubl conjugation annotation is
        // removed. With one present and none stored, it is added with a fixed accession.
        if ((! crossLink)  && kw2annot.containsKey(kwCrossLink))
            removeKeywordAnnotation(master, kw2annot.get(kwCrossLink));

    }


    /**
     * The term must carry a DbXref, since its accession becomes the keyword accession.
     */
    public void addKeywordAnnotation(MasterIdentifier master, CvTerm cv) {
        addKeywordAnnotation(master, cv.getDbXref().getAccession(), cv.getCvName());
    }


    /**
     * Builds a non-propagable raw keyword annotation with a GOLD source link to the master's own
     * unique name, then loads it. The master is injected into the loader before load. The master
     * is saved once per added keyword.
     */
    public void addKeywordAnnotation(MasterIdentifier master, String kwAccession, String description) {

        CvTerm evidenceCode = new CvTerm("ECO:0000212", CvTermCategory.ECO);

        RawAnnotation rawAnnot = new RawAnnotation("uniprot keyword");
        rawAnnot.setPropagableByDefault(false);
        rawAnnot.setCvTermAcc(kwAccession);
        rawAnnot.setCvTermCategory("Uniprot keywords");
        rawAnnot.setDatasource("NextProt");
        rawAnnot.setDescription(description);
        
        DbXref xrefOnSource = new DbXref(master.getUniqueName(), new CvDatabase("NextProt"));
        AnnotationResourceAssoc assoc = rawAnnot.addResource(xrefOnSource, evidenceCode, ResourceAssocType.SOURCE);
        assoc.setAssignedBy(new CvDatasource("NextProt"));
        assoc.setQualityQualifier(QualityQualifier.GOLD);
        
        annotationLoader.injectRelatedEntity(master);
        Annotation loadedAnnotation = annotationLoader.load(rawAnnot);
        master.addAnnotation(loadedAnnotation);
        
        loadedAnnotation.setQualityQualifier(QualityQualifier.GOLD);
        annotationPostprocessor.processPropagation(loadedAnnotation,
                rawAnnot.getSpecificityQualifierType(), rawAnnot.getIsoformNames());

        masterDAO.save(master);
    }

    /**
     * Saves after each removal, so removing several keywords saves the master several times.
     */
    public void removeKeywordAnnotation(MasterIdentifier master, Annotation kwAnnotation) {
        master.removeAnnotation(kwAnnotation);
        masterDAO.save(master);
    }
}
