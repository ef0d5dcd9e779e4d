package com.alvirio.nextprot.datamodel.search;

import org.apache.lucene.document.Document;
import org.hibernate.search.bridge.FieldBridge;
import org.hibernate.search.bridge.LuceneOptions;

/**
 * Class bridge of a {@link Boostable} entity: gives the whole document the boost computed before
 * indexing (IndexDAOImpl.setEntityBoost). It adds no field.
 */
public class EntityBoostClassBridge implements FieldBridge {

	public void set(String name, Object value, Document document, LuceneOptions luceneOptions) {
		document.setBoost(((Boostable) value).getBoost());
	}
}
