/*
 * Feeds a sequence identifier's annotations to the integration loader, always calling
 * injectRelatedEntity with the identifier before any load. processBean picks the path. Gene
 * identifiers, as judged by SequenceIdentifierHelper, take the deprecated route, which first
 * deletes annotations whose datasource is "NextProt integration". All other identifiers go through
 * processIntegration, which instead throws if integrable input still holds such annotations or
 * SUPER-typed ones. reprocessIntegration first deletes SUPER annotations and clears the
 * integration type on the rest, and processIncrementalIntegration loads only one named
 * datasource's annotations.
 */
package com.alvirio.nextprot.dataloader.annotation;

import com.alvirio.nextprot.dao.BeanDAO;
import com.alvirio.nextprot.dataloader.Loader;
import com.alvirio.nextprot.dataloader.Watcher;
import com.alvirio.nextprot.dataloader.processor.AbstractSequenceIdentifierPostprocessor;
import com.alvirio.nextprot.datamodel.annotation.Annotation;
import com.alvirio.nextprot.datamodel.annotation.AnnotationRelationship;
import com.alvirio.nextprot.datamodel.cv.CvDatasource;
import com.alvirio.nextprot.datamodel.identifier.SequenceIdentifier;
import com.alvirio.nextprot.datamodel.type.annotation.AnnotationCategory;
import com.alvirio.nextprot.datamodel.type.cv.CvTermRelationshipType;
import com.alvirio.nextprot.datamodel.type.cv.IntegratedAnnotationType;
import com.alvirio.nextprot.datamodel.type.cv.QualityQualifier;
import com.alvirio.nextprot.datamodel.visitor.helper.SequenceIdentifierHelper;
import com.alvirio.nextprot.exception.IntegrationException;
import com.alvirio.nextprot.exception.LoaderException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Resource;

import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * Integrates the integrable annotations of a sequence identifier through the annotation integration loader.
 * <p>
 * Annotations whose category is not integrable (see AnnotationCategory.isIntegrable()) or whose quality qualifier is
 * BRONZE are left out of this process.
 */
