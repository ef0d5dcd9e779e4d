/*
 * Models a master protein sequence entry as a Hibernate Search indexed entity. One class bridge
 * per quick-search topic builds a Lucene field, a further bridge adds the entity boost, and the
 * lists named in the injected-property config are filled from named queries. Links to genes,
 * isoforms, antibodies and peptides are worked out on each call from the inherited mapping
 * annotations. These are filtered by MappingAnnotationType and MappingRole, then converted by
 * SequenceIdentifierHelper into the concrete identifier type. getGene, getGenes and getIsoforms
 * overwrite their backing field with each result, while isMappedOnGene computes once and caches.
 */
package com.alvirio.nextprot.datamodel.identifier;

import com.alvirio.nextprot.dao.search.BooleanFilterFactory;
import com.alvirio.nextprot.dao.tag.TagMatchDTO;
import com.alvirio.nextprot.datamodel.Commentable;
import com.alvirio.nextprot.datamodel.Taggable;
import com.alvirio.nextprot.datamodel.annotation.Annotation;
import com.alvirio.nextprot.datamodel.annotation.MappingAnnotation;
import com.alvirio.nextprot.datamodel.annotation.Variant;
import com.alvirio.nextprot.datamodel.interaction.Interaction;
import com.alvirio.nextprot.datamodel.resource.Program;
import com.alvirio.nextprot.datamodel.resource.Resource;
import com.alvirio.nextprot.datamodel.search.BoostCalculator;
import com.alvirio.nextprot.datamodel.search.BoostConfig;
import com.alvirio.nextprot.datamodel.search.BoostParameter;
import com.alvirio.nextprot.datamodel.search.Boostable;
import com.alvirio.nextprot.datamodel.search.CustomAnalyzer;
import com.alvirio.nextprot.datamodel.search.EntityBoostClassBridge;
import com.alvirio.nextprot.datamodel.search.FilterDTO;
import com.alvirio.nextprot.datamodel.search.GeneNameAnalyzer;
import com.alvirio.nextprot.datamodel.search.IndexedString;
import com.alvirio.nextprot.datamodel.search.InjectedIndexPropertiesConfig;
import com.alvirio.nextprot.datamodel.search.InjectedProperty;
import com.alvirio.nextprot.datamodel.search.InjectedPropertyType;
import com.alvirio.nextprot.datamodel.search.LogBoostCalculator;
import com.alvirio.nextprot.datamodel.search.QuickSearchTopic;
import com.alvirio.nextprot.datamodel.search.RelatedObjectiveTagClassBridge;
import com.alvirio.nextprot.datamodel.search.SearchFilter;
import com.alvirio.nextprot.datamodel.search.SearchFiltersClassBridge;
import com.alvirio.nextprot.datamodel.search.Searchable;
import com.alvirio.nextprot.datamodel.search.Topic;
import com.alvirio.nextprot.datamodel.search.Topics;
import com.alvirio.nextprot.datamodel.search.topic.Content;
import com.alvirio.nextprot.datamodel.search.topic.ExpressionTopicBridge;
import com.alvirio.nextprot.datamodel.search.topic.TopicContentClassBridge;
import com.alvirio.nextprot.datamodel.type.annotation.AnnotationCategory;
import com.alvirio.nextprot.datamodel.type.cv.IdentifierType;
import com.alvirio.nextprot.datamodel.type.cv.MappingAnnotationType;
import com.alvirio.nextprot.datamodel.type.cv.ProgramType;
import com.alvirio.nextprot.datamodel.type.cv.QualityQualifier;
import com.alvirio.nextprot.datamodel.type.cv.SynonymQualifier;
import com.alvirio.nextprot.datamodel.type.cv.SynonymType;
import com.alvirio.nextprot.datamodel.type.property.PropertyName;
import com.alvirio.nextprot.datamodel.visitor.SequenceIdentifierVisitor;
import com.alvirio.nextprot.datamodel.visitor.helper.AnnotationVisitorHelper;
import com.alvirio.nextprot.datamodel.visitor.helper.ResourceVisitorHelper;
import com.alvirio.nextprot.datamodel.visitor.helper.SequenceIdentifierHelper;
import com.alvirio.nextprot.exception.AssociationException;
import com.alvirio.nextprot.exception.BeanPropertyException;
import com.alvirio.nextprot.exception.IndexException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.hibernate.search.annotations.ClassBridge;
import org.hibernate.search.annotations.ClassBridges;
import org.hibernate.search.annotations.Field;
import org.hibernate.search.annotations.FieldBridge;
import org.hibernate.search.annotations.FullTextFilterDef;
import org.hibernate.search.annotations.Index;
import org.hibernate.search.annotations.Indexed;
import org.hibernate.search.annotations.Store;
import org.hibernate.search.bridge.builtin.BooleanBridge;

/**
 * 
 * A master identifier describes a protein which is coded by a gene, usually the primary protein when the gene
 * produces one or more protein isoforms. A master identifier is mapped on a master gene (a gene which can be seen as the
 * master of other secondary genes) through a MappingAnnotation. A master has a set of isoforms which are proteins
 * derived from this master protein (the same gene which codes the master codes also the isoforms). In turn, isoforms are
 * linked to the master through a MappingAnnotation between the isoform and the master.
 * 
 */
