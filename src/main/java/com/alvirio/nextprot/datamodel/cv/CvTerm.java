/*
 * Models a term of a controlled vocabulary as a search-indexed entity and keeps its links to other
 * terms and to database cross-references in step on both sides. Relationship and path objects add
 * themselves to the subject and object terms when they are built. The add and remove methods here
 * update this term's set and the back-reference together. Navigation getters walk the subject and
 * object relationships to give parents, ancestors and children, and several derived lists are
 * computed on first use and kept in instance fields. Identity comes from the vocabulary name plus
 * category, not from the database id.
 */
package com.alvirio.nextprot.datamodel.cv;

import com.alvirio.nextprot.dao.tag.TagMatchDTO;
import com.alvirio.nextprot.datamodel.Taggable;
import com.alvirio.nextprot.datamodel.Trackable;
import com.alvirio.nextprot.datamodel.cv.gen.CvTermGen;
import com.alvirio.nextprot.datamodel.identifier.MasterIdentifier;
import com.alvirio.nextprot.datamodel.resource.DbXref;
import com.alvirio.nextprot.datamodel.resource.Publication;
import com.alvirio.nextprot.datamodel.search.CustomAnalyzer;
import com.alvirio.nextprot.datamodel.search.FilterDTO;
import com.alvirio.nextprot.datamodel.search.IndexedString;
import com.alvirio.nextprot.datamodel.search.InjectedIndexPropertiesConfig;
import com.alvirio.nextprot.datamodel.search.InjectedProperty;
import com.alvirio.nextprot.datamodel.search.InjectedPropertyType;
import com.alvirio.nextprot.datamodel.search.QuickSearchTopic;
import com.alvirio.nextprot.datamodel.search.RelatedObjectiveTagClassBridge;
import com.alvirio.nextprot.datamodel.search.SearchFilter;
import com.alvirio.nextprot.datamodel.search.SearchFiltersClassBridge;
import com.alvirio.nextprot.datamodel.search.Searchable;
import com.alvirio.nextprot.datamodel.search.Topic;
import com.alvirio.nextprot.datamodel.search.topic.Content;
import com.alvirio.nextprot.datamodel.search.topic.TopicContentClassBridge;
import com.alvirio.nextprot.datamodel.type.cv.CvTermCategory;
import com.alvirio.nextprot.datamodel.type.cv.CvTermRelationshipType;
import com.alvirio.nextprot.datamodel.type.cv.PublicationType;
import com.alvirio.nextprot.datamodel.util.BeanUtils;
import com.alvirio.nextprot.datamodel.util.PropertyUtils;
import com.alvirio.nextprot.datamodel.util.ProxyHelper;
import com.alvirio.nextprot.exception.AssociationException;
import com.alvirio.nextprot.exception.IndexException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;
import org.hibernate.search.annotations.Analyzer;
import org.hibernate.search.annotations.ClassBridge;
import org.hibernate.search.annotations.ClassBridges;
import org.hibernate.search.annotations.Field;
import org.hibernate.search.annotations.FieldBridge;
import org.hibernate.search.annotations.Index;
import org.hibernate.search.annotations.Indexed;
import org.hibernate.search.annotations.Store;

/**
 * For a detailed description of this class, please refer to {@link com.alvirio.nextprot.datamodel.cv.gen.CvTermGen}
 */

@Indexed
@ClassBridges({@ClassBridge(name = "main_name"
        , index = Index.TOKENIZED
        , store = Store.NO
        , impl = TopicContentClassBridge.class
        , analyzer = @Analyzer(impl = CustomAnalyzer.class)
)
        , @ClassBridge(name = "name_identifier"
        , index = Index.TOKENIZED
        , store = Store.NO
        , impl = TopicContentClassBridge.class
        , analyzer = @Analyzer(impl = CustomAnalyzer.class)
)
        , @ClassBridge(name = "ontology"
        , index = Index.TOKENIZED
        , store = Store.NO
        , impl = TopicContentClassBridge.class
        , analyzer = @Analyzer(impl = CustomAnalyzer.class)
)
        , @ClassBridge(name = "all"
        , index = Index.TOKENIZED
        , store = Store.NO
        , impl = TopicContentClassBridge.class
        , analyzer = @Analyzer(impl = CustomAnalyzer.class)
)
})
@InjectedIndexPropertiesConfig(
        injectedProperties = {
                @InjectedProperty(propertyName = "searchFilters", queryName = "selectFiltersForCvTerms", indexedType = InjectedPropertyType.FILTER, numberOfValues = 13)
        })
