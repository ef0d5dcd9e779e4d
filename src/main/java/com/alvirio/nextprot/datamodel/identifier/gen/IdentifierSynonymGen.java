/*
 * Abstract bean for one alternative name of a SequenceIdentifier, with its type, qualifier,
 * main-name flag, source Resource and datasource. Synonyms can form a tree through parentSynonym
 * and childSynonyms. Only synonymName is marked for full-text indexing, and topic annotations
 * attach it to three quick-search topics. All members are plain accessors with no checks.
 */
package com.alvirio.nextprot.datamodel.identifier.gen;

import com.alvirio.nextprot.datamodel.BaseBean;
import com.alvirio.nextprot.datamodel.cv.CvDatasource;
import com.alvirio.nextprot.datamodel.identifier.IdentifierSynonym;
import com.alvirio.nextprot.datamodel.identifier.SequenceIdentifier;
import com.alvirio.nextprot.datamodel.resource.Resource;
import com.alvirio.nextprot.datamodel.search.QuickSearchTopic;
import com.alvirio.nextprot.datamodel.search.Topic;
import com.alvirio.nextprot.datamodel.search.Topics;
import com.alvirio.nextprot.datamodel.search.topic.GeneNameTopicBridge;
import com.alvirio.nextprot.datamodel.search.topic.MainNameTopicBridge;
import com.alvirio.nextprot.datamodel.type.cv.SynonymQualifier;
import com.alvirio.nextprot.datamodel.type.cv.SynonymType;

import java.util.Set;

import org.hibernate.search.annotations.Field;
import org.hibernate.search.annotations.Index;
import org.hibernate.search.annotations.Store;

public abstract class IdentifierSynonymGen extends BaseBean {

	private Long id;

	private Integer hbnVersion;

	/**
	 * Hibernate Search indexes this field tokenized, so the name is split into terms for matching.
	 * Store.NO keeps the raw value out of the index, so a search hit must load the entity to show
	 * the name.
	 */
	@Field(index=Index.TOKENIZED, store=Store.NO)
	@Topics({
		// This first topic names no bridge class, while MAIN_NAME and GENE_NAME each name their
		// own bridge implementation for the value.
		@Topic(topicName=QuickSearchTopic.NAME_IDENTIFIER),
		@Topic(topicName=QuickSearchTopic.MAIN_NAME, topicBridgeImpl=MainNameTopicBridge.class),
		@Topic(topicName=QuickSearchTopic.GENE_NAME, topicBridgeImpl=GeneNameTopicBridge.class)
	})
	private String synonymName;

	private SynonymType synonymType;
	private SynonymQualifier synonymQualifier;
	/**
	 * Boxed Boolean, so it may be null as well as true or false. Nothing here limits how many
	 * synonyms of one identifier are marked main.
	 */
	private Boolean isMain;
	private Resource source;
	private CvDatasource datasource;

	private SequenceIdentifier sequenceIdentifier;

	/**
	 * The parent and child links are set on their own: setParentSynonym does not add this synonym
	 * to the parent's childSynonyms, and setChildSynonyms does not set each child's parent.
	 * Callers must update both sides.
	 */
	private IdentifierSynonym parentSynonym;
	private Set<IdentifierSynonym> childSynonyms;


	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getSynonymName() {
		return synonymName;
	}

	public void setSynonymName(String synonymName) {
		this.synonymName = synonymName;
	}
	public SynonymType getSynonymType() {
		return synonymType;
	}

	public void setSynonymType(SynonymType synonymType) {
		this.synonymType = synonymType;
	}

	public Resource getSource() {
		return source;
	}

	public void setSource(Resource source) {
		this.source = source;
	}

	public Boolean getIsMain() {
		return isMain;
	}

	public void setIsMain(Boolean isMain) {
		this.isMain = isMain;
	}

	public Integer getHbnVersion() {
		return hbnVersion;
	}

	public void setHbnVersion(Integer hbnVersion) {
		this.hbnVersion = hbnVersion;
	}

	public SequenceIdentifier getSequenceIdentifier() {
		return sequenceIdentifier;
	}

	public void setSequenceIdentifier(SequenceIdentifier sequenceIdentifier) {
		this.sequenceIdentifier = sequenceIdentifier;
	}

	public CvDatasource getDatasource() {
		return datasource;
	}

	public void setDatasource(CvDatasource datasource) {
		this.datasource = datasource;
	}

	public SynonymQualifier getSynonymQualifier() {
		return synonymQualifier;
	}

	public void setSynonymQualifier(SynonymQualifier synonymQualifier) {
		this.synonymQualifier = synonymQualifier;
	}

	public IdentifierSynonym getParentSynonym() {
		return parentSynonym;
	}

	public void setParentSynonym(IdentifierSynonym parentSynonym) {
		this.parentSynonym = parentSynonym;
	}

	public Set<IdentifierSynonym> getChildSynonyms() {
		return childSynonyms;
	}

	public void setChildSynonyms(Set<IdentifierSynonym> childSynonyms) {
		this.childSynonyms = childSynonyms;
	}

}
