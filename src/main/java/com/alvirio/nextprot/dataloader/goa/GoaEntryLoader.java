/*
 * Loads one Gene Ontology annotation entry. First the wrapper and its two sub-lists are stamped
 * with the "GO" datasource, and the resource factory's cache is cleared. Then the master is looked
 * up by the entry's accession, and the publication references and the annotations, tagged as
 * ontology annotations, go to their delegated loaders in that order. Either sub-list may be null
 * and is then skipped. The whole load runs in one transaction that joins any transaction already
 * open.
 */
package com.alvirio.nextprot.dataloader.goa;

import com.alvirio.nextprot.dao.identifier.MasterIdentifierDAO;
import com.alvirio.nextprot.dataloader.Loader;
import com.alvirio.nextprot.dataloader.swissprot.AnnotationListWrapper;
import com.alvirio.nextprot.dataloader.swissprot.BeanFactory;
import com.alvirio.nextprot.dataloader.swissprot.PublicationReferenceListWrapper;
import com.alvirio.nextprot.datamodel.BaseBean;
import com.alvirio.nextprot.datamodel.identifier.MasterIdentifier;
import com.alvirio.nextprot.datamodel.resource.DbXref;
import com.alvirio.nextprot.datamodel.type.annotation.AnnotationCategory;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Loader Gene Ontology Annotation entries.
 * This is an integrator. It performs the following:
 *  1- it loads the PublicationXref subentries
 *  2- it loads the annotations : ONTOLOGY_ANNOTATION
 */
@Service("goaEntryLoader")
public class GoaEntryLoader implements Loader<MasterIdentifier,GoaEntryWrapper> {

    /**
     * The datasource name written onto every wrapper by updateDatasource.
     */
    private static final String DATASOURCE = "GO";

    /** Publication Xrefs (for publication references)*/
    @Resource(name = "publicationXrefLoader")
    private Loader<MasterIdentifier, PublicationReferenceListWrapper> publicationXrefLoader;

    /** SWISS-PROT Annotations loader*/
    @Resource(name = "swissprotAnnotationLoader")
    private Loader<MasterIdentifier, AnnotationListWrapper> swissprotAnnotationLoader;

    @Resource(name = "resourceFactory")
    protected BeanFactory<com.alvirio.nextprot.datamodel.resource.Resource, DbXref> resourceFactory;

    @Autowired
    protected MasterIdentifierDAO masterDAO;

    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    public MasterIdentifier load(GoaEntryWrapper wrapper) {
        // This must run before the delegated loads so that both sub-loaders receive wrappers
        // already tagged "GO".
        this.updateDatasource(wrapper);
        // The cache is cleared for each entry, so resources cached while loading an earlier entry
        // are not reused for this one.
        resourceFactory.clearCache();
        // The master found here is only returned; it is not passed to either sub-loader.
        MasterIdentifier master = masterDAO.findByMainAccession(wrapper.getAccessionCode());
        if (wrapper.getPublicationXrefs() != null)
            publicationXrefLoader.load(wrapper.getPublicationXrefs());

        if (wrapper.getAnnotations() != null) {
            // The category is set on the wrapper before delegation, so the shared annotation
            // loader receives these annotations as ONTOLOGY_ANNOTATION.
            wrapper.getAnnotations().setAnnotationCategory(AnnotationCategory.ONTOLOGY_ANNOTATION);
            swissprotAnnotationLoader.load(wrapper.getAnnotations());
        }

        return master;
    }


    /**
     * Overwrites any datasource the wrapper already had, and writes to each sub-list only when it
     * is present.
     */
    private void updateDatasource(GoaEntryWrapper wrapper) {
        wrapper.setDatasource(DATASOURCE);
        if (wrapper.getPublicationXrefs() != null)
            wrapper.getPublicationXrefs().setDatasource(DATASOURCE);
        if (wrapper.getAnnotations() != null)
            wrapper.getAnnotations().setDatasource(DATASOURCE);
    }


    @Override
    public List<MasterIdentifier> load(List<GoaEntryWrapper> beans) {
        return null; // Not implemented
    }


    @Override
    public void injectRelatedEntity(BaseBean relatedEntity) {
        // Not implemented
    }

    @Override
    public void injectSecondaryRelatedEntity(BaseBean relatedEntity) {
        // Not implemented
    }


}
