/*
 * Turns a RawAnnotation into an Annotation or Feature subtype, resolving its CV terms through the
 * inherited lookup methods. buildCompleteAnnotation first resolves the annotation-type term and
 * walks up to a root term. It then resolves the properties and picks a feature class when
 * positions are present, or a plain annotation class otherwise. Next it replaces evidence codes
 * with ECO terms, and finally fills in the CV term, datasource, description, checksum, properties,
 * synonyms, positions and quality. The one-argument getBean can return null for error-tolerant
 * categories, and the list-based factory methods always throw.
 */
package com.alvirio.nextprot.dataloader.annotation;

import com.alvirio.nextprot.dataloader.AbstractFactory;
import com.alvirio.nextprot.dataloader.Watcher;
import com.alvirio.nextprot.dataloader.dto.RawAnnotation;
import com.alvirio.nextprot.dataloader.dto.RawVariant;
import com.alvirio.nextprot.dataloader.swissprot.BeanFactory;
import com.alvirio.nextprot.datamodel.annotation.AminoAcidModification;
import com.alvirio.nextprot.datamodel.annotation.Annotation;
import com.alvirio.nextprot.datamodel.annotation.AnnotationProperty;
import com.alvirio.nextprot.datamodel.annotation.AnnotationResourceAssoc;
import com.alvirio.nextprot.datamodel.annotation.AnnotationSynonym;
import com.alvirio.nextprot.datamodel.annotation.Feature;
import com.alvirio.nextprot.datamodel.annotation.GeneralAnnotation;
import com.alvirio.nextprot.datamodel.annotation.IdentifierFeaturePosition;
import com.alvirio.nextprot.datamodel.annotation.MisdefinedRegion;
import com.alvirio.nextprot.datamodel.annotation.MoleculeProcessing;
import com.alvirio.nextprot.datamodel.annotation.OntologyAnnotation;
import com.alvirio.nextprot.datamodel.annotation.Region;
import com.alvirio.nextprot.datamodel.annotation.SecondaryStructure;
import com.alvirio.nextprot.datamodel.annotation.Site;
import com.alvirio.nextprot.datamodel.annotation.Variant;
import com.alvirio.nextprot.datamodel.cv.CvTerm;
import com.alvirio.nextprot.datamodel.identifier.SequencePosition;
import com.alvirio.nextprot.datamodel.type.annotation.AnnotationCategory;
import com.alvirio.nextprot.datamodel.type.cv.CvTermCategory;
import com.alvirio.nextprot.datamodel.type.cv.QualifierType;
import com.alvirio.nextprot.datamodel.visitor.helper.AnnotationVisitorHelper;
import com.alvirio.nextprot.exception.AnnotationException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

@Service("annotationFactory")
public class AnnotationFactory<T extends Annotation> extends AbstractFactory implements BeanFactory<T, RawAnnotation> {

    Watcher watch = new Watcher("AnnotationFactory", false);
    
    /**
     * Lets any exception propagate, unlike the one-argument variant.
     */
    @Transactional
    public T getBean(RawAnnotation rawAnnotation, boolean useCVbyAccession) {

        return buildCompleteAnnotation(rawAnnotation, useCVbyAccession);
    }

    @Transactional
    public T getBean(RawAnnotation rawAnnotation) {
        // A runtime failure is logged. If the raw type's category is in the error-tolerant set,
        // the stack trace is printed and null is returned, so callers must accept null. Otherwise
        // the same exception is rethrown.
        try {
            return buildCompleteAnnotation(rawAnnotation, true);
        } catch(RuntimeException e) {
            logger.warn(e.getMessage());
            boolean errorTolerance = AnnotationCategory.getAnnotationCategoriesWithErrorsTolerance().contains(AnnotationCategory.getTypeByLabel(rawAnnotation.getType()));
            if(errorTolerance) {
                System.err.println("TOLERANCE ERROR => " + e.getMessage());
                e.printStackTrace();
                return null;
            } else {
                throw e;
            }
        }
    }




