/*
 * Loads one identifier's annotation list from a wrapper and reconciles it with what is already
 * stored. Each public load call goes through processLoad. processLoad fetches the identifier via
 * the subclass's getBeanFromDb and stamps the wrapper's datasource on every raw annotation. It
 * then runs the preProcessing hook and converts the raw annotations through the injected
 * annotation loader. Next it removes stored annotations of the wrapper's category and datasource
 * that were not reloaded, runs postProcessing and saves. An empty or missing list skips the hooks
 * and the conversion, but still clears stored annotations of that category and datasource before
 * saving.
 */
package com.alvirio.nextprot.dataloader.annotation;

import com.alvirio.nextprot.dao.identifier.SequenceIdentifierDAO;
import com.alvirio.nextprot.dataloader.AbstractBaseLoader;
import com.alvirio.nextprot.dataloader.CollectionComparator;
import com.alvirio.nextprot.dataloader.Loader;
import com.alvirio.nextprot.dataloader.Watcher;
import com.alvirio.nextprot.dataloader.dto.RawAnnotation;
import com.alvirio.nextprot.dataloader.swissprot.AnnotationListWrapper;
import com.alvirio.nextprot.datamodel.annotation.Annotation;
import com.alvirio.nextprot.datamodel.identifier.SequenceIdentifier;
import com.alvirio.nextprot.exception.AssociationException;
import com.alvirio.nextprot.exception.LoaderException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public abstract class AbstractAnnotationListLoader<T extends SequenceIdentifier> extends AbstractBaseLoader<T, AnnotationListWrapper> {

    @Resource(name="annotationLoader")
    private Loader<Annotation, RawAnnotation> annotationLoader;

    @Autowired
    protected SequenceIdentifierDAO identifierDAO;

    Watcher watch = new Watcher("AbstractAnnotationListLoader", false);


    /**
     * Must return the identifier for the wrapper's bean id. processLoad uses the result directly
     * in every later step, so it must exist.
     */
    protected abstract T getBeanFromDb(String beanId);

    @Override
    protected T processLoad(AnnotationListWrapper wrapper) {

        if(wrapper == null)
            throw new LoaderException("Null annotation wrapper");

        watch.start();
        T identifier = getBeanFromDb(wrapper.getBeanId());
        watch.stop("getBeanFromDb");

        if(wrapper.getWrappedBean() != null && wrapper.getWrappedBean().isEmpty() == false) {

            // Runs before conversion so that each raw annotation carries the wrapper's datasource
            // by the time it is loaded.
            datasourcePropagation(wrapper);

            watch.start();
            preProcessing(wrapper, identifier);
            watch.stop("preProcessing");

            watch.start();
            final Set<Annotation> loadedAnnotations = loadAnnotationList(wrapper.getWrappedBean(), identifier);
            watch.stop("load");

            watch.start();
            // Reconciliation is skipped when the datasource equals the integration literal. Stored
            // annotations of that datasource are therefore left in place by this loader.
            if (!wrapper.getDatasource().equals("NextProt integration")) {
                removeObsoleteAnnotations(identifier, loadedAnnotations, wrapper);
            }

            watch.stop("remove obsolete");

            watch.start();
            postProcessing(wrapper, identifier);
            watch.stop("postProcessing");
            watch.print();

            save(identifier);

            return identifier;

        } else {
            // clear all annotations of this category and datasource
            if (! wrapper.getDatasource().equals("NextProt integration")) {
                // Passing an empty set makes every stored annotation of this category and
                // datasource obsolete, so all of them are removed before saving. The method then
                // returns null, which load(List) adds to its result unchanged.
                removeObsoleteAnnotations(identifier, new HashSet<Annotation>(), wrapper);
            }
            save(identifier);

            logger.info("No annotation for [" + wrapper.getBeanId() + "]");
            return null;
        }
    }

    /**
     * Keeps only annotations whose datasource CV name equals the wrapper's datasource string. A
     * null input yields an empty set.
     */
    protected Set<Annotation> retrieveFilterAnnotations(AnnotationListWrapper wrapper, Set<Annotation> annotations) {
        Set<Annotation> filterAnnotations = new HashSet<Annotation>();
        if(annotations != null) {
            for (Annotation annot : annotations) {
                if(annot.getDatasource().getCvName().equals(wrapper.getDatasource()))
                    filterAnnotations.add(annot);
            }
        }
        return filterAnnotations;
    }

    protected boolean removeObsoleteAnnotations(SequenceIdentifier identifier, Set<Annotation> annotations,
                                                AnnotationListWrapper wrapper) {

        boolean modified = false;
        // Restricting to the wrapper's category and datasource means annotations of other
        // categories or sources on the same identifier are never touched.
        Set<Annotation> filterAnnotations = retrieveFilterAnnotations(wrapper, identifier.retrieveAnnotationByCategory(wrapper.getAnnotationCategory()));

        CollectionComparator<Annotation> comparator = new CollectionComparator<Annotation>(filterAnnotations, annotations);
        // Stored annotations reported as absent from the loaded set are removed. For example,
        // stored {a, b, c} and loaded {a, c} removes b and makes the method return true.
        for (Annotation annotation : comparator.getOnlyInFirstCollection()) {
            identifier.removeAnnotation(annotation);
            modified = true;
        }

        // Every loaded annotation must already appear among the identifier's annotations of this
        // category and datasource, which holds only if loading attached it to this identifier.
        // Otherwise the whole load fails with AssociationException.
        if(comparator.getOnlyInSecondCollection().isEmpty() == false) {
            throw new AssociationException("One loaded annotation was not linked to the identifier");
        }

        return modified;
    }


    protected Set<Annotation> loadAnnotationList(List<RawAnnotation> annotations, T identifier) {

        // The loader receives the identifier before any raw annotation is loaded. The association
        // check in removeObsoleteAnnotations relies on loaded annotations ending up on this
        // identifier.
        annotationLoader.injectRelatedEntity(identifier);
        Set<Annotation> loadedAnnotations = new HashSet<Annotation>();

        for(RawAnnotation rawAnnot : annotations) {
            Annotation loadedAnnotation = annotationLoader.load(rawAnnot);
            // A null from the loader means the raw annotation was skipped. It stays out of the set
            // and so plays no part in the obsolete check.
            if(loadedAnnotation != null) {loadedAnnotations.add(loadedAnnotation);}
        }
        return loadedAnnotations;
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    public T load(AnnotationListWrapper wrapper) {
        return processLoad(wrapper);
    }

    /**
     * All wrappers are processed in one transaction, joining the caller's transaction if there is
     * one. A wrapper with an empty list contributes a null entry to the result.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    public List<T> load(List<AnnotationListWrapper> wrappers) {

        List<T> identifiers = new ArrayList<T>();

        for(AnnotationListWrapper wrapper : wrappers) {
            identifiers.add(processLoad(wrapper));
        }

        return identifiers;
    }

    protected void datasourcePropagation(AnnotationListWrapper wrapper) {
        for(RawAnnotation rawAnnot : wrapper.getWrappedBean()) {
            rawAnnot.setDatasource(wrapper.getDatasource());
        }
    }

    protected void preProcessing(AnnotationListWrapper wrapper, T identifier) {
        // meant to be overriden
    }

    protected void postProcessing(AnnotationListWrapper wrapper, T identifier) {
        // meant to be overriden
    }

    protected SequenceIdentifier getIdentifierByMainAcc(String acc) {
        return identifierDAO.findByMainAccession(acc);
    }
}