@Service("annotationIntegrationProcessor")
public class AnnotationIntegrationProcessorImpl extends AbstractSequenceIdentifierPostprocessor<SequenceIdentifier>
        implements AnnotationIntegrationProcessor {

    // Not used in the code
    @Autowired
    protected SessionFactory sessionFactory;

    /**
     * Shared by every path to delete annotations, save annotations whose integration type was
     * reset, and look up the integration datasource.
     */
    @Autowired
    private BeanDAO beanDAO;

    /**
     * Every public path calls injectRelatedEntity on this loader with the identifier before
     * calling load.
     */
    @Resource(name = "annotationIntegrationLoader")
    private Loader<Annotation, Annotation> annotationLoader;

    /**
     * Times the stages of the deprecated path; each start/stop pair labels a stage and print
     * reports them.
     */
    Watcher watch = new Watcher("AnnotationIntegrationProcessor", false);

    /**
     * Matches are gathered into a separate set first and removed afterwards, because removing
     * while iterating identifier.getAnnotations() would change the set being walked. An annotation
     * with a null integration type never matches.
     */
    private void removeIntegratedAnnotations(SequenceIdentifier identifier, IntegratedAnnotationType integratedAnnotationType){

        Set<Annotation> annotationsToRemove = new HashSet<Annotation>();
        for (Annotation a: identifier.getAnnotations()) {
            if (a.getIntegrationType() != null && a.getIntegrationType().equals(integratedAnnotationType)) {
                annotationsToRemove.add(a);
            }
        }

        for (Annotation a: annotationsToRemove) {
            identifier.removeAnnotation(a);
            beanDAO.remove(a);
        }
    }

    /**
     * SUPER annotations are deleted before the loop, so the loop only clears the type on what
     * remains. For example, an annotation of any other integration type is kept and saved with a
     * null type.
     */
    private void resetIntegratedAnnotations(SequenceIdentifier identifier) {

        removeIntegratedAnnotations(identifier, IntegratedAnnotationType.SUPER);
        for (Annotation a: identifier.getAnnotations()) {
            if (a.getIntegrationType() != null) {
                a.setIntegrationType(null);
                beanDAO.save(a);
            }
        }
    }

    /**
     * Keeps an annotation when its category is integrable and its quality is not BRONZE; a null
     * quality qualifier counts as not BRONZE. For kept annotations, a SUPER type or a "NextProt
     * integration" datasource aborts the whole step rather than being skipped. Dropped annotations
     * never reach these checks.
     */
    private  List<Annotation> filterIntegrableAnnotations(Set<Annotation> annotations){

        List<Annotation> intAnnotations = new ArrayList<Annotation>();
        for (Annotation annot : annotations) {
            if ( (annot.getAnnotationCategory()).isIntegrable() && !(annot.getQualityQualifier() != null &&
                    annot.getQualityQualifier().equals(QualityQualifier.BRONZE)) ){

                if(annot.getIntegrationType()!=null && annot.getIntegrationType().equals(IntegratedAnnotationType.SUPER)){
                    throw new IntegrationException("Annotation of integration_type=SUPER are forbidden at this step! They should be deleted by a prior procedure!");
                }

                if(annot.getDatasource().getCvName().equals("NextProt integration")){
                    throw new IntegrationException("Annotation of type NEXTPROT_INTEGRATION are forbidden at this step! The CHILD annotations have been already deleted. Take the annotation database and start again!");
                }

                intAnnotations.add(annot);
            }
        }
        return intAnnotations;
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    public Set<Annotation> reprocessIntegration(AnnotationCategory annotationCategory,SequenceIdentifier identifier){
        // With REQUIRED propagation, the reset joins the same transaction as the load, so the
        // deletes, the type resets and the loading commit or roll back together.
        resetIntegratedAnnotations(identifier);
        return processIntegration(annotationCategory,identifier);
    }


    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    public Set<Annotation> processIntegration(AnnotationCategory annotationCategory, SequenceIdentifier identifier) {

        Set<Annotation> annotations;
        // The ANNOTATION category means the identifier's full annotation set rather than a
        // category filter.
        if(annotationCategory.equals(AnnotationCategory.ANNOTATION)){
            annotations = identifier.getAnnotations();
        } else {
            annotations = identifier.retrieveAnnotationByCategory(annotationCategory);
        }

        // A null set ends the call early, before the loader is touched.
        if (annotations == null)
            return null;

        annotationLoader.injectRelatedEntity(identifier);

        List<Annotation> intAnnots = filterIntegrableAnnotations(annotations);

        // All integrable annotations go to the loader in one call. This method returns null in
        // every case, so callers receive no loaded set.
        annotationLoader.load(intAnnots);

        return null;
    }

    @Deprecated
    private Set<Annotation> processIntegrationOld(AnnotationCategory annotationCategory, SequenceIdentifier identifier) {

        watch.start();
        Set<Annotation> annotations = identifier.retrieveAnnotationByCategory(annotationCategory);
        watch.stop("retrieveAnnotationByCategory 1");
        if (annotations == null) return null;

        // Remove the previously integrated annotations
        watch.start();
        // Earlier integration output in the category is detached and deleted, matched by
        // datasource name.
        for (Annotation annot : annotations) {
            if (annot.getDatasource().getCvName().equals("NextProt integration")) {
                identifier.removeAnnotation(annot);
                beanDAO.remove(annot);}
        }
        watch.stop("removeAnnotation");

        watch.start();
        // The set is fetched again so that the deleted integration annotations are not iterated
        // below.
        annotations = identifier.retrieveAnnotationByCategory(annotationCategory);
        watch.stop("retrieveAnnotationByCategory 2");

        watch.start();
        annotationLoader.injectRelatedEntity(identifier);

        Set<Annotation> loadedAnnotations = new HashSet<Annotation>();
        for (Annotation annot: annotations) {
            // Applies the same integrable and non-BRONZE rule as filterIntegrableAnnotations, but
            // skips integration-datasource annotations instead of throwing. Each annotation is
            // loaded on its own and the loader's result is collected.
            if (annot.getAnnotationCategory().isIntegrable() &&
                    !(annot.getQualityQualifier() != null && annot.getQualityQualifier().equals(QualityQualifier.BRONZE)) &&
                    !annot.getDatasource().getCvName().equals("NextProt integration")) {

                Annotation loadedAnnot = annotationLoader.load(annot);
                loadedAnnotations.add(loadedAnnot);
            }
        }
        watch.stop("annotationLoader");

        watch.start();
        annotations = identifier.retrieveAnnotationByCategory(annotationCategory);
        watch.stop("retrieveAnnotationByCategory 3");
        watch.print();

        return loadedAnnotations;
    }

    // Integrates only the annotations coming from the given datasource
    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    public Set<Annotation> processIncrementalIntegration(AnnotationCategory annotationCategory, SequenceIdentifier identifier, String datasourceName) {

        Set<Annotation> annotations = identifier.retrieveAnnotationByCategory(annotationCategory);
        // Unlike processIntegration, a null set yields an empty set here.
        if (annotations == null) return new HashSet<Annotation>();

        // Runs before any loading, so an already integrated datasource aborts the call with
        // nothing loaded.
        checkIntegrationStatus(annotations, datasourceName);


        annotationLoader.injectRelatedEntity(identifier);

        Set<Annotation> loadedAnnotations = new HashSet<Annotation>();

        // The datasource is looked up once per call, not once per annotation.
        CvDatasource nextprotIntegrationDS = getNextProtIntegrationDatasource();

        for (Annotation annot : annotations) {
            // The name is compared case-insensitively, so "abc" matches a datasource named "ABC".
            if (annot.getDatasource().getCvName().equalsIgnoreCase(datasourceName)) {

                Annotation loadedAnnot = annotationLoader.load(annot);

                // Links each loaded annotation to its source with DERIVES_FROM, tagged with the
                // integration datasource. That datasource is the one checkIntegrationStatus looks
                // for on an annotation's object relationships.
                AnnotationRelationship assoc = new AnnotationRelationship(loadedAnnot, annot, CvTermRelationshipType.DERIVES_FROM);
                assoc.setDatasource(nextprotIntegrationDS);

                loadedAnnotations.add(loadedAnnot);
            }
        }

        return loadedAnnotations;

    }


    /**
     * Throws LoaderException at the first annotation from the named datasource that has any object
     * relationship whose datasource is "NextProt integration". Annotations from other datasources
     * are not inspected.
     */
    private void checkIntegrationStatus(Set<Annotation> annotations, String datasourceName) {

        for (Annotation annot : annotations) {
            if (annot.getDatasource().getCvName().equalsIgnoreCase(datasourceName)) {
                for (AnnotationRelationship assoc : annot.getObjectRelationships()) {
                    if (assoc.getDatasource().getCvName().equalsIgnoreCase("NextProt integration"))
                        throw new LoaderException("The datasouce " + datasourceName + " is already integrated in " + annot.getSequenceIdentifier().getUniqueName() + " for annotations " + annot.getAnnotationCategory());
                }
            }
        }
    }

    /**
     * Process the bean in order to integrate the newly loaded annotations
     *
     * @param bean The entry to process
     * @return the processed entry
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    public SequenceIdentifier processBean(SequenceIdentifier bean) {
        // Always passes the ANNOTATION category. processIntegration reads that as the full set,
        // while the deprecated route filters by it.
        SequenceIdentifierHelper helper = new SequenceIdentifierHelper(bean);
        if (helper.isGeneIdentifier())
            processIntegrationOld(AnnotationCategory.ANNOTATION, bean);
        else {
            processIntegration(AnnotationCategory.ANNOTATION, bean);
        }
        // The same instance is returned, changed in place.
        return bean;
    }

    private CvDatasource getNextProtIntegrationDatasource() {

        // Queries by example using a CvDatasource built from the name alone, so the match depends
        // on how BeanDAO.findByExample treats the other fields.
        return beanDAO.findByExample(CvDatasource.class, new CvDatasource("NextProt integration"));

    }

}