    private T buildCompleteAnnotation(RawAnnotation rawAnnotation, boolean useCVbyAccession) {

        // A datasource is required up front because setAnnotationValues resolves it to a CV term
        // for every annotation.
        if(rawAnnotation.getDatasource() == null) {
            throw new IllegalArgumentException("No datasource defined for rawAnnotation: " + rawAnnotation.toString());
        }

        watch.start();
        CvTerm cvAnnotationType = getCvAnnotationType(rawAnnotation.getType());
        watch.stop("getCvAnnotationType");

        // Annotation discriminator is the root of the CV terms mapped to this rawAnnotation
        CvTerm discriminator = cvAnnotationType;

        // Walk up the first parents until reaching a term with an id of at most 100
        while (discriminator.getId() > 100) {
            // Only the first parent is followed at each step, so every visited term with an id
            // above 100 must have at least one parent. For example, a type term with id 512 whose
            // first parent has id 240, whose own first parent has id 37, yields the term with id
            // 37.
            discriminator = discriminator.getParents().get(0);
        }

        watch.start();
        // Properties are resolved before the object is built, so their CV values are database
        // terms by the time setAnnotationValues attaches them.
        initProcessedProperties(rawAnnotation);
        watch.stop("initProcessedProperties");

        // Build the main Annotation or Feature based on discriminator CV type
        watch.start();
        T annotation = null;
        // Either non-empty position list selects a feature. Since && binds tighter than ||, each
        // list is null-checked on its own.
        if (rawAnnotation.getFeaturePositions() != null && rawAnnotation.getFeaturePositions().size() != 0
                || rawAnnotation.getProcessedFeaturePositions() != null && rawAnnotation.getProcessedFeaturePositions().size() != 0) {
            annotation = (T) buildFeature(rawAnnotation, discriminator);
            // buildFeature yields null only when a variant sequence is too long. That null is
            // returned before evidence codes or any values are processed.
            if(annotation == null) {
                return annotation;
            }
        } else {
            annotation = (T) buildAnnotation(rawAnnotation, discriminator);
        }

        watch.stop("buildAnnotation");

        // Runs before setAnnotationValues and rewrites the evidence codes on the raw annotation's
        // resource associations in place.
        processEcoCodes(rawAnnotation);


        // Set values dependent of the annotation type
        annotation.setCvAnnotationType(cvAnnotationType);
        setAnnotationValues(annotation, rawAnnotation);

        watch.print();

        return annotation;
    }

    /**
     * Picks one ECO name per association. With no evidence code, the qualifier type's ECO is used.
     * With an evidence code starting with GO:, that text is removed, the rest is looked up as a
     * QualifierType constant, and its ECO is used. Any other evidence code name is used as the ECO
     * name itself. The chosen name is then replaced by the database ECO term.
     */
    protected void processEcoCodes(RawAnnotation rawAnnotation) {

        if(rawAnnotation.getResourceAssocs() == null) {return;}
        for(AnnotationResourceAssoc assoc : rawAnnotation.getResourceAssocs()) {

            String eco = null;

            if(assoc.getQualifierType() != null && assoc.getEvidenceCode() == null) {
                eco = assoc.getQualifierType().getEco();

            } else if(assoc.getEvidenceCode() != null) {
                if(assoc.getEvidenceCode().getCvName().startsWith("GO:")) {
                    String goEco = assoc.getEvidenceCode().getCvName().replace("GO:", "");
                    // QualifierType.valueOf throws IllegalArgumentException when the remaining
                    // text, such as XYZ from GO:XYZ, names no constant.
                    eco = QualifierType.valueOf(goEco).getEco();
                } else {
                    eco = assoc.getEvidenceCode().getCvName();
                }
            }

            if(eco != null){
                CvTerm cvEco = getCvEvidenceCode(eco);
                assoc.setEvidenceCode(cvEco);
            }
        }
    }

