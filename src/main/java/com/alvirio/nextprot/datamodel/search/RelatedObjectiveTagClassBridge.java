package com.alvirio.nextprot.datamodel.search;

import com.alvirio.nextprot.dao.tag.TagMatchDTO;

import java.util.List;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.hibernate.search.bridge.FieldBridge;
import org.hibernate.search.bridge.LuceneOptions;

/**
 * Field bridge of the related objective tags (List of {@link TagMatchDTO}) of a bean: the id of each
 * matched tag is a value of the field of the bridge ("objectiveTag.related.id").
 */
public class RelatedObjectiveTagClassBridge implements FieldBridge {

	@SuppressWarnings("unchecked")
	public void set(String name, Object value, Document document, LuceneOptions luceneOptions) {
		if (value == null)
			return;

		for (TagMatchDTO tag : (List<TagMatchDTO>) value) {
			document.add(new Field(name, String.valueOf(tag.getMatchedTagId()), luceneOptions.getStore(), luceneOptions.getIndex(),
					luceneOptions.getTermVector()));
		}
	}
}