@Indexed
@ClassBridges({
	    // Every named bridge uses TopicContentClassBridge and differs only in field name and
	    // analyzer. gene_name is analysed with GeneNameAnalyzer, and genomic_location is indexed
	    // untokenized, so it matches only whole terms. Each _SILVER field is a separate field with
	    // the same setup as its plain counterpart. The final unnamed bridge is the only one with
	    // Store.YES and goes through EntityBoostClassBridge.
	    @ClassBridge(name="ac", index=Index.TOKENIZED, store=Store.NO, impl=TopicContentClassBridge.class, analyzer=@org.hibernate.search.annotations.Analyzer(impl=CustomAnalyzer.class)),
		@ClassBridge(name="main_name", index=Index.TOKENIZED, store=Store.NO, impl=TopicContentClassBridge.class, analyzer=@org.hibernate.search.annotations.Analyzer(impl=CustomAnalyzer.class)),
		@ClassBridge(name="gene_name", index=Index.TOKENIZED, store=Store.NO, impl=TopicContentClassBridge.class, analyzer=@org.hibernate.search.annotations.Analyzer(impl=GeneNameAnalyzer.class)),
		@ClassBridge(name="name_identifier", index=Index.TOKENIZED, store=Store.NO, impl=TopicContentClassBridge.class, analyzer=@org.hibernate.search.annotations.Analyzer(impl=CustomAnalyzer.class)),
		@ClassBridge(name="function", index=Index.TOKENIZED, store=Store.NO, impl=TopicContentClassBridge.class, analyzer=@org.hibernate.search.annotations.Analyzer(impl=CustomAnalyzer.class)),
		@ClassBridge(name="function_SILVER", index=Index.TOKENIZED, store=Store.NO, impl=TopicContentClassBridge.class, analyzer=@org.hibernate.search.annotations.Analyzer(impl=CustomAnalyzer.class)),
		@ClassBridge(name="disease", index=Index.TOKENIZED, store=Store.NO, impl=TopicContentClassBridge.class, analyzer=@org.hibernate.search.annotations.Analyzer(impl=CustomAnalyzer.class)),
		@ClassBridge(name="disease_SILVER", index=Index.TOKENIZED, store=Store.NO, impl=TopicContentClassBridge.class, analyzer=@org.hibernate.search.annotations.Analyzer(impl=CustomAnalyzer.class)),
		@ClassBridge(name="localisation", index=Index.TOKENIZED, store=Store.NO, impl=TopicContentClassBridge.class, analyzer=@org.hibernate.search.annotations.Analyzer(impl=CustomAnalyzer.class)),
		@ClassBridge(name="localisation_SILVER", index=Index.TOKENIZED, store=Store.NO, impl=TopicContentClassBridge.class, analyzer=@org.hibernate.search.annotations.Analyzer(impl=CustomAnalyzer.class)),
		@ClassBridge(name="sequence_annotations", index=Index.TOKENIZED, store=Store.NO, impl=TopicContentClassBridge.class, analyzer=@org.hibernate.search.annotations.Analyzer(impl=CustomAnalyzer.class)),
		@ClassBridge(name="sequence_annotations_SILVER", index=Index.TOKENIZED, store=Store.NO, impl=TopicContentClassBridge.class, analyzer=@org.hibernate.search.annotations.Analyzer(impl=CustomAnalyzer.class)),
		@ClassBridge(name="family", index=Index.TOKENIZED, store=Store.NO, impl=TopicContentClassBridge.class, analyzer=@org.hibernate.search.annotations.Analyzer(impl=CustomAnalyzer.class)),
		@ClassBridge(name="expression", index=Index.TOKENIZED, store=Store.NO, impl=TopicContentClassBridge.class, analyzer=@org.hibernate.search.annotations.Analyzer(impl=CustomAnalyzer.class)),
		@ClassBridge(name="expression_SILVER", index=Index.TOKENIZED, store=Store.NO, impl=TopicContentClassBridge.class, analyzer=@org.hibernate.search.annotations.Analyzer(impl=CustomAnalyzer.class)),
		@ClassBridge(name="interaction", index=Index.TOKENIZED, store=Store.NO, impl=TopicContentClassBridge.class, analyzer=@org.hibernate.search.annotations.Analyzer(impl=CustomAnalyzer.class)),
		@ClassBridge(name="interaction_SILVER", index=Index.TOKENIZED, store=Store.NO, impl=TopicContentClassBridge.class, analyzer=@org.hibernate.search.annotations.Analyzer(impl=CustomAnalyzer.class)),
		@ClassBridge(name="publication", index=Index.TOKENIZED, store=Store.NO, impl=TopicContentClassBridge.class, analyzer=@org.hibernate.search.annotations.Analyzer(impl=CustomAnalyzer.class)),
		@ClassBridge(name="xref", index=Index.TOKENIZED, store=Store.NO, impl=TopicContentClassBridge.class, analyzer=@org.hibernate.search.annotations.Analyzer(impl=CustomAnalyzer.class)),
		@ClassBridge(name="kw", index=Index.TOKENIZED, store=Store.NO, impl=TopicContentClassBridge.class, analyzer=@org.hibernate.search.annotations.Analyzer(impl=CustomAnalyzer.class)),
		@ClassBridge(name="genomic_location", index=Index.UN_TOKENIZED, store=Store.NO, impl=TopicContentClassBridge.class, analyzer=@org.hibernate.search.annotations.Analyzer(impl=CustomAnalyzer.class)),
		@ClassBridge(name="all", index=Index.TOKENIZED, store=Store.NO, impl=TopicContentClassBridge.class, analyzer=@org.hibernate.search.annotations.Analyzer(impl=CustomAnalyzer.class)),
		@ClassBridge(name="all_SILVER", index=Index.TOKENIZED, store=Store.NO, impl=TopicContentClassBridge.class, analyzer=@org.hibernate.search.annotations.Analyzer(impl=CustomAnalyzer.class)),
		@ClassBridge(index = Index.TOKENIZED, store = Store.YES, impl = EntityBoostClassBridge.class)
		})
