/*
 * Mutable holder for every part of one entry: header, isoform wrappers, cross-reference and
 * publication lists, three annotation lists, interactions, internal publications and components,
 * plus datasource and datatype strings. Any part may be null; the entry loader skips null parts
 * except the header. updateAnnotationType gives each annotation list its category before loading.
 * The bean id comes from the inherited accession, while the wrapped-bean accessors hold nothing.
 */
package com.alvirio.nextprot.dataloader.swissprot;

import com.alvirio.nextprot.dataloader.Wrapper;
import com.alvirio.nextprot.dataloader.dbxref.DbReferenceListWrapper;
import com.alvirio.nextprot.datamodel.identifier.MasterIdentifier;
import com.alvirio.nextprot.datamodel.type.annotation.AnnotationCategory;

import java.util.List;

public class SwissprotEntryWrapper extends AbstractSwissProtEntryWrapper implements Wrapper<MasterIdentifier> {

	private String datasource;
	/**
	 * The part loader compares this with "MAPPING", "PROPERTY", "SYNONYM" and "ANNOTATION" to
	 * choose which section to load.
	 */
	private String datatype;
	private HeaderWrapper header;
	private List<ProteinIdentifierWrapper> isoforms;
	private DbReferenceListWrapper dbXrefs;
	private PublicationReferenceListWrapper publicationXrefs;
	private AnnotationListWrapper annotations;
	private AnnotationListWrapper sequenceFeatures;
	private AnnotationListWrapper ontologyAnnotations;
	private InteractionListWrapper interactions;
	private InternalPublicationListWrapper internalPublications;
	private ComponentListWrapper components;

	public SwissprotEntryWrapper() {
	}

	/**
	 * Leaves the annotation, interaction, internal publication and component lists null, along
	 * with datasource and datatype.
	 */
	public SwissprotEntryWrapper(HeaderWrapper header, List<ProteinIdentifierWrapper> isoforms, DbReferenceListWrapper dbXrefs,
			PublicationReferenceListWrapper publicationXrefs) {
		super();
		this.dbXrefs = dbXrefs;
		this.publicationXrefs = publicationXrefs;
		this.isoforms = isoforms;
		this.header = header;
	}

	@Override
	public String getBeanId() {
		// getAc is inherited from AbstractSwissProtEntryWrapper.
		return this.getAc();
	}

	public HeaderWrapper getHeader() {
		return header;
	}

	public void setHeader(HeaderWrapper header) {
		this.header = header;
	}

	public List<ProteinIdentifierWrapper> getIsoforms() {
		return isoforms;
	}

	public void setIsoforms(List<ProteinIdentifierWrapper> isoforms) {
		this.isoforms = isoforms;
	}

	public DbReferenceListWrapper getDbXrefs() {
		return dbXrefs;
	}

	public void setDbXrefs(DbReferenceListWrapper dbXrefs) {
		this.dbXrefs = dbXrefs;
	}

	public AnnotationListWrapper getAnnotations() {
		return annotations;
	}

	public void setAnnotations(AnnotationListWrapper annotations) {
		this.annotations = annotations;
	}

	public AnnotationListWrapper getOntologyAnnotations() {
		return ontologyAnnotations;
	}

	public void setOntologyAnnotations(AnnotationListWrapper ontologyAnnotations) {
		this.ontologyAnnotations = ontologyAnnotations;
	}

	public AnnotationListWrapper getSequenceFeatures() {
		return sequenceFeatures;
	}

	public void setSequenceFeatures(AnnotationListWrapper sequenceFeatures) {
		this.sequenceFeatures = sequenceFeatures;
	}

	public InteractionListWrapper getInteractions() {
		return interactions;
	}

	public void setInteractions(InteractionListWrapper interactions) {
		this.interactions = interactions;
	}

	@Override
	public MasterIdentifier getWrappedBean() {
		// Always returns null; the loaders return the MasterIdentifier instead of storing it here.
		return null;
	}

	/**
	 * The given bean is ignored.
	 */
	@Override
	public void setWrappedBean(MasterIdentifier bean) {
	}

	public PublicationReferenceListWrapper getPublicationXrefs() {
		return publicationXrefs;
	}

	public void setPublicationXrefs(PublicationReferenceListWrapper publicationXrefs) {
		this.publicationXrefs = publicationXrefs;
	}

	/**
	 * Assigns GENERAL_ANNOTATION, ONTOLOGY_ANNOTATION and FEATURE to the annotations,
	 * ontologyAnnotations and sequenceFeatures lists, skipping any list that is null. It must run
	 * before these lists reach the annotation loader.
	 */
	public void updateAnnotationType() {

		if (annotations != null)
			annotations.setAnnotationCategory(AnnotationCategory.GENERAL_ANNOTATION);
		if (ontologyAnnotations != null)
			ontologyAnnotations.setAnnotationCategory(AnnotationCategory.ONTOLOGY_ANNOTATION);
		if (sequenceFeatures != null)
			sequenceFeatures.setAnnotationCategory(AnnotationCategory.FEATURE);

	}

	public String getDatasource() {
		return datasource;
	}

	/**
	 * Datasource of the entry as a whole; each part keeps its own copy, set by the loaders.
	 */
	public void setDatasource(String adatasource) {
		this.datasource = adatasource;
	}

	public InternalPublicationListWrapper getInternalPublications() {
		return internalPublications;
	}

	public void setInternalPublications(InternalPublicationListWrapper internalPublications) {
		this.internalPublications = internalPublications;
	}

	public ComponentListWrapper getComponents() {
		return components;
	}

	public void setComponents(ComponentListWrapper components) {
		this.components = components;
	}

	public String getDatatype() {
		return datatype;
	}

	public void setDatatype(String datatype) {
		this.datatype = datatype;
	}
}