public class CvTerm extends CvTermGen implements Trackable, Searchable, Taggable {

    private static final long serialVersionUID = 2706255818145673400L;

    public static final String TYPE = "CvTerm";

    // extra fields.

    private String shortestName;
    // Rebuilt on every getParents call, so it holds only the latest result and is not a cache.
    private List<CvTerm> parents;
    // Cache for getDocuments; once built it is never refreshed, so document xrefs added afterwards
    // are not reflected.
    private List<Publication> documents;
    // Cache for getAllParents, the transitive closure over subject relationships; filled once,
    // like documents.
    private Set<CvTerm> allParents;
    // Filled by getAncestors from the objects of this term's subject paths.
    @Topic(indexClass = MasterIdentifier.class, isRecursive = true)
    private List<CvTerm> ancestors;
    // This class is used in search lucene engine. This fields are used to store lucene document information

    @Topic(topicName = QuickSearchTopic.ONTOLOGY, indexClass = CvTerm.class)
    private List<IndexedString> indexedProperties;
    // Filled once by getIndexedDocumentAbstracts with title and abstract pairs; indexedProperties
    // above is filled the same way by getIndexedProperties, one entry per property value.
    @Topic(topicName = QuickSearchTopic.ONTOLOGY, indexClass = CvTerm.class)
    private List<IndexedString> indexedDocumentAbstracts;

    /*
    * Lucene search fields
    */
    @Field(name = "filters"
            , index = Index.UN_TOKENIZED
            , store = Store.YES)
    @FieldBridge(impl = SearchFiltersClassBridge.class)
    private List<FilterDTO> searchFilters;

    // Per-topic search content; keys are created by initTopicContents, and addContent replaces a
    // topic's list rather than appending to it.
    @Field(name = "topics"
            , index = Index.TOKENIZED
            , store = Store.YES
            , analyzer = @Analyzer(impl = CustomAnalyzer.class))
    @FieldBridge(impl = TopicContentClassBridge.class)
    private Map<QuickSearchTopic, List<Content>> topicContents;

    // Set only through setRelatedTags and turned into index field values by the named bridge;
    // nothing in this class builds it.
    @Field(name = "objectiveTag.related.id"
            , index = Index.UN_TOKENIZED
            , store = Store.NO)
    @FieldBridge(impl = RelatedObjectiveTagClassBridge.class)
    private List<TagMatchDTO> relatedTags;

    // constructor

    public CvTerm() {

    }

    // Sets only the id, so cvName and category stay null and equals and hashCode cannot be used on
    // such an instance until they are set.
    public CvTerm(Long id) {
        this();
        setId(id);
    }


    // Sets the two fields that equals and hashCode read, so the term can be compared before it has
    // an id.
    public CvTerm(String cvName, CvTermCategory cvTermCategory) {
        this.cvName = cvName;
        this.cvTermCategory = cvTermCategory;
    }

    // used by lucene search
    public List<FilterDTO> getFilters() {
        // Returns null until addFilter has succeeded at least once.
        return searchFilters;
    }

    /**
     * Add filters.
     *
     * @param filterName
     * @param value
     * @return TRUE if the filters have been added.
     * @throws IndexException
     */
    public boolean addFilter(String filterName, Boolean value) {
        // An unknown label gives null and falls through to the exception, as does a filter whose
        // applied classes do not include CvTerm.
        SearchFilter filterType = SearchFilter.getTypeByLabel(filterName);
        if (filterType != null && filterType.getAppliedToClass().contains(CvTerm.class)) {
            if (searchFilters == null) {
                // Created on the first valid filter; entries are appended with no duplicate check,
                // so adding the same name twice gives two FilterDTOs.
                searchFilters = new ArrayList<FilterDTO>();
            }
            FilterDTO dto = new FilterDTO(filterType, value);
            return searchFilters.add(dto);
        } else throw new IndexException("Invalid filter name [" + filterName + "]");
    }