@BoostConfig(impl=LogBoostCalculator.class, countNames={"annot", "pub"}, params={
		@BoostParameter(type=BoostCalculator.ParameterType.WEIGHT, name="annot", value=2),
		@BoostParameter(type=BoostCalculator.ParameterType.MEDIAN, name="annot", value=6),
		@BoostParameter(type=BoostCalculator.ParameterType.WEIGHT, name="pub", value=6),
		@BoostParameter(type=BoostCalculator.ParameterType.MEDIAN, name="pub", value=4)
})
@InjectedIndexPropertiesConfig(injectedProperties={
		@InjectedProperty(propertyName="indexedIdentifiers", queryName="selectIndexedIdentifiersForMaster"),
		@InjectedProperty(propertyName="indexedXrefs", queryName="selectXrefAccessionsForMaster"),
		@InjectedProperty(propertyName="indexedAnnotationSynonyms", queryName="selectAnnotationSynonymsForMaster"),
		@InjectedProperty(propertyName="indexedPublications", queryName="selectPublicationsIndexedValuesForMaster"),
		@InjectedProperty(propertyName="chromosomeLocation", queryName="selectChromosomeLocation"),
		@InjectedProperty(propertyName="searchFilters", queryName="selectFiltersForMasterIdentifier", indexedType=InjectedPropertyType.FILTER, numberOfValues=5),
		@InjectedProperty(propertyName="indexedInteractions", queryName="selectIndexedInteractionForMaster"),
		@InjectedProperty(propertyName="indexedExpressions", queryName="selectIndexedExpressionDataForMaster")		
		})
@FullTextFilterDef(name="booleanFilter", impl=BooleanFilterFactory.class)
public class MasterIdentifier extends SequenceIdentifier implements Taggable, Commentable, Boostable, Searchable {

	private static final long serialVersionUID = -4855557617987788215L;

	// Constant returned by getType for every instance.
	public final static String TYPE = "MasterIdentifier";
	
	// Raw boost as set. Readers go through getBoost, which never reports less than 1.
	private float boost;
	
	// Overwritten by each getGene call with the gene it picked; not read anywhere else in this
	// class.
	private GeneIdentifier gene;
	
	// Overwritten by getGenes() with the unfiltered gene set from the latest call.
	private Set<GeneIdentifier> genes;
	
	// Rebuilt and reassigned on every getIsoforms call, so it only reflects the most recent
	// computation.
	@Topic(topicName=QuickSearchTopic.NAME_IDENTIFIER)
	private SortedSet<ProteinIdentifier> isoforms;
	
	// Filled through the injected property backed by the selectIndexedIdentifiersForMaster query.
	@Topic(topicName=QuickSearchTopic.NAME_IDENTIFIER)
	private List<IndexedString> indexedIdentifiers;
	
	@Topic(topicName=QuickSearchTopic.NAME_IDENTIFIER)
	private List<IndexedString> indexedAnnotationSynonyms;
	
	// The same xref values feed two topics, ACCESSION and XREF.
	@Topics({
		@Topic(topicName=QuickSearchTopic.ACCESSION), 
		@Topic(topicName=QuickSearchTopic.XREF)
	})
	private List<IndexedString> indexedXrefs;
	
	@Topic(topicName=QuickSearchTopic.PUBLICATION)
	private List<IndexedString> indexedPublications;
	
	@Topic(topicName=QuickSearchTopic.GENOMIC_LOC)
	private List<IndexedString> chromosomeLocation;
	
	// Unlike its neighbours, this list has no entry in the injected-property config; it is set
	// only through its setter.
	@Topic(topicName=QuickSearchTopic.ONTOLOGY)
	private List<IndexedString> indexedOntologies;
	
	// Interactions use ExpressionTopicBridge rather than the default topic bridge, the same as
	// expressions below.
	@Topic(topicName=QuickSearchTopic.INTERACTION, topicBridgeImpl=ExpressionTopicBridge.class)
	private List<IndexedString> indexedInteractions;
	
	@Topic(topicName=QuickSearchTopic.EXPRESSION, topicBridgeImpl=ExpressionTopicBridge.class)
	private List<IndexedString> indexedExpressions;
	
