/*
 * Abstract base for a sequence identifier record, holding a unique name, a display name, a
 * description, a type and a status. It also holds sets of sequences, synonyms, properties,
 * resource associations, mapping annotations and annotations. Hibernate Search annotations make
 * the id the key of the index document and index uniqueName and description. They also pull
 * indexed fields from dbXref, synonyms, annotations and resource associations into this entity's
 * document, and topic annotations assign those values to quick-search topics. Apart from
 * accessors, only getAnnotations(IntegratedAnnotationType) does work: it filters the annotations
 * by integration type into a new set.
 */
package com.alvirio.nextprot.datamodel.identifier.gen;

import com.alvirio.nextprot.datamodel.BaseBean;
import com.alvirio.nextprot.datamodel.InternalDateInfo;
import com.alvirio.nextprot.datamodel.annotation.Annotation;
import com.alvirio.nextprot.datamodel.annotation.MappingAnnotation;
import com.alvirio.nextprot.datamodel.cv.CvDatasource;
import com.alvirio.nextprot.datamodel.identifier.BioSequence;
import com.alvirio.nextprot.datamodel.identifier.IdentifierProperty;
import com.alvirio.nextprot.datamodel.identifier.IdentifierResourceAssoc;
import com.alvirio.nextprot.datamodel.identifier.IdentifierSynonym;
import com.alvirio.nextprot.datamodel.identifier.MasterIdentifier;
import com.alvirio.nextprot.datamodel.resource.DbXref;
import com.alvirio.nextprot.datamodel.search.IndexFilter;
import com.alvirio.nextprot.datamodel.search.QuickSearchTopic;
import com.alvirio.nextprot.datamodel.search.Topic;
import com.alvirio.nextprot.datamodel.search.Topics;
import com.alvirio.nextprot.datamodel.tag.ObjectiveTag;
import com.alvirio.nextprot.datamodel.type.annotation.AnnotationCategory;
import com.alvirio.nextprot.datamodel.type.cv.IdentifierType;
import com.alvirio.nextprot.datamodel.type.cv.IntegratedAnnotationType;
import com.alvirio.nextprot.datamodel.type.cv.QualityQualifier;
import com.alvirio.nextprot.datamodel.type.cv.Status;

import java.util.HashSet;
import java.util.Set;

import org.hibernate.search.annotations.DocumentId;
import org.hibernate.search.annotations.Field;
import org.hibernate.search.annotations.Index;
import org.hibernate.search.annotations.IndexedEmbedded;
import org.hibernate.search.annotations.Store;

public abstract class SequenceIdentifierGen extends BaseBean {

	@DocumentId
	private Long id;
	private InternalDateInfo internalDateInfo;
	private Integer hbnVersion;
	private CvDatasource datasource;
	private QualityQualifier qualityQualifier;

	protected Set<ObjectiveTag> objectiveTags;

	
	/**
	 * Indexed UN_TOKENIZED, so the whole name is a single term and only an exact value matches.
	 * Store.YES keeps the value in the index.
	 */
	@Field(index=Index.UN_TOKENIZED, store=Store.YES)
	@Topic(topicName=QuickSearchTopic.NAME_IDENTIFIER)
	private String uniqueName;
	
	private String displayName;
	/**
	 * Tokenized, so single words inside the description can match. No store is given, so the
	 * library default applies.
	 */
	@Field(index=Index.TOKENIZED)
	protected String description;
	protected IdentifierType identifierType;
	protected Status status;
	
	@IndexedEmbedded
	protected DbXref dbXref;
	 
	
	protected Set<BioSequence> bioSequences;
	
	/**
	 * Embeds each synonym's indexed fields, including the tokenized synonymName, into this
	 * document. These three topics are the same as those declared on
	 * IdentifierSynonymGen.synonymName.
	 */
	@IndexedEmbedded
	@Topics({
		@Topic(topicName=QuickSearchTopic.NAME_IDENTIFIER),
		@Topic(topicName=QuickSearchTopic.MAIN_NAME),
		@Topic(topicName=QuickSearchTopic.GENE_NAME)
	})
	protected Set<IdentifierSynonym> identifierSynonyms;
	protected Set<IdentifierProperty> identifierProperties;
	protected Set<MappingAnnotation> referenceOfMappingAnnotations;
    protected Set<MappingAnnotation> mappedOnMappingAnnotations;
    