    /**
     * Gets the topic contents (i.e. search content matrix)
     *
     * @return
     */
    @SuppressWarnings("unused")
    public Map<QuickSearchTopic, List<Content>> getTopicContents() {
        return topicContents;
    }

    // Replaces rather than appends: the topic's existing list is cleared before the new values go
    // in. Null or empty values return false and leave earlier content in place. The topic must be
    // one of the keys created by initTopicContents, because get returns null for any other key.
    public boolean addContent(QuickSearchTopic topic, List<Content> values) {

        if (values == null || values.isEmpty())
            return false;

        if (topicContents == null) {
            initTopicContents();
        }
        topicContents.get(topic).clear();
        return topicContents.get(topic).addAll(values);

    }

    // Creates an empty list for each topic that QuickSearchTopic reports for MasterIdentifier, and
    // the LinkedHashMap keeps them in that order.
    private void initTopicContents() {
        topicContents = new LinkedHashMap<QuickSearchTopic, List<Content>>();
        for (QuickSearchTopic topic : QuickSearchTopic.getFiltersForClass(MasterIdentifier.class)) {
            topicContents.put(topic, new ArrayList<Content>());
        }
    }


    /**
     * Getters and setter
     */
    /**
     * Used by lucene.
     *
     * @return
     */
    public String getType() {

        return TYPE;
    }


    // Needs a primary DbXref; with none set, getDbXref() is null and this throws.
    public String getUniqueName() {
        return getDbXref().getAccession();
    }

    // Gives the name followed by the accession in brackets; for example, cvName Apoptosis with
    // accession X1 gives "Apoptosis [X1]". Like getUniqueName, it needs a primary DbXref.
    public String getSummary() {
        return getCvName() + " [" + getDbXref().getAccession() + "]";
    }

    // Built once from the document xrefs, keeping only publications of type DOCUMENT; later calls
    // return the same list, including the empty list when there were no xrefs.
    public List<Publication> getDocuments() {
        if (this.documents != null) {
            return this.documents;
        }
        this.documents = new ArrayList<Publication>();
        if (getDocumentDbXrefs() == null) {
            return this.documents;
        }
        for (DbXref xref : getDocumentDbXrefs()) {
            if (xref.getPublications() != null) {
                for (Publication pub : xref.getPublications()) {
                    if (pub.getPublicationType().equals(PublicationType.DOCUMENT)) {
                        documents.add(pub);
                    }
                }
            }
        }
        return documents;
    }

    // A non-empty result is cached, but an empty one is worked out again on each call. Starts from
    // cvName and takes any synonym that is strictly shorter. Synonyms are visited alphabetically,
    // so among equal-length candidates the alphabetically first wins, and a synonym no shorter
    // than cvName never replaces it.
    public String getShortestName() {
        if (StringUtils.isNotEmpty(this.shortestName))
            return this.shortestName;

        this.shortestName = this.cvName;

        if (getCvTermSynonyms() != null && !getCvTermSynonyms().isEmpty()) {
            // sort synonyms alphabetically and calculate shortestName
            SortedSet<CvTermSynonym> sortedSynonyms = new TreeSet<CvTermSynonym>(getCvTermSynonyms());
            for (CvTermSynonym syn : sortedSynonyms) {
                if (syn.getSynonymName().length() < this.shortestName.length()) {
                    this.shortestName = syn.getSynonymName();
                }
            }
        }
        // clean shortest name if necessary, for consistency in auto-completion
        // (otherwise for xxx-type entries, the shortest name is different from main name when searching "xxx")
        if (this.shortestName.endsWith("-type")) {
            // replace removes every "-type" in the name, not just the suffix; for example, "zinc
            // finger-type" becomes "zinc finger", which the next step turns into "Zinc finger".
            this.shortestName = this.shortestName.replace("-type", "");
        }
        // capitalize fist character to be consistent in search results
        // but do not apply to names starting a case word like HLA-A or bHLH*
        if (!this.shortestName.matches("\\w+[A-Z]+\\w*\\b.*")) {
            // The pattern must match the whole name and needs an upper-case letter after at least
            // one word character in the first word. "HLA-A" and "bHLH" match and stay unchanged,
            // while "p53 apoptosis" does not match and becomes "P53 apoptosis".
            this.shortestName = StringUtils.capitalize(shortestName);
        }
        return this.shortestName;
    }