	// Comes from the FILTER-typed injected property (numberOfValues=5) and is also appended to by
	// addFilter. Indexed untokenized under "filters" via SearchFiltersClassBridge.
	@Field(name="filters", index=Index.UN_TOKENIZED, store=Store.NO)
	@FieldBridge(impl=SearchFiltersClassBridge.class)
	private List<FilterDTO> searchFilters;
	
	// Null until the first non-empty addContent. After that it holds one list per topic returned
	// by QuickSearchTopic.getFiltersForClass, in that order.
	private Map<QuickSearchTopic, List<Content>> topicContents;
	
	// Indexed untokenized under objectiveTag.related.id through RelatedObjectiveTagClassBridge.
	@Field(name="objectiveTag.related.id", index = Index.UN_TOKENIZED, store=Store.NO)
	@FieldBridge(impl=RelatedObjectiveTagClassBridge.class)
	private List<TagMatchDTO> relatedTags;
	
	// Cache for isMappedOnGene: null means not yet computed.
	private Boolean mappedOnGene;
	

	/**
	 * Gets the protein existence
	 */
	public String getProteinExistence() {	    
	    // Requires the protein existence property to be present. The result joins its CV value and
	    // its free value with a slash, so CV "a" and value "b" give "a/b".
	    IdentifierProperty ip = this.retrievePropertyByName(PropertyName.PROTEIN_EXISTENCE);
	    String s1 = ip.getCvPropertyValue().getCvValue();
	    String s2 = ip.getPropertyValue();
	    System.out.println("s1:" + s1 + " ,s2=" + s2);
		return s1 + "/" + s2;
	}

	
	// The other constructors chain through this(), so every instance gets the MASTER_SEQUENCE
	// identifier type.
	public MasterIdentifier() {
		super();
		this.setIdentifierType(IdentifierType.MASTER_SEQUENCE);
	}

	
	public MasterIdentifier(Long id) {
		this();
		this.setId(id);
	}


	public MasterIdentifier(String uniqueName) {
		this();
		this.setUniqueName(uniqueName);
	}

	
	@Override
	public void accept(SequenceIdentifierVisitor visitor) {
		visitor.visit(this);
	}

	
	public List<TagMatchDTO> getRelatedTags() {
		return relatedTags;
	}


	public float getBoost() {
		// Clamps low values: 0 (the default of an unset float), 0.4 and 1 all read as 1, while 2.5
		// stays 2.5.
		return this.boost <= 1 ? 1 : this.boost;
	}


	public void setBoost(float boost) {
		this.boost = boost;
	}
	
	
	public List<FilterDTO> getFilters() {
		return this.searchFilters;
	}
	
	
	// Resolves the label to a SearchFilter and accepts it only if the filter applies to
	// MasterIdentifier. An unknown label or a filter for another class throws IndexException.
	// Because the backing store is a list, repeating a name adds a second entry.
	public boolean addFilter(String filterName, Boolean value) {
		SearchFilter filterType 	= SearchFilter.getTypeByLabel(filterName);
		if (filterType != null && filterType.getAppliedToClass().contains(MasterIdentifier.class)) {
			// Created lazily, so getFilters returns null until a filter is added or injected.
			if (this.searchFilters == null) {
				this.searchFilters = new ArrayList<FilterDTO>();
			}
			FilterDTO dto = new FilterDTO(filterType, value);
			return this.searchFilters.add(dto);			
		}
		throw new IndexException("Invalid filter name [" + filterName + "]");
	}
	
	
	public Map<QuickSearchTopic, List<Content>> getTopicContents() {
		return topicContents;
	}
	
	
	// Null or empty values return false and leave existing content untouched. Otherwise the
	// topic's list is cleared and refilled, so repeated calls for one topic keep only the last
	// values. The topic must be one of those from getFiltersForClass, since only those keys exist
	// in the map.
	public boolean addContent(QuickSearchTopic topic, List<Content> values) {
		if (values == null || values.isEmpty()) {
			return false;
		}
		
		if (this.topicContents == null) {
			initTopicContents();
		}
		topicContents.get(topic).clear();
		return this.topicContents.get(topic).addAll(values);
	}
	
	
	// LinkedHashMap keeps topics in the order getFiltersForClass returns them. Every topic starts
	// with an empty list, so getTopicContents lists all topics even when some have no content.
	private void initTopicContents() {
		topicContents = new LinkedHashMap<QuickSearchTopic, List<Content>>();
		for (QuickSearchTopic topic : QuickSearchTopic.getFiltersForClass(MasterIdentifier.class)) {
			this.topicContents.put(topic, new ArrayList<Content>());
		}

	}
	
	
	// Returns the first child synonym of the main name whose qualifier is SHORT, in the child
	// set's iteration order. Falls back to the main name itself when there are no children or none
	// is SHORT.
	public IdentifierSynonym getShortName() {
		IdentifierSynonym main = this.getMainName();
		if (main.getChildSynonyms() != null) {
			for (IdentifierSynonym syn : main.getChildSynonyms()) {
				if (syn.getSynonymQualifier().equals(SynonymQualifier.SHORT)) {
					return syn;
				}
			}
		}
		return main;
	}	
	
