/*
 * A Hibernate Search field bridge that spreads one bean over several Lucene fields, one per
 * quick-search topic plus the shared ALL field. On its first set call it fixes the topic from the
 * field name and the bean class from the bean, then reflects once over @Topic and @Topics
 * annotated fields to build a tree of TopicMetadata nodes. Each node holds the String properties
 * to read, any TopicBridge used for them, restrictions on enum-valued getters, and child nodes for
 * embedded beans or collections. Every later set call walks that cached tree over the bean,
 * gathers IndexedValue entries and writes each one twice: into the topic field and into ALL.
 */
package com.alvirio.nextprot.datamodel.search;

import com.alvirio.nextprot.datamodel.search.topic.TopicBridge;
import com.alvirio.nextprot.datamodel.type.cv.QualityQualifier;
import com.alvirio.nextprot.datamodel.util.BeanUtils;
import com.alvirio.nextprot.exception.IndexException;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.hibernate.search.annotations.Index;
import org.hibernate.search.bridge.FieldBridge;
import org.hibernate.search.bridge.LuceneOptions;
import org.springframework.util.StringUtils;

/**
 * <p>
 * Indexes beans based on topic criteria. The final search document will have many more fields ( one for each topic and one "All" field)
 * </p>
 *
 */
@Deprecated
public class TopicClassBridge implements FieldBridge  {
	
	private Log logger = LogFactory.getLog(getClass());
	/**
	 * Class of the first bean indexed; it is cached, and the indexClass checks are made against it
	 * for every level of the tree.
	 */
	private Class<?> beanClass;
	/**
	 * Topic resolved from the bridged field name; it names the per-topic Lucene field.
	 */
	private QuickSearchTopic quickSearchTopic;
	/**
	 * Root of the metadata tree, built once in initConfiguration and reused by every later set
	 * call.
	 */
	private TopicMetadata topicMetadata;
	/**
	 * Descriptors of recursive properties already bound, so each one is descended into at most
	 * once while the tree is built.
	 */
	private List<PropertyDescriptor> recursiveProperties;
	
	/**
	 * Collects the bean's values through the metadata tree, writes them under the topic label,
	 * then writes the same list again under the ALL label with stored, term-vector options.
	 */
	public void set(String name, Object bean, Document doc, LuceneOptions luceneOptions) {
		
		if(luceneOptions!= null&& luceneOptions.getIndex().equals(Index.UN_TOKENIZED)) {
			System.err.println(luceneOptions.getIndex()+"UN_TOKENIZED---->"+bean.getClass().getSimpleName()+"."+name);
		}
		
		// Runs only on the first call; after it, every bean is read with the configuration taken
		// from the first bean's class and field name.
		if(beanClass == null && quickSearchTopic== null) {
			quickSearchTopic = QuickSearchTopic.getTypeByLabel(name);
			beanClass = bean.getClass();
			
			if(logger.isDebugEnabled()) {
			}
			
			initConfiguration();
		}
		
		List<IndexedValue> allValues = new ArrayList<IndexedValue>();
		List<IndexedValue> values = new ArrayList<IndexedValue>();
		
		values = addFieldValues(values, bean, topicMetadata);
		aggregate(values, quickSearchTopic.getLabel(), doc, this.topicMetadata.getIndex(),luceneOptions);
		// The same values go to ALL, so each value yields two Lucene fields.
		allValues.addAll(values);
		
		LuceneOptions allLuceneOptions = getLuceneOptionsForAll(luceneOptions);
		
		aggregate(allValues, QuickSearchTopic.ALL.getLabel(), doc,this.topicMetadata.getIndex(),allLuceneOptions);
	}
	