    private Annotation buildAnnotation(RawAnnotation rawAnnotation, CvTerm discriminator) {
        Annotation annotation;

        // The category comes from the discriminator's CV name, so only the root term decides
        // between the ontology and general classes.
        AnnotationCategory annotationCategory = AnnotationCategory.getTypeByLabel(discriminator.getCvName());

        switch (annotationCategory) {
            case ONTOLOGY_ANNOTATION:
                annotation = new OntologyAnnotation();
                break;
            default:
                annotation = new GeneralAnnotation();
                break;
        }
        return annotation;
    }

    private Feature buildFeature(RawAnnotation rawAnnotation, CvTerm discriminator) {

        AnnotationCategory annotationCategory = AnnotationCategory.getTypeByLabel(discriminator.getCvName());

        Feature feature = null;
        // Each known feature category maps to its own class. Any other category throws, so a raw
        // annotation with positions must resolve to one of these root terms.
        switch (annotationCategory) {
            case MOLECULE_PROCESSING:
                feature = new MoleculeProcessing();
                break;
            case REGION_OF_INTEREST:
                feature = new Region();
                break;
            case SITE:
                feature = new Site();
                break;
            case AMINO_ACID_MODIF:
                feature = new AminoAcidModification();
                break;
            case SECONDARY_STRUCTURE:
                feature = new SecondaryStructure();
                break;
            case VARIANT:
                // The raw annotation is cast, so raw annotations of the variant category must be
                // RawVariant instances. This branch may return null.
                feature = setVariantValues((RawVariant) rawAnnotation);
                break;
            case MISDEFINED_REGION:
                feature = new MisdefinedRegion();
                break;
            default:
                throw new AnnotationException("Unknown feature type : " + discriminator.getCvName());
        }
        return feature;
    }


    private void initProcessedProperties(RawAnnotation rawAnnotation) {

        if(rawAnnotation.getProperties() != null) {
            // The new list holds the same property objects, so the CV lookups below update those
            // shared objects. When raw properties are null, any processed list already set is
            // kept.
            rawAnnotation.setProcessedProperties(new ArrayList<AnnotationProperty>());
            rawAnnotation.getProcessedProperties().addAll(rawAnnotation.getProperties());
        }

        if(rawAnnotation.getProcessedProperties() != null) {
            for(AnnotationProperty property : rawAnnotation.getProcessedProperties()) {
                if(property.getCvTermValue() != null) {
                    // The existing CV value supplies only the category. The term is looked up by
                    // the property's value text within that category and replaces it.
                    CvTerm cv = getCvTermFromDb(property.getPropertyValue(), property.getCvTermValue().getCvTermCategory(), true);
                    property.setCvTermValue(cv);
                }
            }
        }
    }

    private void setAnnotationValues(Annotation annotation, RawAnnotation rawAnnotation) {
        watch.start();
        CvTerm dbTerm = getRawAnnotationCvTermFromDb(rawAnnotation);
        watch.stop("getRawAnnotationCvTerm");
        // Terms of the bio-sequence annotation category are not stored as the annotation's CV
        // term; only terms from other categories are.
        if (dbTerm != null && !dbTerm.getCvTermCategory().equals(CvTermCategory.BIO_SEQUENCE_ANNOTATION)) {
            annotation.setCvTerm(dbTerm);
        }
        annotation.setDatasource(getCvDatasourceFromDB(rawAnnotation.getDatasource()));
        annotation.setDescription(rawAnnotation.getDescription());

        // The checksum is computed only for descriptions with non-whitespace text.
        if(StringUtils.hasText(annotation.getDescription())) {
            annotation.setMd5(annotation.computeMd5());
        }

        addProperties(annotation, rawAnnotation.getProcessedProperties());

        addSynonyms(annotation, rawAnnotation.getSynonyms());

        AnnotationVisitorHelper helper = new AnnotationVisitorHelper(annotation);
        if(helper.isFeature()) {
            // Positions come from the processed list only. Raw feature positions that were never
            // processed add nothing here, even though they made this object a feature.
            addIdentifierFeaturePosition(helper.getFeature(), rawAnnotation.getProcessedFeaturePositions());
        }

        // A null quality leaves the annotation's existing quality qualifier unchanged.
        if (rawAnnotation.getQuality() != null) {
            annotation.setQualityQualifier(rawAnnotation.getQuality());
        }

    }