	public void setRelatedTags(List<TagMatchDTO> relatedTags) {
		this.relatedTags = relatedTags;
	}

	
	/**
	 * @return the gene name
	 */
	public IdentifierSynonym getGeneName() {
		return retrieveMainSynonym(SynonymType.GENE_NAME);
	}
	
	
	/**
	 * Gets the master gene associated with this master
	 * @return the gene, null if does not exist
	 */
	public GeneIdentifier getGene() {
	    // Uses only mappings flagged as master. If there are several, the gene returned depends on
	    // HashSet iteration order, whereas getMappingOnGene throws in that case. Returns null both
	    // when there is no gene mapping and when none is flagged master.
	    Set<GeneIdentifier> genes = this.getGenes(true);
		this.gene = (genes != null && !genes.isEmpty()) ? genes.iterator().next() : null;
		return gene;
	}

	
	/**
	 * Gets the secondary genes associated with this master
	 * @return the secondary genes, null if the master is mapped on no gene
	 */
	public Set<GeneIdentifier> getSecondaryGenes() {
		// Returns null when the master has no gene mapping at all, but an empty set when every
		// mapping is flagged master.
		return getGenes(false);
	}
	
	
	public Set<GeneIdentifier> getGenes() {
		// A null flag means no filtering, so master and secondary genes are both included.
		this.genes = getGenes(null);
		return this.genes;
	}
	
		
	// Each mapping's reference side is converted into a GeneIdentifier. The HashSet collapses
	// mappings that lead to equal genes, so the result can be smaller than the number of mappings.
	private Set<GeneIdentifier> getGenes(Boolean isMaster) {
	    Set<MappingAnnotation> mappings = this.getMappingsOnGene(isMaster);
	    if (mappings == null) {return null;}
	    Set<GeneIdentifier> genes = new HashSet<GeneIdentifier>(); 
	    for (MappingAnnotation mapping : mappings) {
	    	SequenceIdentifierHelper helper = new SequenceIdentifierHelper(mapping.getReferenceSequenceIdentifier());
	    	genes.add(helper.getGeneIdentifier());
	    }
	    return genes;
	}

	
	/**
	 * Returns false if there is no isoform mapping or if the isoform mapping comes from a sequence mapping program.
	 * The result is computed once and cached.
	 */
	@Field(name="mapped", index=Index.UN_TOKENIZED, store=Store.NO)
	@FieldBridge(impl=BooleanBridge.class)
	public Boolean isMappedOnGene() {
		// Computed on first call and cached, so later changes to the isoform mappings are not
		// reflected. The value is also indexed as the "mapped" field through BooleanBridge.
		if (this.mappedOnGene == null) {
			this.mappedOnGene = determineMappingOnGene();
		}
		return this.mappedOnGene;
	}
	
	
	// Alias of isMappedOnGene, sharing its cached value.
	public Boolean areIsoformsMappedOnGene() {
		return isMappedOnGene();
	}
	
	
	private Boolean determineMappingOnGene() {
		// Only the first mapping from the returned set is inspected. Outcomes: no isoform mapping
		// gives false; a mapping with no resource gives true; a resource whose program is
		// SEQ_MAPPING gives false; any other program type gives true.
		Set<MappingAnnotation> mappings = this.retrieveMappingAnnotationByType(MappingAnnotationType.PROTEIN_ISOFORM_MASTER_SEQUENCE, MappingRole.REFERENCE);
		if (mappings != null && !mappings.isEmpty()) {
			MappingAnnotation mapping = mappings.iterator().next();
			Resource mappingSource = mapping.getResource();
			if (mappingSource == null) {
				return true;
			}
			Program program = new ResourceVisitorHelper(mappingSource).getProgram();
			// every mapping resource associated with program of type seq_mapping are not on gene mapping
			return !program.getProgramType().equals(ProgramType.SEQ_MAPPING);
		}
		return false;
	}
	
	
	/**
	 * Gets the mapping of the master on its master gene
	 * @return the mapping, null if none
	 * @throws AssociationException if the master is mapped to more than one master gene
	 */
	public MappingAnnotation getMappingOnGene() {
		// Precondition for a single result: at most one mapping flagged master. For example, two
		// master mappings throw AssociationException naming this master's unique name, and zero
		// mappings return null.
		Set<MappingAnnotation> mappings = getMappingsOnGene(true);
		if (mappings != null && !mappings.isEmpty()) {
			if (mappings.size() > 1) {
				throw new AssociationException("Master [" + this.getUniqueName() + "] is mapped to more than one master gene.");
			}
			return mappings.iterator().next();
		}
		return null;
	}
	
	
	public Set<MappingAnnotation> getMappingsOnSecondaryGene() {
		return this.getMappingsOnGene(false);
	}

	
	public Set<MappingAnnotation> getMappingsOnGene() {
		return this.getMappingsOnGene(null);
	}

	
	// A null flag keeps all MASTER_SEQUENCE_GENE mappings where this master is the mapped side;
	// true or false keeps only mappings whose getIsMaster matches. Returns null when no such
	// mapping exists at all, but an empty set when mappings exist and none match, so callers must
	// handle both.
	public Set<MappingAnnotation> getMappingsOnGene(Boolean isMaster) {
		Set<MappingAnnotation> mappingsOnGene = this.retrieveMappingAnnotationByType(MappingAnnotationType.MASTER_SEQUENCE_GENE, MappingRole.IS_MAPPED);
		if (mappingsOnGene == null || mappingsOnGene.isEmpty()) {
			return null;
		}

		Set<MappingAnnotation> mappings = new HashSet<MappingAnnotation>();
		for (MappingAnnotation mapping : mappingsOnGene) {
			if (isMaster != null && mapping.getIsMaster() != isMaster) {
				continue;
			}
			mappings.add(mapping);
		}
		return mappings;
	}
	
