package com.alvirio.nextprot.datamodel.search.topic;

import com.alvirio.nextprot.datamodel.search.QuickSearchTopic;
import com.alvirio.nextprot.datamodel.search.Searchable;
import com.alvirio.nextprot.exception.IndexException;

import java.util.List;
import java.util.Map;

import org.apache.lucene.document.CompressionTools;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.hibernate.search.bridge.FieldBridge;
import org.hibernate.search.bridge.LuceneOptions;

/**
 * This is a special bridge for a Searchable lucene bean object. Different from the standard FieldBridge, this gets the list of Content
 * objects for a certain topic and add the content of each Content object to the document, under the field name matching the content.
 */
public class TopicContentClassBridge implements FieldBridge {

	/**
	 * Called once per Lucene field name. The name may carry a "_SILVER" quality suffix.
	 */
	public void set(String name, Object value, Document document, LuceneOptions luceneOptions) {
		if (value == null)
			return;

		if (!Searchable.class.isAssignableFrom(value.getClass()))
			return;

		Searchable bean = (Searchable) value;
		Map<QuickSearchTopic, List<Content>> topicContents = bean.getTopicContents();
		if (topicContents == null)
			return;

		// Example: "X_SILVER" becomes "X". Only this suffix is stripped, so other quality suffixes
		// must already be valid topic labels.
		String topicName = removeQuality(name);
		QuickSearchTopic topic = QuickSearchTopic.getTypeByLabel(topicName);
		if (topic == null)
			throw new IndexException(name + " is not a valid topic");

		List<Content> contents = topicContents.get(topic);
		if (contents == null || contents.isEmpty())
			return;

		storeAsBinary(name, contents, document, luceneOptions);
	}

	private void storeAsBinary(String name, List<Content> contents, Document document, LuceneOptions luceneOptions) {

		boolean boosted = false;
		for (Content c : contents) {
			// Only contents whose index field name equals the requested name are written. GOLD and
			// suffixed contents of one topic therefore go into separate fields.
			if (!c.getIndexFieldName().equals(name))
				continue; // skip irrelevant content

			// no store here: the stored value is added separately as a compressed binary field
			Field field = new Field(c.getIndexFieldName(), c.getContent(), Field.Store.NO, luceneOptions.getIndex(), luceneOptions.getTermVector());
			// Only the first field of this name gets the boost from the options, as Lucene multiplies
			// the boosts of same-named fields.
			if (!boosted) {
				field.setBoost(luceneOptions.getBoost());
				boosted = true;
			}
			document.add(field);

			// The stored copy is compressed, so readers must use CompressionTools.decompressString
			// to get the text back.
			if (luceneOptions.getStore().equals(Field.Store.YES)) {
				Field binaryStore = new Field(c.getIndexFieldName(), CompressionTools.compressString(c.getContent()),
						Field.Store.YES);
				document.add(binaryStore);
			}
		}
	}

	// alternative String storage, not used
	@SuppressWarnings("unused")
	private void storeAsString(String name, List<Content> contents, Document document, LuceneOptions luceneOptions) {
		int i = 0;
		for (Content c : contents) {

			i++;
			if (!c.getIndexFieldName().equals(name))
				continue; // skip irrelevant content
			Field field = new Field(c.getIndexFieldName(), c.getContent(), Field.Store.YES, luceneOptions.getIndex(), luceneOptions.getTermVector());
			field.setBoost(luceneOptions.getBoost());
			document.add(field);
		}
	}

	private String removeQuality(String name) {
		String topicName = name.indexOf("_SILVER") > 0 ? name.substring(0, name.indexOf("_SILVER")) : name;
		return topicName;
	}

	// counts the space separated words of all contents, not used
	@SuppressWarnings("unused")
	private Integer calculateWords(List<Content> contents) {
		Integer words = 0;
		for (Content c : contents) {
			String[] ws = c.getContent().split(" ");
			words += ws.length;
		}
		return words;
	}
}
