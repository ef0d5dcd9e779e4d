package com.alvirio.nextprot.datamodel.search.topic;

import com.alvirio.nextprot.datamodel.search.IndexedValue;
import com.alvirio.nextprot.datamodel.search.QualityFilter;
import com.alvirio.nextprot.datamodel.search.QuickSearchTopic;
import com.alvirio.nextprot.datamodel.search.Searchable;
import com.alvirio.nextprot.datamodel.type.cv.QualityQualifier;
import com.alvirio.nextprot.datamodel.util.BeanUtils;
import com.alvirio.nextprot.exception.IndexException;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.util.StringUtils;

/**
 * TopicBuilder is a utility class, used to index a Searchable bean object into several categories, called topics. Each topic represents a content
 * from that bean, distributed in different topics by some business logic. The logic and the topics are built based on some annotations present on
 * the lucene bean object. Note: TopicMetadata holds, for each class, all the annotation metadata, topics, aggregations, etc
 */
public class TopicBuilder {

	private static Log logger = LogFactory.getLog(TopicBuilder.class);
	/**
	 * One config holder per concrete bean class. It is filled on first use by getMetadata and then
	 * reused.
	 */
	private Map<Class<? extends Searchable>, TopicConfigHolder> configHolders;

	public TopicBuilder() {
		configHolders = new LinkedHashMap<Class<? extends Searchable>, TopicConfigHolder>();
	}

	/**
	 * 
	 * For each topic of the searchable bean, this method compose the contents of that particular topic Receives a Searchable interface, and puts in its
	 * Map<QuickSearchTopic, List<Content>> topicContents the result of this method
	 * 
	 * The logic of combining values into proper topic contents is based on the annotations present in the object bean Searchable.
	 * 
	 * @see QuickSearchTopic, IndexFilter, Topic
	 * @param bean
	 */
	public <T extends Searchable> void buildTopics(T bean) {
		// Every topic must be stored in the bean before ALL is built, because concatenateContent
		// reads the contents already added.
		Set<QuickSearchTopic> topics = QuickSearchTopic.getFiltersForClass(bean.getClass()); // get the topics present on this bean
		for (QuickSearchTopic topic : topics) {
			buildTopic(bean, topic);
		}
		// store the values in the ALL field
		List<Content> allContents = concatenateContent(bean);
		bean.addContent(QuickSearchTopic.ALL, allContents);
	}

	/**
	 * Concatenate the value of certain topics in one topic, called ALL. That topic serves for free text search over all the indexed bean.
	 * 
	 * @param bean
	 * @return
	 */
	private <T extends Searchable> List<Content> concatenateContent(T bean) {
		// for each content/topic extract the content and put in the ALL field
		List<Content> allContents = new ArrayList<Content>();

		// ALL gets a copy of every other topic's contents, relabelled ALL but keeping each
		// content's quality. Topics that ALL lists as OR fields are left out.
		for (QuickSearchTopic topic : bean.getTopicContents().keySet()) {
			// put in ALL field all contents, except those from OR_FIELDS and ALL
			if (!topic.equals(QuickSearchTopic.ALL) && !QuickSearchTopic.ALL.getOrFields().contains(topic)) {
				for (Content c : bean.getTopicContents().get(topic)) {
					allContents.add(new Content(QuickSearchTopic.ALL.getLabel(), c.getContent(), c.getQuality()));
				}
			}
		}

		return allContents;
	}

	/**
	 * Returns a TopicMetadata for a certain topic + object.
	 * 
	 * @param bean
	 * @param topic
	 * @return
	 * @see TopicMetadata
	 */
	public <T extends Searchable> TopicMetadata getMetadata(T bean, QuickSearchTopic topic) {

		// init the config
		if (configHolders.get(bean.getClass()) == null)
			initConfig(bean.getClass());

		// Returns null when the topic is not one of this class's topics.
		return configHolders.get(bean.getClass()).getTopicConfig(topic);
	}

	// reads and caches the topic configuration of the class
	private <T extends Searchable> void initConfig(Class<T> clazz) {
		// readConfig runs before the holder is cached, so a cached holder is always fully read.
		TopicConfigHolder holder = new TopicConfigHolder(clazz);
		holder.readConfig();
		configHolders.put(clazz, holder);
	}

	/**
	 * propPerLevel carries the quality inherited from the enclosing bean. The top-level call
	 * passes none.
	 */
	private void addFieldValues(List<IndexedValue> values, Object bean, TopicMetadata metadata,
			QualityQualifier... propPerLevel) {
		// If no restriction accepts the bean, nothing from it or from its embedded objects is
		// added.
		if (!indexValue(bean, metadata.getRestrictions()))
			return;

		QualityQualifier qq = determineQuality(propPerLevel, bean);

		// the simple field case, either string type or indexedString
		for (PropertyDescriptor desc : metadata.getTopicPropertyDescriptors().keySet()) {

			try {
				// A non-null bridge means the value is extracted by that bridge. A null entry
				// means the property is read directly as a String.
				if (metadata.getTopicPropertyDescriptors().get(desc) != null) {

					// extract the value from the bean through the bridge set by the Topic annotation
					TopicBridge bridge = (TopicBridge) metadata.getTopicPropertyDescriptors().get(desc);
					IndexedValue indexedValue = bridge.getIndexedValue(bean, desc);
					if (indexedValue != null)
						values.add(indexedValue);
				} else {
					// grab the content of this prop
					String value = (String) desc.getReadMethod().invoke(bean);

					// add the content only if not an empty string
					if (StringUtils.hasText(value)) {
						// Plain string values get boost 1 and the quality resolved for this bean.
						values.add(new IndexedValue(value, 1.0f, qq));
					}
				}
			} catch (Exception e) {
				// Any reflection or bridge failure aborts the whole build as IndexException.
				logger.error(desc.getPropertyType());
				throw new IndexException(e);
			}
		}

		if (!metadata.getEmbeddedMetadata().isEmpty()) {
			// iterate through all embedded props for this bean
			cascadeIndexToEmbededObjects(values, bean, metadata, qq);
		}
	}