    /**
     * Embeds the indexed fields of each annotation. Each topic below gives an index filter that
     * names a method on the annotation, AnnotationCategory as the type and a list of expected
     * values, with MasterIdentifier as the indexClass.
     */
    @IndexedEmbedded
    @Topics({
    	// No category value appears in more than one topic's list; for example, DISEASE is listed
    	// only under the DISEASE topic. SEQUENCES_ANNOTATIONS is the only topic with two filters:
    	// one calls getAnnotationClass and expects FEATURE, and the other calls
    	// getAnnotationCategory and expects PTM.
    	@Topic(topicName=QuickSearchTopic.FUNCTION, indexFilter=@IndexFilter(methodName="getAnnotationCategory", typeClass=AnnotationCategory.class, expectedValue={"ALLERGEN","FUNCTION","CATALIYTIC_ACTIVITY","PATHWAY","COFACTOR","ENZYME_REGULATION","BIOTECHNOLOGY","GO_FUNCTION","GO_PROCESS"}), indexClass=MasterIdentifier.class),
		@Topic(topicName=QuickSearchTopic.DISEASE, indexFilter=@IndexFilter(methodName="getAnnotationCategory", typeClass=AnnotationCategory.class, expectedValue={"DISEASE","POLYMORPHISM","PHARMACEUTICAL","SEQ_VARIANT","TOXIC_DOSE"}), indexClass=MasterIdentifier.class),
		@Topic(topicName=QuickSearchTopic.LOCALISATION, indexFilter=@IndexFilter(methodName="getAnnotationCategory", typeClass=AnnotationCategory.class, expectedValue={"SUBCELLULAR_LOCATION","TOPO_DOMAIN","TRANSMEMBRANE","GO_LOCATION","SUBCELLULAR_LOCATION_INFO"}), indexClass=MasterIdentifier.class),
		@Topic(topicName=QuickSearchTopic.SEQUENCES_ANNOTATIONS, indexFilter={@IndexFilter(methodName="getAnnotationClass", typeClass=AnnotationCategory.class, expectedValue={"FEATURE"}), @IndexFilter(methodName="getAnnotationCategory", typeClass=AnnotationCategory.class, expectedValue={"PTM"})}, indexClass=MasterIdentifier.class),
		@Topic(topicName=QuickSearchTopic.FAMILY, indexFilter=@IndexFilter(methodName="getAnnotationCategory", typeClass=AnnotationCategory.class, expectedValue={"DOMAIN","DOMAIN_INFO","FAMILY_NAME"}), indexClass=MasterIdentifier.class),
		@Topic(topicName=QuickSearchTopic.EXPRESSION, indexFilter=@IndexFilter(methodName="getAnnotationCategory", typeClass=AnnotationCategory.class, expectedValue={"EXPRESSION_INFO","INDUCTION","DEVELOPMENTAL_STAGE"}), indexClass=MasterIdentifier.class),
		@Topic(topicName=QuickSearchTopic.INTERACTION, indexFilter=@IndexFilter(methodName="getAnnotationCategory", typeClass=AnnotationCategory.class, expectedValue={"SUBUNIT","SELF_ASSOCIATION","BINARY","COMPLEX"}), indexClass=MasterIdentifier.class),
		@Topic(topicName=QuickSearchTopic.KEYWORD, indexFilter=@IndexFilter(methodName="getAnnotationCategory", typeClass=AnnotationCategory.class, expectedValue={"UNIPROT_KW"}), indexClass=MasterIdentifier.class)
		
	}) 
    protected Set<Annotation> annotations;
	
    /**
     * Embedded with no topic annotation, so resource-association fields go into this document
     * without a quick-search topic.
     */
    @IndexedEmbedded
    protected Set<IdentifierResourceAssoc> identifierResourceAssocs;


	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getUniqueName() {
		return uniqueName;
	}

