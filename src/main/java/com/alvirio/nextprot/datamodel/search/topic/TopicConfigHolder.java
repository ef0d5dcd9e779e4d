package com.alvirio.nextprot.datamodel.search.topic;

import com.alvirio.nextprot.datamodel.search.IndexFilter;
import com.alvirio.nextprot.datamodel.search.IndexedString;
import com.alvirio.nextprot.datamodel.search.QuickSearchTopic;
import com.alvirio.nextprot.datamodel.search.Searchable;
import com.alvirio.nextprot.datamodel.search.Topic;
import com.alvirio.nextprot.datamodel.search.Topics;
import com.alvirio.nextprot.datamodel.util.BeanUtils;
import com.alvirio.nextprot.exception.IndexException;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class acts like a Map that holds TopicMetadata for a certain class Reads the annotations from the passed class, matches the appropriate
 * metadata against the existing topics, and init the TopicMetadata objects
 */
public class TopicConfigHolder {

	private static Log logger = LogFactory.getLog(TopicConfigHolder.class);

	private final Class<? extends Searchable> clazz;
	private final List<TopicMetadata> config;
	/**
	 * Per topic, the properties marked recursive that have already been expanded. This stops
	 * endless descent into self-referencing types.
	 */
	private final Map<QuickSearchTopic, List<PropertyDescriptor>> recursiveProperties;

	/**
	 * Initializes the config with the topics and its filters for this class
	 * 
	 * @param clazz
	 */
	public TopicConfigHolder(Class<? extends Searchable> clazz) {
		this.clazz = clazz;
		this.config = new ArrayList<TopicMetadata>();
		this.recursiveProperties = new LinkedHashMap<QuickSearchTopic, List<PropertyDescriptor>>();
		// Creates one empty TopicMetadata per topic of the class. They stay empty until readConfig
		// is called.
		initConfig();
	}

	private void initConfig() {
		// read the topics from this class
		Set<QuickSearchTopic> topics = QuickSearchTopic.getFiltersForClass(clazz);
		for (QuickSearchTopic topic : topics) {
			config.add(new TopicMetadata(topic));
			recursiveProperties.put(topic, new ArrayList<PropertyDescriptor>());
		}
	}

	public void readConfig() {

		// transform the object in a properties map
		List<Field> beanFields = BeanUtils.getFields(clazz);
		for (TopicMetadata topicMetadata : config) {
			// ALL is not read from annotations; TopicBuilder fills it from the other topics.
			if (topicMetadata.getTopic().equals(QuickSearchTopic.ALL))
				continue;
			buildTopicMetadata(beanFields, topicMetadata, null);
		}
	}

	private void buildTopicMetadata(List<Field> beanFields, TopicMetadata topicMetadata, Topic topicFromEmbeddingClass) {
		for (Field field : beanFields) {

			// process TOPIC & TOPICS ANNOTATIONS, fields without annotation are skipped
			Topics topics = field.getAnnotation(Topics.class);

			// A field carries either a single @Topic or a @Topics container. Fields with neither
			// are skipped.
			if (topics == null) {
                final Topic topicAnn = field.getAnnotation(Topic.class);
                if (topicAnn == null) continue;
                processTopicAnnotation(field, topicMetadata, topicAnn);
			}

			else {
				// iterate through all topic annotations and check if the quick search is part of one of them
				for (Topic topicAnn : topics.value()) {
                    processTopicAnnotation(field, topicMetadata, topicAnn);
                }
			}
		}
	}

	private void processTopicAnnotation(Field field, TopicMetadata topicMetadata, Topic topic) {

		// An annotation applies if it names this topic or names ALL. It is then limited by
		// indexClass.
		boolean include = topicMetadata.checkQuickSearchTopic(topic) || isDefaultAnnotation(topic);
		include = include ? indexField(topic) : false;
		// control the recursive means look into the class a field that has only the recursive annotation and at least one topic...
		// only the first encounter of that prop should be process, otherwise infinite recursion loop occurs
		if (include && topic.isRecursive()) {
			if (recursiveProperties.get(topicMetadata.getTopic()).contains(getTopicPropertyDescriptor(field)))
				include = false;
			else
				recursiveProperties.get(topicMetadata.getTopic()).add(getTopicPropertyDescriptor(field));

		}

		if (!include)
			return;

		// see if the field is allowed to be index
		IndexFilter[] filters = topic.indexFilter().length > 0 ? topic.indexFilter() : null;

		PropertyDescriptor propDesc = getTopicPropertyDescriptor(field);
		logger.debug("topic annot: " + propDesc.getName());

        // Each included annotation overwrites this value, so the last one processed wins.
        topicMetadata.setIndex(topic.index());

		// if this is a bean or a collection, read recursively the annotations for embedded class
		if (BeanUtils.isCollection(propDesc.getPropertyType()) || BeanUtils.isBaseBean(propDesc.getPropertyType())) {
			processEmbedded(topicMetadata, propDesc, topic);

			// else is a simple field: string type or IndexedString
		} else if (propDesc.getPropertyType().equals(String.class) || propDesc.getPropertyType().equals(IndexedString.class)) {
			processBridge(topicMetadata, topic, propDesc);

			// restrict indexing of the declaring object by the declared filters
			if (filters != null) {
				processFilters(field, topicMetadata, filters);
			}

		} else {
			throw new IndexException("Unsuported class type for aggregating data in a quick search topic: "
					+ propDesc.getPropertyType());
		}

	}