    // Returns the first synonym flagged as main in the set's iteration order, or null when none is
    // flagged or there are no synonyms.
    public CvTermSynonym getMainSynonym() {
        if (getCvTermSynonyms() == null || getCvTermSynonyms().isEmpty())
            return null;
        for (CvTermSynonym syn : getCvTermSynonyms()) {
            if (syn.getIsMain())
                return syn;
        }
        return null;
    }

    /**
     * For reverse display, see setter of Synonym entity
     *
     * @return name string to be displayed
     */
    public String getDisplayName() {
        // Same rule as getShortestName: a name with an upper-case letter after the first character
        // of its first word is returned unchanged, and any other name has its first letter
        // capitalized.
        if (cvName.matches("\\w+[A-Z]+\\w*\\b.*"))
            return cvName;
        return StringUtils.capitalize(cvName);
    }

    public List<TagMatchDTO> getRelatedTags() {
        return this.relatedTags;
    }

    public void setRelatedTags(List<TagMatchDTO> tagList) {
        this.relatedTags = tagList;
    }

    // Same value as getUniqueName, with the same need for a primary DbXref.
    public String getMainAccession() {
        return getDbXref().getAccession();
    }


    /*
     * Add and remove methods for one-to-many annotations
     */
    public CvTermProperty retrievePropertyByName(String propertyName) {
        return PropertyUtils.retrievePropertyByName(getCvTermProperties(), propertyName);
    }

    public Set<CvTermProperty> retrievePropertiesByName(String name) {
        return PropertyUtils.retrievePropertiesByName(getCvTermProperties(), name);
    }

    public boolean addSynonym(CvTermSynonym synonym) {
        // Passes BeanUtils both the collection property on this term and the synonym's property
        // that refers back to it.
        return BeanUtils.addOneToManyAssociation(this, "cvTermSynonyms", synonym, "cvTerm");
    }

    public boolean removeSynonym(CvTermSynonym synonym) {
        return BeanUtils.removeOneToManyAssociation(this, "cvTermSynonyms", synonym, "cvTerm");
    }


    public boolean addProperty(CvTermProperty property) {
        return BeanUtils.addOneToManyAssociation(this, "cvTermProperties", property, "cvTerm");
    }

    public boolean removeProperty(CvTermProperty property) {
        return BeanUtils.removeOneToManyAssociation(this, "cvTermProperties", property, "cvTerm");
    }


    /*
     * Convenient association methods
     */
    public boolean addRelationshipWithObjectCvTerm(CvTerm cvTerm, CvTermRelationshipType relationshipType) {
        // Counts the subject relationships before the constructor below adds the new one to both
        // terms; the result is true only when that set grew.
        int subjectRelSize = (getSubjectRelationships() != null) ? getSubjectRelationships().size() : 0;
        new CvTermRelationship(this, cvTerm, relationshipType);
        return (subjectRelSize < getSubjectRelationships().size());
    }

    public boolean removeRelationshipWithObjectCvTerm(CvTerm cvTerm) {
        // Takes the first subject relationship whose object equals cvTerm, whatever its type.
        CvTermRelationship relToRemove = getCvRelationshipWithObjectCvTerm(cvTerm);
        if (relToRemove == null)
            return false;
        // Must handle two one-to-many associations
        CvTerm object = relToRemove.getObject();
        // The object is read before the ends are cleared. The relationship leaves this term's
        // subject set and the object's object set, and then both of its ends are set to null so it
        // points at neither term.
        BeanUtils.removeFromSet(this, "subjectRelationships", relToRemove);
        BeanUtils.removeFromSet(object, "objectRelationships", relToRemove);
        relToRemove.setSubject(null);
        relToRemove.setObject(null);
        return true;
    }