	/**
	 * Adds the values of one bean for one metadata node, then descends into its embedded beans;
	 * the quality is passed down so that a child without its own quality inherits its parent's.
	 */
	private List<IndexedValue> addFieldValues(List<IndexedValue> values, Object bean, TopicMetadata metadata, QualityQualifier... qualityParam) { 
		
		// When the node's restrictions reject the bean, neither its properties nor its embedded
		// beans are indexed.
		if(!indexValue(bean, metadata.getRestrictions())) return values;
					
		QualityQualifier quality = determineQuality(qualityParam, bean);
		
		for(PropertyDescriptor desc: metadata.getTopicPropertyDescriptors().keySet()) {
			
			try {
				
				// A null bridge means the property is read straight from its getter; a bridge
				// builds the IndexedValue itself and may return null to skip it.
				if(metadata.getTopicPropertyDescriptors().get(desc) != null) {	
					TopicBridge bridge = (TopicBridge) metadata.getTopicPropertyDescriptors().get(desc);
					IndexedValue value = bridge.getIndexedValue(bean, desc);

					if(value!=null) values.add(value);
				}
				else {
					// Only String properties are registered without being embedded, so this cast
					// matches them; null or blank text is skipped.
					String value = (String) desc.getReadMethod().invoke(bean);
					if(StringUtils.hasText(value))
					values.add(new IndexedValue(value, 1f, quality));
				}
				
			} catch (Exception e) {
				logger.error(desc.getPropertyType());
				throw new IndexException(e);
			}
		}
		
		if(!metadata.getEmbeddedMetadata().isEmpty()) {
			values = cascadeIndexToEmbededObjects(values, bean, metadata, quality);
		}
		return values;
	}

	/**
	 * For each embedded property, reads the object or collection and recurses into addFieldValues
	 * with the child metadata; a null object or collection is skipped.
	 */
	@SuppressWarnings("unchecked")
	private List<IndexedValue> cascadeIndexToEmbededObjects(List<IndexedValue> values, Object bean, TopicMetadata metadata, QualityQualifier quality) {
		
		for(PropertyDescriptor propertyDesc: metadata.getEmbeddedMetadata().keySet()) {
			// Null when the embedding topic declared no indexFilter, and indexValue then accepts
			// every element.
			List<IndexRestriction> restrictions = metadata.getRestrictionsForEmbedded().get(propertyDesc);
			try {
				
				if(BeanUtils.isCollection(propertyDesc.getPropertyType())) {
					
					Collection<?> embeddedObjects = (Collection) propertyDesc.getReadMethod().invoke(bean);
					
					if(embeddedObjects== null) continue;
					
					//loop through collecton of object and recurssivley add them
					for(Object embeddedObject: embeddedObjects) {
						 
						// The restriction is checked for each element, so a collection can be
						// indexed only in part.
						boolean indexEmbeddedObject = indexValue(embeddedObject, restrictions);
						
						if(indexEmbeddedObject) {
							values = addFieldValues(values, embeddedObject, metadata.getEmbeddedMetadata().get(propertyDesc), quality);
						}
					}
				}
				else {
					
					Object embeddedObject = propertyDesc.getReadMethod().invoke(bean);
					
					if(embeddedObject == null) continue;
					
					values = addFieldValues(values, embeddedObject, metadata.getEmbeddedMetadata().get(propertyDesc), quality);
				}
				
			}  catch (Exception e) {
				e.printStackTrace();
				throw new IndexException(e);
			}
		}
		
		return values;
	}
	
	/**
	 * Picks the quality in order: the bean's own QualityFilter value, then the parent's quality,
	 * then GOLD. For example, a root bean that is not a QualityFilter gets GOLD, and its children
	 * inherit GOLD unless they report their own.
	 */
	private QualityQualifier determineQuality(QualityQualifier[] param, Object bean) {
		
		QualityQualifier quality = null;
		
		if(QualityFilter.class.isAssignableFrom(bean.getClass())) {
			quality = ((QualityFilter)bean).getQualityFilter();
		}
		
		if(quality == null) {
			quality = param.length> 0 ? param[0]:QualityQualifier.GOLD;
		}
		
		return quality;
	}
	
