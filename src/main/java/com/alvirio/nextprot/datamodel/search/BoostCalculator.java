package com.alvirio.nextprot.datamodel.search;

import java.util.Map;

/**
 * Computes the document boost of a bean from its counts, keyed by count name.
 */
public interface BoostCalculator {

	public enum ParameterType {
		WEIGHT, MEDIAN
	}

	public float calculateBoost(BoostConfig config, Map<String, Integer> counts);
}