	private void processEmbedded(TopicMetadata topicMetadata, PropertyDescriptor propDesc, Topic topicFromEmbeddingClass) {

		TopicMetadata embeddedTM = new TopicMetadata(topicMetadata.getTopic());
        // The embedded metadata is registered before recursion, so the structure exists even if
        // the embedded class adds no fields.
        topicMetadata.getEmbeddedMetadata().put(propDesc, embeddedTM);

		// get the obj type from collection, annotation or plain object
		Class<?> embeddedClass = BeanUtils.isCollection(propDesc.getPropertyType()) ? BeanUtils.getActualTypeArgumentsForCollection(propDesc)[0]
				: propDesc.getPropertyType();

		// this allows to treat the collection as a prop with many IndexedString objects and restrict its indexation
		if (topicFromEmbeddingClass.indexFilter().length > 0) {
			List<TopicRestriction> restrictions = buildRestrictions(embeddedClass, topicFromEmbeddingClass.indexFilter());
			topicMetadata.getRestrictionsForEmbedded().put(propDesc, restrictions);
		}

		// With a bridge, the embedded class's own annotations are not read; the bridge converts
		// each element.
		if (topicFromEmbeddingClass.topicBridgeImpl() != null && topicFromEmbeddingClass.topicBridgeImpl().length > 0) {
			processBridge(embeddedTM, topicFromEmbeddingClass, propDesc);
		} else {
			List<Field> embeddedFields = BeanUtils.getFields(embeddedClass);
			buildTopicMetadata(embeddedFields, embeddedTM, topicFromEmbeddingClass);
		}
	}

	private void processFilters(Field field, TopicMetadata topicMetadata, IndexFilter[] filters) {

		Class<?> objectClass = field.getDeclaringClass();
		List<TopicRestriction> restrictions = buildRestrictions(objectClass, filters);
		topicMetadata.getRestrictions().addAll(restrictions);
	}

	private void processBridge(TopicMetadata topicMetadata, Topic topic, PropertyDescriptor propDesc) {
		TopicBridge tb = null;
		if (topic.topicBridgeImpl() != null && topic.topicBridgeImpl().length > 0)
			try {
				// The bridge class needs a public no-argument constructor. One instance is created
				// per annotated property and reused for every bean.
				tb = (TopicBridge) topic.topicBridgeImpl()[0].getConstructor().newInstance();
			} catch (Exception e) {
				throw new IndexException("Error instanciating " + topic.topicBridgeImpl()[0].getSimpleName());
			}

		// A null bridge is stored deliberately; TopicBuilder then reads the property as a String.
		topicMetadata.getTopicPropertyDescriptors().put(propDesc, tb);
	}

	/**
	 * From an array of IndexFilter, retrive the method and easch of the possible values, for a certain class
	 * 
	 * @param beanClass
	 * @param filters
	 * @return
	 */
	private List<TopicRestriction> buildRestrictions(Class<?> beanClass, IndexFilter[] filters) {
		List<TopicRestriction> restrictions = new ArrayList<TopicRestriction>();
		for (IndexFilter f : filters) {

			try {
				// retrive the method to be applied on the bean
				Method method = beanClass.getMethod(f.methodName());
				List<Enum<?>> possibleValues = new ArrayList<Enum<?>>();

				for (String s : f.expectedValue()) {
					// match enum values with the expected value properly by converting it into Enum instance
					@SuppressWarnings({ "rawtypes", "unchecked" })
					Enum<?> e = Enum.valueOf(f.typeClass(), s);
					if (e != null) {
						possibleValues.add(e);
					} else {
						throw new IndexException("No enum for: " + f.typeClass() + " with name: " + s);
					}
				}

				TopicRestriction restriction = new TopicRestriction(method, possibleValues, f.include());
				restrictions.add(restriction);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				throw new IndexException("Error while processing indexFilters. " + f.methodName(), e);
			}
		}

		return restrictions;
	}

	private boolean isDefaultAnnotation(Topic topicAnnotation) {
		// Annotations targeting ALL count as matching every topic.
		return topicAnnotation.topicName().equals(QuickSearchTopic.ALL);
	}

	@SuppressWarnings({ "rawtypes" })
	private boolean indexField(Topic topic) {
		// An empty indexClass applies the annotation to every class. Otherwise the holder's
		// top-level class, even for embedded fields, must be a subclass of one listed class.
		if (topic.indexClass().length == 0)
			return true;

		for (Class indexClass : topic.indexClass()) {
			try {
				// throws exception if not possible to cast to this class
				clazz.asSubclass(indexClass);
				return true;

			} catch (ClassCastException e) {
				// not possible to cast, continue to the next class
				continue;
			}
		}

		return false;
	}

	private PropertyDescriptor getTopicPropertyDescriptor(Field field) {
		// Looked up on the declaring class, so fields inherited from a superclass resolve there.
		PropertyDescriptor propDesc = org.springframework.beans.BeanUtils.getPropertyDescriptor(field.getDeclaringClass(),
				field.getName());
		return propDesc;
	}

	public TopicMetadata getTopicConfig(QuickSearchTopic topic) {
		for (TopicMetadata tm : config) {
			if (tm.getTopic().equals(topic))
				return tm;
		}
		// Null for a topic that is not among this class's topics.
		return null;
	}

	public List<TopicMetadata> getConfig() {
		return config;
	}
}