	/**
	 * Restrictions are combined with OR: the bean is indexed when any one restriction accepts it,
	 * and rejected when all of them reject it.
	 */
	private boolean indexValue(Object bean, List<IndexRestriction> restrictions) {
		
		// when no restriction: always index value
		if(restrictions == null || restrictions.isEmpty()) return true;
	
		boolean include = false;
		
		for(IndexRestriction restriction: restrictions) {
			
			include = restriction.includeValue(bean);
			
			if(include) return include;
		}
		
		return include;
	}
	
	/**
	 * Adds one Lucene field per non-null value, boosted by the value's boost. A GOLD value goes
	 * into the plain field name; any other quality with label L goes into "<fieldName>_L". So one
	 * bean can fill several quality-specific fields.
	 */
	private void aggregate(List<IndexedValue> values, String fieldName, Document doc, Field.Index index, LuceneOptions luceneOptions) {
		
		for(IndexedValue value: values) {
			if(value == null)continue;
			 
			String indexedFieldName = fieldName;
			
			if(!value.getQuality().equals(QualityQualifier.GOLD)) {
				indexedFieldName = indexedFieldName+"_"+value.getQuality().getLabel();
			}
			Field field = new Field(indexedFieldName, value.getValue(), luceneOptions.getStore(), index, luceneOptions.getTermVector());
			field.setBoost(value.getBoost());
			doc.add(field);
		}
	}

	/**
	 * Resets the recursion guard and builds the whole metadata tree from the fields of the cached
	 * bean class.
	 */
	private void initConfiguration() {
		List<java.lang.reflect.Field> beanFields = BeanUtils.getFields(beanClass);
		topicMetadata = new TopicMetadata(quickSearchTopic);
		recursiveProperties = new ArrayList<PropertyDescriptor>();
		buildTopicMetadata(beanFields,topicMetadata,null);
	}
	
	private void buildTopicMetadata(List<java.lang.reflect.Field> beanFields, TopicMetadata topicMetadata, Topic topicFromEmbeddingClass) {
		
		for(java.lang.reflect.Field field: beanFields) {
			
			Topics topics =field.getAnnotation(Topics.class);
						
			if(topics == null) {
				
				Topic topicAnn = field.getAnnotation(Topic.class);
				if(topicAnn==null) continue;
				processTopicAnnotation(field, topicMetadata, topicAnn);
			}

			else 
				
				for(Topic topicAnn: topics.value()) {

					processTopicAnnotation(field, topicMetadata, topicAnn);
				}
		}
	}
	
	private boolean isDefaultAnnotation(Topic topicAnnotation) {
		return topicAnnotation.topicName().equals(QuickSearchTopic.ALL);
	}
	