    // Matching uses CvTerm.equals, so another instance with the same name and category counts as
    // the object.
    private CvTermRelationship getCvRelationshipWithObjectCvTerm(CvTerm cvTerm) {
        if (getSubjectRelationships() == null)
            return null;
        for (CvTermRelationship relationship : getSubjectRelationships()) {
            if (relationship.getObject().equals(cvTerm)) {
                return relationship;
            }
        }
        return null;
    }

    // Order matters: it first detaches the xref from any term that holds it, then detaches this
    // term from its own old xref, and only then links the two. The xref's back-reference set is
    // rebuilt holding just this term, and only when cvName and category are both set.
    public void addDbXref(DbXref xref) {
        if (xref == null)
            throw new AssociationException("Xref cannot be null");
        // remove link between old cv and its xref
        if (xref.getCvTerm() != null) {
            xref.getCvTerm().removeDbXref();
        }
        if (getDbXref() != null) {
            removeDbXref();
        }
        setDbXref(xref);
        // this part for new CvTerm objects
        if ((getCvName() != null) && (getCvTermCategory() != null)) {
            xref.setCvTerms(new HashSet<CvTerm>());
            xref.getCvTerms().add(this);
        }
    }

    // Clears the xref's whole cvTerms set, not just this term's entry, and then drops this term's
    // reference to it.
    private void removeDbXref() {
        if (getDbXref() == null)
            return;
        getDbXref().setCvTerms(null);
        setDbXref(null);
    }

    public boolean addSecondaryAccession(DbXref xref) {
        return BeanUtils.addToSet(this, "secondaryDbXrefs", xref);
    }

    public boolean removeSecondaryAccession(DbXref xref) {
        return BeanUtils.removeFromSet(this, "secondaryDbXrefs", xref);
    }

    public boolean addCvTermMapping(DbXref xref) {
        // Returns true only when both sides were added; if the back-reference add fails, the
        // forward entry is removed again.
        boolean added = BeanUtils.addToSet(this, "mappedDbXrefs", xref);
        if (added) {
            // must also update back-reference
            added = BeanUtils.addToSet(xref, "mappedCvTerms", this);
            if (!added) {
                // could not update back-ref, in order to be consistent we remove the mapping
                removeCvTermMapping(xref);
            }
        }
        return added;
    }

    public boolean removeCvTermMapping(DbXref xref) {
        boolean removed = BeanUtils.removeFromSet(this, "mappedDbXrefs", xref);
        // must also update back-reference
        removed = BeanUtils.removeFromSet(xref, "mappedCvTerms", this) ? removed : false;
        return removed;
    }

    public CvTerm retrieveMappedCvTermByCategory(CvTermCategory category) {
        // Expects mappedDbXrefs to be non-null; returns the term of the first mapped xref, in set
        // iteration order, whose category matches, or null.
        for (DbXref xref : getMappedDbXrefs()) {
            if (xref.getCvTerm() != null && xref.getCvTerm().getCvTermCategory().equals(category))
                return xref.getCvTerm();
        }
        return null;
    }

    public boolean addExternalDbXref(DbXref xref) {
        return BeanUtils.addToSet(this, "externalDbXrefs", xref);
    }

    public boolean removeExternalDbXref(DbXref xref) {
        return BeanUtils.removeFromSet(this, "externalDbXrefs", xref);
    }

    public boolean addDocumentDbXref(DbXref xref) {
        return BeanUtils.addToSet(this, "documentDbXrefs", xref);
    }

    public boolean removeDocumentDbXref(DbXref xref) {
        return BeanUtils.removeFromSet(this, "documentDbXrefs", xref);
    }

    /*
     * Navigation methods
     */

    public List<CvTerm> getParents() {
        // Recomputed on each call from the direct subject relationships; the same object appears
        // twice if two relationships point at it.
        this.parents = new ArrayList<CvTerm>();

        if (getSubjectRelationships() == null) {
            return this.parents;
        }
        for (CvTermRelationship rel : getSubjectRelationships())
            parents.add(rel.getObject());
        return this.parents;
    }

