/*
 * Models a publication resource that also feeds a full-text search index: class and field bridges
 * turn its filter list, per-topic content map and related tags into index fields, and an injected
 * property names the query that fills searchFilters. Identity rests on an MD5 digest. getDbXrefMd5
 * picks a reference xref: a PubMed xref, or else the single xref of a DOCUMENT. computeMd5 hashes
 * that xref's accession, or else the title, text date and author names, and getMd5 computes the
 * digest when it is empty. The author and xref mutators and onFlushDirty recompute the digest, and
 * equals and hashCode compare it.
 */
package com.alvirio.nextprot.datamodel.resource;

import com.alvirio.nextprot.dao.tag.TagMatchDTO;
import com.alvirio.nextprot.datamodel.Taggable;
import com.alvirio.nextprot.datamodel.resource.gen.PublicationGen;
import com.alvirio.nextprot.datamodel.search.CustomAnalyzer;
import com.alvirio.nextprot.datamodel.search.FilterDTO;
import com.alvirio.nextprot.datamodel.search.InjectedIndexPropertiesConfig;
import com.alvirio.nextprot.datamodel.search.InjectedProperty;
import com.alvirio.nextprot.datamodel.search.InjectedPropertyType;
import com.alvirio.nextprot.datamodel.search.QuickSearchTopic;
import com.alvirio.nextprot.datamodel.search.RelatedObjectiveTagClassBridge;
import com.alvirio.nextprot.datamodel.search.SearchFilter;
import com.alvirio.nextprot.datamodel.search.SearchFiltersClassBridge;
import com.alvirio.nextprot.datamodel.search.SearchSort;
import com.alvirio.nextprot.datamodel.search.Searchable;
import com.alvirio.nextprot.datamodel.search.topic.Content;
import com.alvirio.nextprot.datamodel.search.topic.TopicContentClassBridge;
import com.alvirio.nextprot.datamodel.type.cv.PublicationType;
import com.alvirio.nextprot.datamodel.type.cv.ResourceType;
import com.alvirio.nextprot.datamodel.type.resource.PublicationXrefType;
import com.alvirio.nextprot.datamodel.util.BeanUtils;
import com.alvirio.nextprot.datamodel.util.ProxyHelper;
import com.alvirio.nextprot.datamodel.visitor.ResourceVisitor;
import com.alvirio.nextprot.exception.IndexException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringUtils;
import org.hibernate.search.annotations.ClassBridge;
import org.hibernate.search.annotations.ClassBridges;
import org.hibernate.search.annotations.Field;
import org.hibernate.search.annotations.FieldBridge;
import org.hibernate.search.annotations.Index;
import org.hibernate.search.annotations.Indexed;
import org.hibernate.search.annotations.Store;

/**
 * Three tokenized, unstored class bridges (publication, xref and all) share
 * TopicContentClassBridge and CustomAnalyzer; the sort annotation sets reverse only for
 * publicationDate.
 */
@Indexed
@ClassBridges({
	@ClassBridge(name = "publication", impl = TopicContentClassBridge.class, index = Index.TOKENIZED, store = Store.NO,
				 analyzer = @org.hibernate.search.annotations.Analyzer(impl = CustomAnalyzer.class)),
	@ClassBridge(name = "xref", impl = TopicContentClassBridge.class, index = Index.TOKENIZED, store = Store.NO,
				 analyzer = @org.hibernate.search.annotations.Analyzer(impl = CustomAnalyzer.class)),
	@ClassBridge(name="all", impl = TopicContentClassBridge.class, index=Index.TOKENIZED, store=Store.NO,
				 analyzer = @org.hibernate.search.annotations.Analyzer(impl = CustomAnalyzer.class))
})
@InjectedIndexPropertiesConfig(injectedProperties = {
	@InjectedProperty(queryName = "selectFiltersForPublication", indexedType = InjectedPropertyType.FILTER,
					  numberOfValues = 3, propertyName = "searchFilters")
})
@SearchSort(fields = {"publicationDate", "journal.journalName", "firstPage"},
			reverse = {true, false, false})
public class Publication extends PublicationGen implements Taggable, Searchable {

	private static final long serialVersionUID = -5620406448589913464L;

	public static final String TYPE = "Publication";

	// Indexed untokenized and stored under "filters"; stays null until addFilter first succeeds.
	@Field(name = "filters", index = Index.UN_TOKENIZED, store = Store.YES)
	@FieldBridge(impl = SearchFiltersClassBridge.class)
	private List<FilterDTO> searchFilters;

	// Indexed as "topics"; stays null until addContent first receives a non-empty list.
	@Field(name = "topics", index = Index.TOKENIZED, store = Store.YES,
		   analyzer = @org.hibernate.search.annotations.Analyzer(impl = CustomAnalyzer.class))
	@FieldBridge(impl = TopicContentClassBridge.class)
	private Map<QuickSearchTopic, List<Content>> topicContents;

	@Field(name = "objectiveTag.related.id", index = Index.UN_TOKENIZED, store = Store.NO)
	@FieldBridge(impl = RelatedObjectiveTagClassBridge.class)
	private List<TagMatchDTO> relatedTags;