	/**
	 * Binds one annotated field to the given node, either as a String leaf with an optional bridge
	 * and filters, or as an embedded bean or collection with its own child node.
	 */
	@SuppressWarnings("unchecked")
	private void processTopicAnnotation(java.lang.reflect.Field field, TopicMetadata topicMetadata ,Topic topic) {
		// A topic binds when it names this node's topic or is the ALL default, so ALL-tagged
		// fields appear in every topic.
		boolean bindToMetadata = topicMetadata.checkQuickSearchTopic(topic) || isDefaultAnnotation(topic);
		// The indexClass check can still drop a matching topic for the cached bean class.
		bindToMetadata = bindToMetadata ? indexField(topic) : false;
		
		// A recursive property is bound only the first time its descriptor is seen, which stops
		// endless descent through self-referencing embedded types. It is recorded only when bound.
		if(bindToMetadata && topic.isRecursive()) {
			if(recursiveProperties.contains(getTopicPropertyDescriptor(field))) bindToMetadata= false;
			else
			recursiveProperties.add(getTopicPropertyDescriptor(field));
		}

	
	
		if(!bindToMetadata) return;
		
		IndexFilter[] filters = topic.indexFilter().length>0 ? topic.indexFilter() : null;
		PropertyDescriptor propDesc = getTopicPropertyDescriptor(field);
		logger.debug("topic annot: "+propDesc.getName());
		
		// This only ever switches the node to NOT_ANALYZED, so one UN_TOKENIZED topic makes the
		// whole node untokenized.
		topicMetadata.setIndex(topic.index());
		
		// propDesc is not a collection and is not based on BaseBean : aggregate it. 
		if(!BeanUtils.isCollection(propDesc.getPropertyType()) && !BeanUtils.isBaseBean(propDesc.getPropertyType())) {
			
			// Leaf properties must be Strings; any other type stops the configuration with an
			// IndexException.
			if(!propDesc.getPropertyType().equals(String.class)) 
				 throw new IndexException("Unsuported class type for aggragating data in a quick search topic: "+propDesc.getPropertyType());
			
			// Only the first class in topicBridgeImpl is used, and it needs a public no-argument
			// constructor.
			TopicBridge bridge = null;
			//create topic bridge instance if found in topic topicBridgeInclude
			if(topic.topicBridgeImpl()!= null && topic.topicBridgeImpl().length> 0)

				try {
					bridge = topic.topicBridgeImpl()[0].getConstructor().newInstance();
				} catch (Exception e) {
					throw new IndexException("Error instanciating "+topic.topicBridgeImpl()[0].getSimpleName());
				}
			
			
			// A null bridge is stored on purpose; addFieldValues reads that as "use the getter".
			topicMetadata.getTopicPropertyDescriptors().put(propDesc, bridge);
			
			// Leaf filters are added to the node's own restrictions, so they decide whether the
			// whole bean at this level is indexed, not only this property.
			if(filters!=null)
				processFilters(field,topicMetadata, filters);
	
		}
		else {
			// Collections and BaseBean types become child nodes instead of leaf values.
			processEmbedded(topicMetadata,propDesc, topic);
		}
	}

	/**
	 * Returns true when indexClass is empty or when the cached bean class is a subclass of any
	 * listed class; asSubclass throws ClassCastException when it is not.
	 */
	@SuppressWarnings("unchecked")
	private boolean indexField(Topic topic) {
		if(topic.indexClass().length==0) return true;
		
		for(Class indexClass: topic.indexClass()) {
			try {
				beanClass.asSubclass(indexClass);
				return true;
			}catch(ClassCastException e) {}
		}
		return false;
	}

	/**
	 * Creates a child node for the same topic, turns the embedding topic's filters into
	 * per-element restrictions, and recurses into the embedded class's fields.
	 */
	private void processEmbedded(TopicMetadata topicMetadata, PropertyDescriptor propDesc, Topic topicFromEmbeddingClass) {
		
		TopicMetadata embeddedTM = new TopicMetadata(topicMetadata.getTopic());
		topicMetadata.getEmbeddedMetadata().put(propDesc, embeddedTM);
		
		
		// For a collection the element type is taken from the first generic type argument;
		// otherwise the declared property type is used.
		Class<?> embeddedClass = BeanUtils.isCollection(propDesc.getPropertyType()) ? BeanUtils.getActualTypeArgumentsForCollection(propDesc)[0] : propDesc.getPropertyType();
		
		// These restrictions are built against the embedded class, so the filter methods must
		// exist there.
		if(topicFromEmbeddingClass.indexFilter().length> 0) {
			List<IndexRestriction> restrictions = buildRestrictions(embeddedClass, topicFromEmbeddingClass.indexFilter());
			topicMetadata.getRestrictionsForEmbedded().put(propDesc, restrictions);
		}
		
		List<java.lang.reflect.Field> embeddedFields = BeanUtils.getFields(embeddedClass);
		
		buildTopicMetadata(embeddedFields,embeddedTM,topicFromEmbeddingClass);
	}
	
	/**
	 * Looks up the JavaBean property by the field's name on the class that declares the field, so
	 * the field needs matching bean accessors.
	 */
	private PropertyDescriptor getTopicPropertyDescriptor(java.lang.reflect.Field field) {
		PropertyDescriptor propDesc =  org.springframework.beans.BeanUtils.getPropertyDescriptor(field.getDeclaringClass(), field.getName());
		return propDesc;
	}
	
