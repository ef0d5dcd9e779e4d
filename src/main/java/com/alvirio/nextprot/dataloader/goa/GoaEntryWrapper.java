/*
 * Carries one Gene Ontology annotation entry from input to GoaEntryLoader. It holds the accession
 * code that identifies the master, which also serves as the bean id. It also holds a datasource
 * label, which the loader overwrites with "GO", and optional lists of publication references and
 * annotations. The loader checks each list for null before using it.
 */
package com.alvirio.nextprot.dataloader.goa;

import com.alvirio.nextprot.dataloader.Wrapper;
import com.alvirio.nextprot.dataloader.swissprot.AnnotationListWrapper;
import com.alvirio.nextprot.dataloader.swissprot.PublicationReferenceListWrapper;
import com.alvirio.nextprot.datamodel.identifier.MasterIdentifier;

/**
 * A Wrapper for GO entry (Gene Ontology Annotation)
 * It contains the AC code and the annotations relations to this AC.
 */
public class GoaEntryWrapper implements Wrapper<MasterIdentifier> {

    /**
     * Set to "GO" by the loader before the sub-lists are loaded.
     */
    private String datasource;
    /**
     * Used by the loader to find the master by main accession.
     */
    String accessionCode;
    private PublicationReferenceListWrapper publicationXrefs;
    private AnnotationListWrapper annotations;

    @Override
    public String getBeanId() {
        // The accession code doubles as the identifier, so two entries with the same accession
        // share a bean id.
        return accessionCode;
    }

    @Override
    public MasterIdentifier getWrappedBean() {
        return null;
    }

    @Override
    public void setWrappedBean(MasterIdentifier bean) {

    }

    public AnnotationListWrapper getAnnotations() {
        return annotations;
    }

    public void setAnnotations(AnnotationListWrapper annotations) {
        this.annotations = annotations;
    }

    public PublicationReferenceListWrapper getPublicationXrefs() {
        return publicationXrefs;
    }

    public void setPublicationXrefs(PublicationReferenceListWrapper publicationXrefs) {
        this.publicationXrefs = publicationXrefs;
    }

    public String getDatasource() {
        return datasource;
    }

    public void setDatasource(String datasource) {
        this.datasource = datasource;
    }

    public String getAccessionCode() {
        return accessionCode;
    }

    public void setAccessionCode(String accessionCode) {
        this.accessionCode = accessionCode;
    }


}
