/*
 * Holds the search-indexing metadata for one quick-search topic: how its fields are indexed, which
 * bean properties feed it (each with an optional bridge), nested metadata for embedded properties,
 * and enum restrictions for the topic itself and for each embedded property. The list and maps
 * start empty and are handed out directly by the getters, so callers fill them in place. toString
 * walks the whole tree through toStringIndent, sorting properties by name so the output order does
 * not depend on HashMap iteration.
 */
package com.alvirio.nextprot.datamodel.search.topic;

import com.alvirio.nextprot.datamodel.search.QuickSearchTopic;
import com.alvirio.nextprot.datamodel.search.Topic;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.hibernate.search.annotations.Index;

public class TopicMetadata {
	final QuickSearchTopic topic;
	/**
	 * Starts as ANALYZED; setIndex is the only method that changes it, and it can only switch it
	 * to NOT_ANALYZED.
	 */
	org.apache.lucene.document.Field.Index index = org.apache.lucene.document.Field.Index.ANALYZED;
	final List<TopicRestriction> restrictions = new ArrayList<TopicRestriction>();
	final Map<PropertyDescriptor, TopicBridge> topicPropertyDescriptors = new HashMap<PropertyDescriptor, TopicBridge>();
	final Map<PropertyDescriptor, TopicMetadata> embeddedTopicMetadata = new HashMap<PropertyDescriptor, TopicMetadata>();
	final Map<PropertyDescriptor, List<TopicRestriction>> restrictionsForEmbedded = new HashMap<PropertyDescriptor, List<TopicRestriction>>();
	
	public TopicMetadata(final QuickSearchTopic topic) {
		this.topic = topic;
	}
	
	public boolean checkQuickSearchTopic(final Topic topic) {
		// True only when the name carried by the given Topic equals the topic this metadata was
		// built for.
		return this.topic.equals(topic.topicName());
	}
	
	/**
	 * The topic to aggregate documents by.
	 */
	public QuickSearchTopic getTopic() {
		return topic;
	}
	
	public org.apache.lucene.document.Field.Index getIndex() {
		return index;
	}
	
	protected void setIndex(final Index hibernateIndex) {
		// Any other Hibernate Index leaves the value unchanged, so a later call never reverts
		// NOT_ANALYZED back to ANALYZED.
		if (hibernateIndex.equals(Index.UN_TOKENIZED)) {
			//we tokenize by default, otherwise we're using Hibernate Document.UN_TOKENIZED
			this.index = org.apache.lucene.document.Field.Index.NOT_ANALYZED;
		}
	}
	
	public Map<PropertyDescriptor, TopicBridge> getTopicPropertyDescriptors() {
		return topicPropertyDescriptors;
	}
	
	private Map<PropertyDescriptor, TopicBridge> getSortedTopicPropertyDescriptors() {
		if (getTopicPropertyDescriptors() == null) {
			return null;
		}
		// Ordering by property name makes the output alphabetical; two descriptors with the same
		// name would collapse into a single entry.
		Map<PropertyDescriptor, TopicBridge> m = new TreeMap<PropertyDescriptor, TopicBridge>(new Comparator<PropertyDescriptor>() {
			@Override
			public int compare(PropertyDescriptor p1,
					PropertyDescriptor p2) {
				return p1.getName().compareTo(p2.getName());
			}
		});
		m.putAll(this.topicPropertyDescriptors);
		return m; 
	}
	
	public List<TopicRestriction> getRestrictions() {
		return restrictions;
	}
	
	public Map<PropertyDescriptor, TopicMetadata> getEmbeddedMetadata() {
		return embeddedTopicMetadata;
	}
	private Map<PropertyDescriptor, TopicMetadata> getSortedEmbeddedMetadata() {
		if (this.embeddedTopicMetadata == null) {
			return null;
		}
		Map<PropertyDescriptor, TopicMetadata> m = new TreeMap<PropertyDescriptor, TopicMetadata>(new Comparator<PropertyDescriptor>() {
			@Override
			public int compare(PropertyDescriptor p1,
					PropertyDescriptor p2) {
				return p1.getName().compareTo(p2.getName());
			}
		});
		m.putAll(embeddedTopicMetadata);
		return m; 
	}

	public Map<PropertyDescriptor, List<TopicRestriction>> getRestrictionsForEmbedded() {
		return restrictionsForEmbedded;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("\n").append(getTopic()).append("\n");
		sb = toStringIndent(0, sb);
		return sb.toString();
	}
	/**
	 * Appends this level's direct properties with their bridge class names, then its restrictions,
	 * closed by "]" and a newline; restrictions print only when at least one direct property
	 * exists. Each embedded property then starts a new indented line with " [", recurses one level
	 * deeper and lists any restrictions registered for that property.
	 */
	protected StringBuilder toStringIndent(int tabNum, StringBuilder sb) {
		if (! getTopicPropertyDescriptors().isEmpty()) {
			for (PropertyDescriptor desc : this.getSortedTopicPropertyDescriptors().keySet()) {
				sb.append(desc.getName()).append("; ");
				
				if (getTopicPropertyDescriptors().get(desc) != null) {
					sb.append("bridge: ").append(getTopicPropertyDescriptors().get(desc).getClass().getSimpleName()).append("; ");
				}
			}
			if (getRestrictions() != null) {
				for (TopicRestriction res : getRestrictions()) {
					sb.append(res.toString());
				}
			}
			sb.append("]").append("\n");
		}
		if (! getEmbeddedMetadata().isEmpty()) {
			for (PropertyDescriptor desc : this.getSortedEmbeddedMetadata().keySet()) {
				// The top-level call passes 0, so first-level embedded properties get one tab and
				// theirs get two.
				appendTab(sb, tabNum +1);
				sb.append(desc.getName()).append(" [");
				TopicMetadata tm = getEmbeddedMetadata().get(desc);
				tm.toStringIndent(tabNum +1, sb);
				
				if (getRestrictionsForEmbedded().containsKey(desc)) {
					for (TopicRestriction res : getRestrictionsForEmbedded().get(desc)) {
						appendTab(sb, tabNum +1);
						sb.append("Restrictions: ").append(res.toString());
					}
				}
			}
		}
		return sb;
	}
	
	private void appendTab(StringBuilder sb, int tabNum) {
		// A count below 1 appends nothing.
		if (tabNum < 1) {
			return;
		}
		for (int i=0; i < tabNum; i++) {
			sb.append("\t");
		}
	}
}