	/**
	 * Builds leaf filters against the field's declaring class, which is the class of the bean that
	 * addFieldValues checks.
	 */
	private void processFilters(java.lang.reflect.Field field, TopicMetadata topicMetadata,IndexFilter[] filters) {
		
		 Class<?> objectClass = field.getDeclaringClass();
		
		List<IndexRestriction> restrictions = buildRestrictions(objectClass, filters);
		topicMetadata.getRestrictions().addAll(restrictions);
		
	}
	
	/**
	 * Turns each IndexFilter into an IndexRestriction: a public no-argument getter on the given
	 * class, plus the enum constants named in expectedValue of typeClass.
	 */
	@SuppressWarnings("unchecked")
	private List<IndexRestriction> buildRestrictions(Class<?> beanClass, IndexFilter[] filters) {
		List<IndexRestriction> restrictions =  new ArrayList<IndexRestriction>();
		
		for(IndexFilter filter: filters) {
			try {
				Method method =  beanClass.getMethod(filter.methodName());
				
				List<Enum<?> > possibleValues = new ArrayList<Enum<?>>();
				for(String expectedValue: filter.expectedValue()){
					// Enum.valueOf throws IllegalArgumentException for a name that does not match
					// any constant of typeClass.
					Enum<?> possibleValue = Enum.valueOf(filter.typeClass(), expectedValue);
					
					if(possibleValue == null)
						throw new IndexException("No enum for: "+filter.typeClass()+" with name: "+expectedValue);
					
					possibleValues.add(possibleValue);
				}
				
				IndexRestriction restriction = new IndexRestriction(method, possibleValues, filter.include());
				
				restrictions.add(restriction);
				
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				throw new IndexException("Error while processing indexFilters. "+filter.methodName(), e);
			}	
		}
		
		return restrictions;
	}
	

	/**
	 * The ALL field is always stored with positions and offsets in its term vectors, whatever the
	 * topic options say; index and boost still come from the topic options.
	 */
	private LuceneOptions getLuceneOptionsForAll(final LuceneOptions fieldOptions) {
		
		LuceneOptions allOptions = new LuceneOptions() {
			
			@Override
			public Field.TermVector getTermVector() {
				return Field.TermVector.WITH_POSITIONS_OFFSETS;
			}
			
			@Override
			public Field.Store getStore() {
				return Field.Store.YES;
			}
			
			@Override
			public Field.Index getIndex() {
				return fieldOptions.getIndex();
			}
			
			@Override
			public Float getBoost() {
				return fieldOptions.getBoost();
			}
		};
		
		return allOptions;
	}
	
	
	/**
	 * Wrapper for topic documents to map a quicksearch topic to a list of index values
	 *
	 */
	private class TopicMetadata {
		
		/**
		 * Topic of this node; child nodes copy it from their parent, so the whole tree matches
		 * against one topic.
		 */
		final QuickSearchTopic topic;
		/**
		 * Starts as ANALYZED and changes only through setIndex.
		 */
		Field.Index index;
		
		/**
		 * Restrictions checked against the bean at this level before any of its values are read.
		 */
		final List<IndexRestriction> restrictions;
		/**
		 * String leaf properties mapped to their bridge, or to null to read the getter directly.
		 */
		final Map<PropertyDescriptor, TopicBridge> topicPropertyDescriptors;
		/**
		 * Child nodes for embedded beans or collections, keyed by the property that holds them.
		 */
		final Map<PropertyDescriptor, TopicMetadata> embeddedTopicMetadata;
		/**
		 * Per-property restrictions applied to each embedded object before descending into it.
		 */
		final Map<PropertyDescriptor, List<IndexRestriction>> restrictionsForEmbedded;
		
