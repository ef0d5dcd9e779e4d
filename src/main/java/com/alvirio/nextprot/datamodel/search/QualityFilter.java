package com.alvirio.nextprot.datamodel.search;

import com.alvirio.nextprot.datamodel.type.cv.QualityQualifier;

/**
 * A bean whose quality decides the topic field its values go to (GOLD: the topic field, other
 * qualities: "&lt;topic&gt;_&lt;quality label&gt;"). A null quality means the inherited one.
 */
public interface QualityFilter {

	public QualityQualifier getQualityFilter();
}