	// Cached reference xref whose accession replaces the bibliographic fields in computeMd5;
	// getDbXrefMd5 resolves it, and setDbXrefMd5 or computeDbXrefMd5 can reset it.
	private DbXref dbXrefMd5;
	
	// Every constructor chains here, so the resource type is always PUBLICATION, the value
	// Resource.equals compares.
	public Publication() {
		super();
		this.setResourceType(ResourceType.PUBLICATION);
	}

	public Publication(Long id) {
		this();		
		this.id = id;		
	}

	public Publication(PublicationType type) {
		this();
		this.publicationType = type;
	}

	public List<FilterDTO> getFilters() {
		return searchFilters;
	}

	// Accepts only a label whose SearchFilter applies to Publication; an unknown or inapplicable
	// label throws IndexException instead of returning false. Duplicates are not checked, so
	// adding one label twice yields two entries.
	public boolean addFilter(String filterName, Boolean value) {
		SearchFilter filterType = SearchFilter.getTypeByLabel(filterName);
		if (filterType != null && filterType.getAppliedToClass().contains(Publication.class)) {
			if (searchFilters == null)
				searchFilters = new ArrayList<FilterDTO>();

			FilterDTO dto = new FilterDTO(filterType, value);
			return searchFilters.add(dto);
		}
		throw new IndexException("Invalid filter name [" + filterName + "]");
	}

	public Map<QuickSearchTopic, List<Content>> getTopicContents() {
		return topicContents;
	}

	// Replaces rather than appends: the topic's list is cleared and refilled, so a second call for
	// the same topic keeps only the new values. Null or empty values leave the map untouched and
	// return false. The topic must be one of those created in initTopicContents, since only those
	// have a list.
	public boolean addContent(QuickSearchTopic topic, List<Content> values) {
		if (values != null && !values.isEmpty()) {
			if (topicContents == null)
				this.initTopicContents();

			topicContents.get(topic).clear();
			return topicContents.get(topic).addAll(values);
		}
		return false;
	}
	
	// Creates one empty list per topic that applies to Publication; LinkedHashMap keeps the topics
	// in the order getFiltersForClass yields them.
	private void initTopicContents() {
		topicContents = new LinkedHashMap<QuickSearchTopic, List<Content>>();		
		for(QuickSearchTopic topic: QuickSearchTopic.getFiltersForClass(Publication.class)) {
			topicContents.put(topic, new ArrayList<Content>());
		}		
	}	

	@Override
	public void onFlushDirty() {
		this.computeMd5();
	}
	
	public DbXref getPubmedDbXref() {
		return retrievePublicationXref(PublicationXrefType.PubMed);
	}
	
	// Returns whatever the set's iterator yields first, so the result is only determinate with
	// exactly one xref; an empty set makes next() throw NoSuchElementException.
	public DbXref getSubmissionDbXref() {
		return getDbXrefs().iterator().next();
	}

	// Matches the xref's CV database name exactly against the enum constant name, so PubMed
	// matches only a database named "PubMed". Returns the first match in set order, or null when
	// there are no xrefs or none match.
	public DbXref retrievePublicationXref(PublicationXrefType xrefType) {
		if ((getDbXrefs() != null) && (!getDbXrefs().isEmpty())) {
			for (DbXref xref : getDbXrefs()) {
				if (xref.getCvDatabase().getCvName().equals(xrefType.name()))
					return xref;
			}
			return null;
		}
		return null;
	}

	// Delegates to the metadata publication of the PubMed xref; without a PubMed xref it returns
	// null.
	@Override
	public Publication getMetadata() {
		if(getPubmedDbXref() != null)
			return getPubmedDbXref().getMetadata();
		return null;
	}
	
	// Example: with no reference xref, title "A Study", text date "2001" and author "J. Doe" give
	// "astudy2001jdoe" after lowercasing and stripping non-word characters, so differences of
	// case, spacing or punctuation hash alike. With a reference xref only its accession counts, so
	// bibliographic edits leave the digest unchanged.
	public void computeMd5() {
		StringBuilder text = new StringBuilder();
		if (getDbXrefMd5() != null) {
			text.append(getDbXrefMd5().getAccession());
		} else {
			text.append(getTitle());
			text.append(getTextDate());
			if (getPubauthors() != null) {
				for (Pubauthor author : getPubauthors())
					text.append(author.getFullName());
			}
		}
		String md5 = DigestUtils.md5Hex(text.toString().toLowerCase().replaceAll("\\W", ""));
		this.setMd5(md5);
	}

	// Computes an empty or null stored digest on first read, so equals, hashCode and getUniqueName
	// have a value to use.
	@Override
	public String getMd5() {
		if (StringUtils.isEmpty(super.getMd5()))
			computeMd5();
		return super.getMd5();
	}
	
	@Override
	public void accept(ResourceVisitor visitor) {
		visitor.visit(this);
	}

	// Links both sides through BeanUtils, then recomputes the digest whether or not the link
	// succeeded, since author names feed it when there is no reference xref.
	public boolean addAuthor(Pubauthor author) {
		boolean succes = BeanUtils.addOneToManyAssociation(this, "pubauthors", author, "publication");
		this.computeMd5();
		return succes;
	}