	// Here this master is the reference side and each isoform is the mapped side of the
	// annotation.
	public Set<MappingAnnotation> getIsoformsMapping() {
		return this.retrieveMappingAnnotationByType(MappingAnnotationType.PROTEIN_ISOFORM_MASTER_SEQUENCE, MappingRole.REFERENCE);
	}
	
	
	/**
	 * Get all isoforms of the master.
	 * @return a SortedSet of ProteinIdentifiers in natural order
	 */
	public SortedSet<ProteinIdentifier> getIsoforms() {
		// Builds a fresh TreeSet on each call, so the order and de-duplication follow
		// ProteinIdentifier's natural ordering. Isoforms that compare equal collapse into one
		// entry.
		Set<MappingAnnotation> mappings = this.getIsoformsMapping();
		this.isoforms = new TreeSet<ProteinIdentifier>();
		for (MappingAnnotation mapping : mappings) {
			ProteinIdentifier isoform = new SequenceIdentifierHelper(mapping.getMappedSequenceIdentifier()).getProteinIdentifier();
			isoforms.add(isoform);
		}
		return isoforms;
	}
	
	
	@Override
	public Set<SequenceIdentifier> getChildIdentifiers() {
		// The only children are the isoforms, copied into a new HashSet, so changing the result
		// does not affect the master.
		Set<SequenceIdentifier> children = new HashSet<SequenceIdentifier>();
		if (this.getIsoforms() != null) {
			children.addAll(getIsoforms());
		}
		return children;
	}
	
	
	/**
	 * Gets the isoform to display first for the master, the first one in natural order
	 * @return display isoform
	 */
	public ProteinIdentifier getDisplayIsoform() {
		// Picks the first isoform in natural order. TreeSet.first throws NoSuchElementException
		// when the master has no isoform mapping.
		return this.getIsoforms().first();
	}
	
	
	/**
	 * Gets the isoform which is the displayed isoform in a swissprot record. 
	 * In a swissprot record, the displayed isoform can be different of the canonical isoform.
	 * @return the displayed isoform, null if the property value matches no isoform.
	 */
	public ProteinIdentifier getSwissprotDisplayIsoform() {
		// Requires the displayed-isoform property to be present. Its value is treated as an
		// accession code and resolved via getIsoform, so an unmatched or null value gives null.
		IdentifierProperty property = this.retrievePropertyByName(PropertyName.SWISSPROT_DISPLAYED_ISOFORM);
		return getIsoform(property.getPropertyValue());
	}
	
	
	/**
	 * Utility method to get the isoforms whose accession codes are among the given values. 
	 * @param accessionCodes the accession codes of the isoforms
	 * @return the matching isoforms, empty if none
	 */
	public SortedSet<ProteinIdentifier> getIsoforms(List<String> accessionCodes) {
		// Null or empty input returns a new empty set without reading any mappings. Otherwise the
		// codes are converted to unique names and matched against each isoform's unique name;
		// codes that match no isoform are ignored.
		if (accessionCodes == null || accessionCodes.isEmpty()) {
			return new TreeSet<ProteinIdentifier>();
		}
		List<String> uniqueNames = convertIdentifierAccessionCodesToUniqueNames(accessionCodes);
		SortedSet<ProteinIdentifier> all = getIsoforms();
		SortedSet<ProteinIdentifier> selected = new TreeSet<ProteinIdentifier>();
		for (ProteinIdentifier isoform : all) {
			if (uniqueNames.contains(isoform.getUniqueName())) {
				selected.add(isoform);
			}
		}
		return selected;
	}
	
	
	/**
	 * Utility method to get the isoform whose accession code is equal to the given value. 
	 * @param accessionCode the accession code of the isoform
	 * @return the isoform, or null if such accession code doesn't exists
	 */
	public ProteinIdentifier getIsoform(String accessionCode) {
		// Wraps the single code in a list and reuses the multi-code lookup. If several isoforms
		// match, the first in natural order is returned.
		if (accessionCode == null) {return null;}
		List<String> accessionCodes = new ArrayList<String>();
		accessionCodes.add(accessionCode);
		SortedSet<ProteinIdentifier> isoforms = getIsoforms(accessionCodes);
		return isoforms.isEmpty() ? null : isoforms.first();
	}
	