	/**
	 * Iterate recursively through all fields and indexes all that are annotated with topic, and some rules apply
	 * 
	 * @param values
	 * @param bean
	 * @param metadata
	 */
	private void cascadeIndexToEmbededObjects(List<IndexedValue> values, Object bean, TopicMetadata metadata,
			QualityQualifier qq) {
		for (PropertyDescriptor propertyDesc : metadata.getEmbeddedMetadata().keySet()) {
			// Null when the embedding annotation declared no filters; indexValue then accepts
			// every element.
			List<TopicRestriction> restrictions = metadata.getRestrictionsForEmbedded().get(propertyDesc);

			try {
				if (BeanUtils.isCollection(propertyDesc.getPropertyType())) {
					// embedded prop is a collection

					Collection<?> embeddedObjects = (Collection<?>) propertyDesc.getReadMethod().invoke(bean);
					if (embeddedObjects == null)
						continue;
					for (Object o : embeddedObjects) {
						// Each collection element is filtered on its own. Rejected elements are
						// skipped, while the others recurse with qq as their inherited quality.
						boolean shouldIndex = indexValue(o, restrictions);

						// set values for next level only if the restriction applies
						if (shouldIndex) {
							TopicMetadata embMeta = metadata.getEmbeddedMetadata().get(propertyDesc);
							addFieldValues(values, o, embMeta, qq);
						}
					}

				} else {
					// simple object

					Object embeddedObject = propertyDesc.getReadMethod().invoke(bean);
					if (embeddedObject == null)
						continue;
					TopicMetadata embMeta = metadata.getEmbeddedMetadata().get(propertyDesc);
					addFieldValues(values, embeddedObject, embMeta, qq);
				}

			} catch (Exception e) {
				e.printStackTrace();
				throw new IndexException(e);
			}
		}
	}

	/**
	 * The bean's own QualityFilter value wins, then the inherited quality, then GOLD. For example,
	 * an embedded element whose filter returns null takes its parent's quality.
	 */
	private QualityQualifier determineQuality(QualityQualifier[] propPerLevel, Object bean) {
		QualityQualifier qq = null;
		if (QualityFilter.class.isAssignableFrom(bean.getClass())) {
			qq = ((QualityFilter) bean).getQualityFilter();
		}

		if (qq == null) {
			qq = propPerLevel.length > 0 ? propPerLevel[0] : QualityQualifier.GOLD;
		}
		return qq;
	}

	/**
	 * Returns true if an object should be index, based on its restrictions set in the annotations, and its values
	 * 
	 * @param bean
	 * @param restrictions
	 * @return
	 */
	private boolean indexValue(Object bean, List<TopicRestriction> restrictions) {

		// No restrictions means index everything. Otherwise one accepting restriction is enough.
		if (restrictions == null || restrictions.isEmpty())
			return true;
		boolean include = false;
		for (TopicRestriction restriction : restrictions) {
			include = restriction.includeValue(bean);
			// index only if this filter applies to the value
			if (include)
				break;
		}
		return include;
	}

	/**
	 * Wraps each value into a Content for the given field name
	 * 
	 * @param values
	 * @param fieldName
	 * @return
	 */
	private List<Content> aggregate(List<IndexedValue> values, String fieldName) {
		List<Content> contents = new ArrayList<Content>();
		for (IndexedValue value : values) {

			// The Content constructor rejects a field name that is not a QuickSearchTopic label.
			contents.add(new Content(fieldName, value.getValue(), value.getQuality()));
		}

		return contents;
	}

	/**
	 * Builds the Topic contents for 1 topic, giving an object that implements Searchable. The logic to build the contents of the topic depend strongly on
	 * the annotations that specify the building of each topic: concatenation of current object fields plus fields from neighbor objects,
	 * issuing of filters, etc
	 * 
	 * @param bean
	 * @param topic
	 */
	public <T extends Searchable> void buildTopic(T bean, QuickSearchTopic topic) {

		TopicMetadata metadata = getMetadata(bean, topic);
		List<IndexedValue> values = new ArrayList<IndexedValue>();

		// No inherited quality here, so the bean's own filter or GOLD applies.
		addFieldValues(values, bean, metadata);

		// group all the values into topics and store then in the bean attribute
		List<Content> content = aggregate(values, topic.getLabel());
		bean.addContent(topic, content);
	}
	
	
}