		public TopicMetadata(QuickSearchTopic topic) {super();
			index = Field.Index.ANALYZED;
			restrictions = new ArrayList<IndexRestriction>();
			topicPropertyDescriptors = new HashMap<PropertyDescriptor, TopicBridge>();
			embeddedTopicMetadata = new HashMap<PropertyDescriptor, TopicClassBridge.TopicMetadata>();
			restrictionsForEmbedded = new HashMap<PropertyDescriptor,  List<IndexRestriction>>();
			this.topic = topic;
		}

		/**
		 * Compares this node's topic with the annotation's topicName.
		 */
		public boolean checkQuickSearchTopic(Topic topic) {
			return this.topic.equals(topic.topicName());
		}

		public QuickSearchTopic getTopic() {
			return topic;
		}

		public Field.Index getIndex() {
			return index;
		}

		protected void setIndex(Index hibernateIndex) {
			if(hibernateIndex.equals(Index.UN_TOKENIZED)) {
				this.index = Field.Index.NOT_ANALYZED;
			}
		}

		public Map<PropertyDescriptor, TopicBridge> getTopicPropertyDescriptors() {
			return topicPropertyDescriptors;
		}
		
		public List<IndexRestriction> getRestrictions() {
			return restrictions;
		}
		
		public Map<PropertyDescriptor, TopicMetadata> getEmbeddedMetadata() {
			return embeddedTopicMetadata;
		}

		public Map<PropertyDescriptor, List<IndexRestriction>> getRestrictionsForEmbedded() {
			return restrictionsForEmbedded;
		}
		
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("\n").append(getTopic()).append("\n");
			sb=toStringIndent(0,sb);
			return sb.toString();
		}
		
		/**
		 * Prints leaf property names one tab deeper than the node, then each embedded property
		 * name followed by its own subtree, one level deeper again.
		 */
		protected StringBuilder toStringIndent(int tabNum, StringBuilder sb) {
			
			if(!getTopicPropertyDescriptors().isEmpty()) {
				appendTab(sb,tabNum);
				sb.append("Properties:\n");
				for(PropertyDescriptor desc: getTopicPropertyDescriptors().keySet()) {
					appendTab(sb,tabNum+1);
					sb.append(desc.getName()).append("\n");
				}
			}
			
			if(!getEmbeddedMetadata().isEmpty()) {		
				for(PropertyDescriptor desc: getEmbeddedMetadata().keySet()) {
					appendTab(sb,tabNum+1);
					sb.append(desc.getName()).append("\n");
					TopicMetadata tm =getEmbeddedMetadata().get(desc);
					tm.toStringIndent(tabNum+1, sb);
				}
			}
			
			return sb;
		}
		
		/**
		 * Zero or negative depths add no tabs.
		 */
		private void appendTab(StringBuilder sb, int tabNum) {
			if(tabNum<1) return;
			
			for(int i=0;i<tabNum;i++) sb.append("\t");
			
		}
	}
	
	/**
	 * One enum-valued getter test: the bean is accepted when the getter's value is in the list and
	 * include is YES, or when it is not in the list and include is NO.
	 */
	private class IndexRestriction {
		
		final Method method;
		final List<Enum<?>> possibleValues;
		/**
		 * True for YesNo.YES and false for every other value.
		 */
		final Boolean include;
		
		public IndexRestriction(Method method, List<Enum<?>> expectedValues, IndexFilter.YesNo include) {
			super();
			this.method = method;
			this.possibleValues = expectedValues;
			this.include = include.equals(IndexFilter.YesNo.YES);
		}

		/**
		 * With include YES and values [A], a getter returning A gives true and B gives false; with
		 * include NO the results swap. A null result is treated as absent from the list.
		 */
		public boolean includeValue(Object bean) {
			
			try {
				Enum<?> property = (Enum<?>) method.invoke(bean);
				
				return possibleValues.contains(property) ? include: !include;
			} catch (Exception e) {
					throw new IndexException("Error while checking restriction for object.",e);
			} 
		}
	}
}