	// Antibodies are the mapped side of ANTIBODY_MASTER_SEQUENCE annotations, with this master as
	// the reference.
	public Set<MappingAnnotation> getAntibodiesMapping() {
		return this.retrieveMappingAnnotationByType(MappingAnnotationType.ANTIBODY_MASTER_SEQUENCE, MappingRole.REFERENCE);
	}
	
	
	public Set<AntibodyIdentifier> getAntibodies() {
		// Each mapping becomes an AntibodyIdentifier; the HashSet collapses mappings that lead to
		// equal antibodies.
		Set<MappingAnnotation> mappings = getAntibodiesMapping();
		Set<AntibodyIdentifier> antibodies = new HashSet<AntibodyIdentifier>();
		for (MappingAnnotation mapping : mappings) {
			AntibodyIdentifier antibody = new SequenceIdentifierHelper(mapping.getMappedSequenceIdentifier()).getAntibodyIdentifier();
			antibodies.add(antibody);
		}
		return antibodies;
	}
	
	
	public Set<MappingAnnotation> getPeptidesMapping() {
		return this.retrieveMappingAnnotationByType(MappingAnnotationType.PEPTIDE_MASTER_SEQUENCE, MappingRole.REFERENCE);
	}
	
	
	// Same pattern as getAntibodies, over PEPTIDE_MASTER_SEQUENCE mappings.
	public Set<PeptideIdentifier> getPeptides() {
		Set<MappingAnnotation> mappings = getPeptidesMapping();
		Set<PeptideIdentifier> peptides = new HashSet<PeptideIdentifier>();
		for (MappingAnnotation mapping : mappings) {
			PeptideIdentifier peptide = new SequenceIdentifierHelper(mapping.getMappedSequenceIdentifier()).getPeptideIdentifier();
			peptides.add(peptide);
		}
		return peptides;
	}
	
	/**
	 * Gets natural peptides of this master
	 * @return the peptides, if any. Otherwise empty set
	 */
	public Set<PeptideIdentifier> getNaturalPeptides() {
		// Every peptide must carry an IS_NATURAL property, otherwise BeanPropertyException names
		// both the master and the peptide. Only the exact value "Y" counts, so "N" or "y" are left
		// out.
		Set<PeptideIdentifier> peptides = new HashSet<PeptideIdentifier>();
		if (getPeptides() == null) {return peptides;}
		for (PeptideIdentifier peptide : getPeptides()) {
			IdentifierProperty isNaturalProperty = peptide.retrievePropertyByName(PropertyName.IS_NATURAL);
			if (isNaturalProperty == null) {
				throw new BeanPropertyException(String.format("Master [%s] is linked with not propertized peptide [%s] (is_natural missing)", this.getUniqueName(), peptide.getUniqueName()));
			}
			if (isNaturalProperty.getPropertyValue().equals("Y")) {
				peptides.add(peptide);
			}
		}
		return peptides;
	}
	
	
	// Mirrors getNaturalPeptides for IS_SYNTHETIC but reads the mappings directly. Every peptide
	// is expected to carry the property, since there is no explicit check for its absence; again
	// only the exact value "Y" is kept.
	public Set<PeptideIdentifier> getSyntheticPeptides() {
		Set<MappingAnnotation> mappings = getPeptidesMapping();
		Set<PeptideIdentifier> peptides = new HashSet<PeptideIdentifier>();
		for (MappingAnnotation mapping : mappings) {
			PeptideIdentifier peptide = new SequenceIdentifierHelper(mapping.getMappedSequenceIdentifier()).getPeptideIdentifier();
			IdentifierProperty property = peptide.retrievePropertyByName(PropertyName.IS_SYNTHETIC);
			if (property.getPropertyValue().equals("Y")) {
				peptides.add(peptide);
			}
		}
		return peptides;
	}
	
	
	public Map<SequenceIdentifier, List<Interaction>> getInteractions() {
		// The LinkedHashMap puts the master first, then isoforms in natural order. Only
		// identifiers with a non-empty interaction list get an entry, and each list is copied, so
		// callers can change it without touching the xref.
		Map<SequenceIdentifier, List<Interaction>> interactions = new LinkedHashMap<SequenceIdentifier, List<Interaction>>();
		if (this.getDbXref().getInteractions() != null && this.getDbXref().getInteractions().size() > 0) {
			interactions.put(this, new ArrayList<Interaction>(this.getDbXref().getInteractions()));
		}
		
		for (ProteinIdentifier isoform : this.getIsoforms()) {
			if (isoform.getDbXref().getInteractions() != null && isoform.getDbXref().getInteractions().size() > 0) {
				interactions.put(isoform, new ArrayList<Interaction>(isoform.getDbXref().getInteractions()));
			}

		}
		return interactions;
	}
	
	
	// Flattens the map in its key order, master first. An interaction listed under both the master
	// and an isoform appears twice.
	public List<Interaction> getAllInteractions() {
		List<Interaction> allInteractions = new ArrayList<Interaction>();
		Map<SequenceIdentifier, List<Interaction>> interactionsMap = this.getInteractions();
		for (List<Interaction> interactions : interactionsMap.values()) {
			allInteractions.addAll(interactions);
		}
		return allInteractions;
	}
	