	public boolean removeAuthor(Pubauthor author) {
		boolean succes = BeanUtils.removeOneToManyAssociation(this, "pubauthors", author, "publication");
		this.computeMd5();
		return succes;
	}

	// Links both sides of the many-to-many association; if the reverse add fails, removeDbXref
	// undoes the forward add and false is returned. The digest is recomputed in every case, but
	// getDbXrefMd5 keeps an already cached reference xref.
	public boolean addDbXref(DbXref xref) {
		boolean added = BeanUtils.addToSet(this, "dbXrefs", xref);	
		if(added) {
			added = BeanUtils.addToSet(xref, "publications", this);
			if(!added) {
				this.removeDbXref(xref);		
			}
		}
		this.computeMd5();
		return(added);
	}
	

	
	// Attempts both removals regardless and returns true only when both succeed.
	public boolean removeDbXref(DbXref xref) {
		boolean removed = BeanUtils.removeFromSet(this, "dbXrefs", xref);
		removed = (BeanUtils.removeFromSet(xref, "publications", this))?removed:false;
		this.computeMd5();
		return (removed);	
	}
	
	// Mapped and cited xrefs are one-sided sets: they touch neither the reverse side nor the
	// digest.
	public boolean addMappedDbXref(DbXref xref) {
		return BeanUtils.addToSet(this, "mappedDbXrefs", xref);
	}

	public boolean removeMappedDbXref(DbXref xref) {
		return BeanUtils.removeFromSet(this, "mappedDbXrefs", xref);
	}

	public boolean addCitedDbXref(DbXref xref) {
		return BeanUtils.addToSet(this, "citedDbXrefs", xref);
	}
	
	public boolean removeCitedDbXref(DbXref xref) {
		return BeanUtils.removeFromSet(this, "citedDbXrefs", xref);
	}	
	
	// Example: a PubMed accession 12345 gives "PMID_12345"; otherwise the name is "MD5_" followed
	// by the 32-hex-digit digest.
	public String getUniqueName() {
		if(getPubmedDbXref() != null)
			return"PMID_"+getPubmedDbXref().getAccession();
		return "MD5_"+getMd5();
	}
	
	public String getSummary() {
		return getTitle();
	}
	
	public String getType() {
		return TYPE;
	}
	
	public List<TagMatchDTO> getRelatedTags() {
		return relatedTags;
	}

	public void setRelatedTags(List<TagMatchDTO> relatedTags) {
		this.relatedTags = relatedTags;
	}
	
	// Resolves once and caches the result. A PubMed xref is preferred; failing that, a DOCUMENT
	// with exactly one xref uses that xref. When neither applies, the cache stays null and the
	// lookup runs again on the next call.
	public DbXref getDbXrefMd5() {
		
		if(dbXrefMd5 == null) {
			DbXref pubmedXref = retrievePublicationXref(PublicationXrefType.PubMed);
			if(pubmedXref!= null)
				dbXrefMd5 = pubmedXref;
			else {
				if((getPublicationType() != null) && getPublicationType().equals(PublicationType.DOCUMENT)) {
					DbXref xref = (getDbXrefs() != null && getDbXrefs().size() == 1)?getDbXrefs().iterator().next():null;
					if(xref != null) {
						dbXrefMd5 = xref;
					}
				}
				
			}
		}
		return dbXrefMd5;
	}

	// Rebuilds the cache from the given set rather than getDbXrefs, clearing it first so a null
	// set leaves it null. Unlike retrievePublicationXref, the loop keeps the last PubMed match in
	// iteration order.
	public void computeDbXrefMd5(Set<DbXref> dbXrefs) {
		
		dbXrefMd5 = null;
		
		if(dbXrefs == null) {
			return;
		}

		for(DbXref xref: dbXrefs) {
			if(xref.getCvDatabase().getCvName().equals(PublicationXrefType.PubMed.name())) {
				dbXrefMd5 = xref;
			}	
		}
		if(dbXrefMd5 == null && getPublicationType() != null && getPublicationType().equals(PublicationType.DOCUMENT) && dbXrefs.size() == 1)
			dbXrefMd5 = dbXrefs.iterator().next();
	}
	
	public void setDbXrefMd5(DbXref dbXref) {
		dbXrefMd5 = dbXref;
	}

	// After the superclass check passes, compares publication type and digest against the
	// unproxied other object.
	@Override
	public boolean equals(Object o) {
		if (!super.equals(o)) return false;
		Publication publication = (Publication) ProxyHelper.getObjectImplementation(o);
		if (!this.getPublicationType().equals(publication.getPublicationType())) return false;
		if (!this.getMd5().equals(publication.getMd5())) return false;
		return true;
	}

	// Mixes the same fields that equals compares, so the hash changes whenever the digest is
	// recomputed. A publication held in a hash set must not have its authors or xrefs changed
	// while it is there.
	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 37 * result + this.getPublicationType().hashCode();
		result = 37 * result + this.getMd5().hashCode();
		return result;
	}

}