    // Transitive closure: adds each direct object and, recursively, that object's own cached
    // closure. The recursion ends only if following subject relationships never leads back to a
    // term already being expanded. Cached after the first call.
    public Set<CvTerm> getAllParents() {
        if (this.allParents != null) {
            return this.allParents;
        }
        this.allParents = new HashSet<CvTerm>();

        if (getSubjectRelationships() == null) {
            return this.allParents;
        }
        for (CvTermRelationship rel : getSubjectRelationships()) {
            Set<CvTerm> allObjectParents = rel.getObject().getAllParents();
            this.allParents.add(rel.getObject());
            this.allParents.addAll(allObjectParents);

        }
        return this.allParents;
    }

    // Unlike getParents, returns null rather than an empty list when there are no object
    // relationships; printGraph relies on that null to stop.
    public List<CvTerm> getChildren() {
        List<CvTerm> children = new ArrayList<CvTerm>();

        if (getObjectRelationships() == null || getObjectRelationships().isEmpty()) {
            return null;
        }

        for (CvTermRelationship rel : getObjectRelationships())
            children.add(rel.getSubject());
        return children;
    }

    // Filled from subject paths only while the cached list is empty, so once it has entries it is
    // reused as is; with no paths it stays empty and is refilled on later calls.
    public List<CvTerm> getAncestors() {
        if (this.ancestors == null) {
            this.ancestors = new ArrayList<CvTerm>();
        }
        if ((getSubjectPaths() == null) || (this.ancestors.size() > 0)) {
            return this.ancestors;
        }
        for (CvTermPath rel : getSubjectPaths()) {
            ancestors.add(rel.getObject());
        }
        return this.ancestors;
    }

    public void printGraph(int level, StringBuilder graph) {
        // For level 2 and cvName "kinase" this appends a new line "|---- 2 kinase". Children
        // follow depth-first at level + 1, each child's line directly followed by its own subtree.
        graph.append("\n|").append(StringUtils.repeat("--", level)).append(" ").append(level).append(" ").append(getCvName());

        if (getChildren() == null) {
            return;
        }
        level++;
        int nextLevel = level;
        for (CvTerm child : getChildren()) {
            child.printGraph(nextLevel, graph);
        }
    }


    // Cached on the first call: one IndexedString per property value, in the properties' iteration
    // order, and empty when there are none.
    public List<IndexedString> getIndexedProperties() {
        if (this.indexedProperties != null)
            return this.indexedProperties;

        this.indexedProperties = new ArrayList<IndexedString>();
        if (getCvTermProperties() == null || getCvTermProperties().isEmpty())
            return this.indexedProperties;

        for (CvTermProperty prop : getCvTermProperties()) {
            indexedProperties.add(new IndexedString(prop.getPropertyValue()));
        }
        return this.indexedProperties;
    }

    public List<IndexedString> getIndexedDocumentAbstracts() {
        if (this.indexedDocumentAbstracts != null)
            return this.indexedDocumentAbstracts;

        this.indexedDocumentAbstracts = new ArrayList<IndexedString>();
        // Two entries per document, title then abstract, so three documents give six entries in
        // that order.
        for (Publication doc : getDocuments()) {
            // put title in front so that it is displayed first in index search results
            indexedDocumentAbstracts.add(new IndexedString(doc.getTitle()));
            indexedDocumentAbstracts.add(new IndexedString(doc.getAbstractText()));
        }
        return this.indexedDocumentAbstracts;
    }

    @Override
    public boolean equals(Object o) {
        // Classes come from ProxyHelper, and o is unwrapped through it before its fields are read.
        if (o == null || !ProxyHelper.getClassWithoutInitializingProxy(this).equals(ProxyHelper.getClassWithoutInitializingProxy(o))) {
            return false;
        }
        CvTerm cv = (CvTerm) ProxyHelper.getObjectImplementation(o);
        // Equality rests only on cvName and category, not on id; both must be non-null on this
        // term.
        if (!this.getCvName().equals(cv.getCvName())) {
            return false;
        }
        if (!this.getCvTermCategory().equals(cv.getCvTermCategory())) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal terms give equal hashes.
        int result = 17;
        result = 37 * result + this.getCvName().hashCode();
        result = 37 * result + this.getCvTermCategory().hashCode();
        return result;
    }


}
