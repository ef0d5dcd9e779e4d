/*
 * Indexes an IdentifierSynonym only when it is the main synonym of type GENE_NAME, as its name
 * with boost 1.0 and GOLD quality. Any other bean class raises IndexException.
 */
package com.alvirio.nextprot.datamodel.search.topic;

import com.alvirio.nextprot.datamodel.identifier.IdentifierSynonym;
import com.alvirio.nextprot.datamodel.search.IndexedValue;
import com.alvirio.nextprot.datamodel.type.cv.QualityQualifier;
import com.alvirio.nextprot.datamodel.type.cv.SynonymType;
import com.alvirio.nextprot.exception.IndexException;

import java.beans.PropertyDescriptor;

/**
 * Used to extract and properly format the data from an IdentifierSynonym object into an IndexedValue.
 */
public class GeneNameTopicBridge implements TopicBridge {

	public IndexedValue getIndexedValue(Object bean, PropertyDescriptor propDesc) {
		if (!IdentifierSynonym.class.isAssignableFrom(bean.getClass()))
			throw new IndexException("Expect a IdentifierSynonym class, not " + bean.getClass().getSimpleName());

		float boost = 1.0f;
		IdentifierSynonym synonym = (IdentifierSynonym) bean;
		if (synonym.getIsMain() && synonym.getSynonymType().equals(SynonymType.GENE_NAME)) {
			return new IndexedValue(synonym.getSynonymName(), boost, QualityQualifier.GOLD);

		}

		// The null return makes TopicBuilder.addFieldValues add nothing for non-main or
		// non-gene-name synonyms.
		return null;
	}
}
