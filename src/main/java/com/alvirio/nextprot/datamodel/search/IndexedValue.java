package com.alvirio.nextprot.datamodel.search;

import com.alvirio.nextprot.datamodel.type.cv.QualityQualifier;

/**
 * One value of a topic field with its field boost and quality.
 */
public class IndexedValue {

	private final String value;
	private final float boost;
	private final QualityQualifier quality;

	public IndexedValue(String value, float boost, QualityQualifier quality) {
		this.value = value;
		this.boost = boost;
		this.quality = quality;
	}

	public String getValue() {
		return value;
	}

	public float getBoost() {
		return boost;
	}

	public QualityQualifier getQuality() {
		return quality;
	}
}