	// Returns null both when annotations are null and when none is an ALIGNMENT_CONFLICT, so
	// callers never receive an empty set.
	public Set<Variant> getAlignmentConflicts() {
		if (this.getAnnotations() == null) {
			return null;
		}
		
		Set<Variant> conflicts = new HashSet<Variant>();
		for (Annotation annotation : this.getAnnotations()) {
			if (annotation.getAnnotationCategory().equals(AnnotationCategory.ALIGNMENT_CONFLICT)) {
				// Each conflict annotation is turned into a Variant; the HashSet collapses
				// conflicts that yield equal variants.
				conflicts.add(new AnnotationVisitorHelper(annotation).getVariant());
			}
		}
		return !conflicts.isEmpty() ? conflicts : null;
	}
	
	
	public List<IndexedString> getIndexedIdentifiers() {
		return indexedIdentifiers;
	}

	public void setIndexedIdentifiers(List<IndexedString> indexedIdentifiers) {
		this.indexedIdentifiers = indexedIdentifiers;
	}
	
	
	// Comes from the selectChromosomeLocation injected query and feeds the GENOMIC_LOC topic,
	// which is indexed untokenized.
	public List<IndexedString> getChromosomeLocation() {
		return chromosomeLocation;
	}

	public void setChromosomeLocation(List<IndexedString> chromosomeLocation) {
		this.chromosomeLocation = chromosomeLocation;
	}

	
	public List<IndexedString> getIndexedOntologies() {
		return indexedOntologies;
	}

	
	public void setIndexedOntologies(List<IndexedString> indexedOntologies) {
		this.indexedOntologies = indexedOntologies;
	}


	public List<IndexedString> getIndexedXrefs() {
		return indexedXrefs;
	}

	public void setIndexedXrefs(List<IndexedString> indexedXrefs) {
		this.indexedXrefs = indexedXrefs;
	}

	
	public List<IndexedString> getIndexedAnnotationSynonyms() {
		return indexedAnnotationSynonyms;
	}

	
	public void setIndexedAnnotationSynonyms(List<IndexedString> indexedAnnotationSynonyms) {
		this.indexedAnnotationSynonyms = indexedAnnotationSynonyms;
	}
	

	public List<IndexedString> getIndexedPublications() {
		return indexedPublications;
	}

	public void setIndexedPublications(List<IndexedString> indexedPublications) {
		this.indexedPublications = indexedPublications;
	}

	
	public List<IndexedString> getIndexedInteractions() {
		return this.indexedInteractions;
	}
	
	
	public void setIndexedInteractions(List<IndexedString> indexedInteractions) {
		this.indexedInteractions = indexedInteractions;
	}
	
	public List<IndexedString> getIndexedExpressions() {
		return indexedExpressions;
	}
	

	// the setter keeps a single entry per tissue
	public void setIndexedExpressions(List<IndexedString> indexedExpression) {
		// Input must be non-null and every value must follow the format described on
		// filterDuplicates. The stored list is the de-duplicated copy, not the argument.
		this.indexedExpressions = filterDuplicates(indexedExpression);
	}

	/**
	 * Values are "quality;tissue"; for each tissue only the entry with the highest quality is kept.
	 */
	private List<IndexedString> filterDuplicates(List<IndexedString> indexedExpression) {
		// Maps each tissue name to the best quality qualifier seen so far.
		Map<String, QualityQualifier> tissues = new HashMap<String, QualityQualifier>();
		for (IndexedString s : indexedExpression) {
			// Needs at least two ';'-separated parts with an integer first part; a value without
			// ';' or with a non-numeric prefix throws.
			String[] vals = s.getValue().split(";");
			QualityQualifier q = QualityQualifier.getTypeByIntegerValue(Integer.valueOf(vals[0]));
			// A tissue not yet seen is always recorded. A seen tissue is replaced only when the
			// stored qualifier's compare to the new one is negative, so on a tie the first entry
			// stays. For example, "1;liver", "3;liver" and "2;heart" leave one liver entry and one
			// heart entry.
			if ((tissues.containsKey(vals[1]) && tissues.get(vals[1]).compare(q) < 0) || !tissues.containsKey(vals[1])) {
				tissues.put(vals[1], q);
			}
		}
		List<IndexedString> noDuplicates = new ArrayList<IndexedString>();
		// Output follows HashMap key order, not input order.
		for (String tissue : tissues.keySet()) {
			// Rebuilds the string from the qualifier's integer value and the tissue, so any parts
			// after the second ';' are dropped.
			String s = String.format("%s;%s", tissues.get(tissue).getIntegerValue(), tissue);
			noDuplicates.add(new IndexedString(s));
		}
		return noDuplicates;
	}



	public String getType() {
		return TYPE;
	}


	
	// Requires a main name. Yields "gene - main", for example gene name "ABC1" and main name "Foo
	// protein" give "ABC1 - Foo protein"; without a gene name only the main name is returned.
	public String getSummary() {
		String summary = "";
		if (this.getGeneName() != null) {
			summary +=this.getGeneName().getSynonymName() + " - ";
		}
    	summary += this.getMainName().getSynonymName();
		return summary;
	}


	
	// Delegates to SequenceIdentifier, so boost, filters, topic contents and other fields added
	// here take no part in equality.
	@Override
	public boolean equals(Object o) {
		return super.equals(o);
	}


	
	// Kept paired with equals so both follow the parent's definition and hash-based sets stay
	// consistent.
	@Override
	public int hashCode() {
		return super.hashCode();
	}

}
