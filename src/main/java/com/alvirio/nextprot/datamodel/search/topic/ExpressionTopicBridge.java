/*
 * Turns an IndexedString whose value is "<quality integer>;<text>" into an IndexedValue with a
 * fixed boost of 1.0 and the quality looked up from the leading integer. For example, "10;TS-0123
 * tissue name" yields the text "TS-0123 tissue name" with the quality registered for 10. The
 * bean's class is checked first and a missing quality raises IndexException.
 */
package com.alvirio.nextprot.datamodel.search.topic;

import com.alvirio.nextprot.datamodel.search.IndexedString;
import com.alvirio.nextprot.datamodel.search.IndexedValue;
import com.alvirio.nextprot.datamodel.type.cv.QualityQualifier;
import com.alvirio.nextprot.exception.IndexException;

import java.beans.PropertyDescriptor;

/**
 * Used to extract and properly format the data from an IndexedString object into an IndexedValue.
 */
public class ExpressionTopicBridge implements TopicBridge {

	public IndexedValue getIndexedValue(Object bean, PropertyDescriptor propDesc) {
		checkClass(bean);

		float boost = 1.0f;
		// the value is expected as: <quality integer value>;<content to index>
		IndexedString expression = (IndexedString) bean;

		String[] vals = expression.getValue().split(";");
		// Integer.valueOf throws NumberFormatException when the first piece is not an integer, so
		// such values fail here before checkQuality runs.
		QualityQualifier quality = QualityQualifier.getTypeByIntegerValue(Integer.valueOf(vals[0]));

		checkQuality(quality, expression);

		if (quality == null) {
			throw new IndexException(
					"Expected the following format: 10;TS-0123 tissue name. Was not able to extract quality from ["
							+ expression.getValue() + "]");
		}

		return new IndexedValue(vals[1], boost, quality);
	}

	private void checkClass(Object obj) {
		if (!IndexedString.class.isAssignableFrom(obj.getClass()))
			throw new IndexException("Expect a IndexedString class, not " + obj.getClass().getSimpleName());
	}

	private void checkQuality(QualityQualifier quality, IndexedString expression) {
		if (quality == null) {
			throw new IndexException(
					"Expected the following format: 10;TS-0123 tissue name. Was not able to extract quality from ["
							+ expression.getValue() + "]");
		}
	}

}