    private CvTerm getRawAnnotationCvTermFromDb(RawAnnotation rawAnnotation) {

        // A raw annotation without its own CV term category is looked up by its type in the
        // bio-sequence category with the flag false. Otherwise the lookup uses the accession, then
        // the name, plus the related xref accessions. The flag is false only for categories listed
        // as having incomplete CVs.
        boolean isSubtypeOfBiosequenceAnnotation = rawAnnotation.getCvTermCategory() == null;
        List<String> cvTermNames = new ArrayList<String>();
        if (isSubtypeOfBiosequenceAnnotation) {
            return getCvTermFromDb(rawAnnotation.getType(), CvTermCategory.BIO_SEQUENCE_ANNOTATION, false);
        } else {
            if (rawAnnotation.getCvTermAcc() != null)
                cvTermNames.add(rawAnnotation.getCvTermAcc());
            if (rawAnnotation.getCvTermName() != null)
                cvTermNames.add(rawAnnotation.getCvTermName());

            AnnotationCategory annotationType = AnnotationCategory.getTypeByLabel(rawAnnotation.getType());
            boolean rollback = !AnnotationCategory.getAnnotationCategoriesWithIncompleteCVs().contains(annotationType);
            
            return getCvTermFromDb(cvTermNames,
                    rawAnnotation.getResolvedCvTermCategory(),
                    rawAnnotation.getRelatedXrefsAccession(),
                    rollback);
        }
    }

    private Variant setVariantValues(RawVariant rawAnnotation) {
        Variant annotation = new Variant();
        // Null sequences become empty strings. An original longer than 1000 characters is logged
        // and cleared, but the variant is kept. A variant sequence longer than 1000 makes the
        // method return null, which drops the whole annotation. For example, an original of 1200
        // characters and a variant of 5 loads with an empty original.
        annotation.setVariantSequence(rawAnnotation.getVariant() == null ? "" : rawAnnotation.getVariant());
        annotation.setOriginalSequence(rawAnnotation.getOriginal() == null ? "" : rawAnnotation.getOriginal());
        if(annotation.getOriginalSequence().length() > 1000) {
            System.err.println("Original sequence length exceed 1000:" + annotation.getOriginalSequence());
            annotation.setOriginalSequence("");
        }
        if(annotation.getVariantSequence().length() > 1000) {
            System.err.println("Variant sequence length exceed 1000, the variant can't be loaded:" + annotation.getVariantSequence());
            return null;
        }
        annotation.setBioSequenceType(rawAnnotation.getCvBiosequenceType());
        return annotation;
    }

    private void addProperties(Annotation annot, List<AnnotationProperty> properties) {
        if (properties == null || properties.size() == 0) { return; }
        for (AnnotationProperty property : properties) {
            annot.addProperty(property);
        }
    }

    private void addSynonyms(Annotation annot, List<AnnotationSynonym> synonyms) {
        if (synonyms == null || synonyms.size() == 0) { return; }
        for (AnnotationSynonym synonym : synonyms) {
            annot.addSynonym(synonym);
        }
    }

    private void addIdentifierFeaturePosition(Feature feature, List<SequencePosition> featurePositions) {

        if(featurePositions == null) {return;}

        for(SequencePosition position : featurePositions) {
            feature.addPosition(new IdentifierFeaturePosition(position));
        }
    }

    private CvTerm getCvAnnotationType(String type) {
        return getCvTermFromDb(type, CvTermCategory.BIO_SEQUENCE_ANNOTATION, true);
    }

    private CvTerm getCvEvidenceCode(String eco) {
        return getCvTermFromDb(eco, CvTermCategory.ECO, true);
    }

    /**
     * Both list methods always throw, so annotations must be built one at a time through getBean.
     */
    @Override
    public List<T> getBeans(List<RawAnnotation> parameters) {
        throw new RuntimeException(new NoSuchMethodException());
    }

    @Override
    public Map<T, T> getMappingBeans(List<RawAnnotation> parameters) {
        throw new RuntimeException(new NoSuchMethodException());
    }
}