	public void setUniqueName(String uniqueName) {
		this.uniqueName = uniqueName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public IdentifierType getIdentifierType() {
		return identifierType;
	}

	public void setIdentifierType(IdentifierType identifierType) {
		this.identifierType = identifierType;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public DbXref getDbXref() {
		return dbXref;
	}

	public void setDbXref(DbXref dbXref) {
		this.dbXref = dbXref;
	}

	/**
	 * Returns the same hbnVersion as getHbnVersion. There is no setVersion, so this value changes
	 * only through setHbnVersion.
	 */
	public Integer getVersion() {
		return hbnVersion;
	}

	public Integer getHbnVersion() {
		return hbnVersion;
	}

	public void setHbnVersion(Integer hbnVersion) {
		this.hbnVersion = hbnVersion;
	}

	public Set<BioSequence> getBioSequences() {
		return bioSequences;
	}

	/**
	 * Like every setter here, this stores the caller's set itself and not a copy, so later changes
	 * to that set show through the getter.
	 */
	public void setBioSequences(Set<BioSequence> bioSequences) {
		this.bioSequences = bioSequences;
	}

	public Set<IdentifierSynonym> getIdentifierSynonyms() {
		return identifierSynonyms;
	}

	public void setIdentifierSynonyms(Set<IdentifierSynonym> identifierSynonyms) {
		this.identifierSynonyms = identifierSynonyms;
	}

	public Set<IdentifierProperty> getIdentifierProperties() {
		return identifierProperties;
	}

	public void setIdentifierProperties(
			Set<IdentifierProperty> identifierProperties) {
		this.identifierProperties = identifierProperties;
	}
	public Set<IdentifierResourceAssoc> getIdentifierResourceAssocs() {
		return identifierResourceAssocs;
	}

	public void setIdentifierResourceAssocs(
			Set<IdentifierResourceAssoc> identifierResourceAssocs) {
		this.identifierResourceAssocs = identifierResourceAssocs;
	}


	public Set<MappingAnnotation> getReferenceOfMappingAnnotations() {
		return referenceOfMappingAnnotations;
	}


	public void setReferenceOfMappingAnnotations(
			Set<MappingAnnotation> referenceOfMappingAnnotations) {
		this.referenceOfMappingAnnotations = referenceOfMappingAnnotations;
	}


	public Set<MappingAnnotation> getMappedOnMappingAnnotations() {
		return mappedOnMappingAnnotations;
	}


	public void setMappedOnMappingAnnotations(
			Set<MappingAnnotation> mappedOnMappingAnnotations) {
		this.mappedOnMappingAnnotations = mappedOnMappingAnnotations;
	}


	public Set<Annotation> getAnnotations() {
		return annotations;
	}

	/**
	 * Builds a fresh HashSet of the annotations whose integration type equals the argument. The
	 * stored set is not changed, but the returned set holds the same Annotation objects. For
	 * example, annotations typed A, null and B, queried with A, give a set of one.
	 */
	public Set<Annotation> getAnnotations(IntegratedAnnotationType annotationType) {
		
		Set<Annotation> subAnnotations = new HashSet<Annotation>();
		// annotations must be set first, because if the field is still null this loop throws
		// NullPointerException.
		for (Annotation anot : this.annotations) {
			// The null test skips annotations that have no integration type, so equals is never
			// called on null.
			if (anot.getIntegrationType()!=null && anot.getIntegrationType().equals(annotationType)) {
				subAnnotations.add(anot);
			}	
		}
		// Returns an empty set, never null, when nothing matches or annotations is empty.
		return subAnnotations;

	}


	public void setAnnotations(Set<Annotation> annotations) {
		this.annotations = annotations;
	}


	public CvDatasource getDatasource() {
		return datasource;
	}


	public void setDatasource(CvDatasource datasource) {
		this.datasource = datasource;
	}

	public QualityQualifier getQualityQualifier() {
		return qualityQualifier;
	}


	public void setQualityQualifier(QualityQualifier qualityQualifier) {
		this.qualityQualifier = qualityQualifier;
	}


	public InternalDateInfo getInternalDateInfo() {
		return internalDateInfo;
	}

	public void setInternalDateInfo(InternalDateInfo internalDateInfo) {
		this.internalDateInfo = internalDateInfo;
	}


	
	
}
