package com.alvirio.nextprot.datamodel.search;

import java.util.HashMap;
import java.util.Map;

/**
 * Logarithmic boost: 1 plus the weighted mean, over the configured count names, of
 * ln(1 + count / median). A count equal to its median adds ln 2 (about 0.69), a count of 0 adds
 * nothing, and large counts grow the boost only slowly. A missing WEIGHT or MEDIAN parameter counts
 * as 1, a missing count as 0.
 * <p>
 * Example: params annot (weight 2, median 6) and pub (weight 6, median 4), counts annot=6, pub=0
 * give 1 + (2 * ln 2 + 6 * ln 1) / 8 = 1.17.
 * </p>
 */
public class LogBoostCalculator implements BoostCalculator {

	public float calculateBoost(BoostConfig config, Map<String, Integer> counts) {
		Map<String, Integer> weights = new HashMap<String, Integer>();
		Map<String, Integer> medians = new HashMap<String, Integer>();
		for (BoostParameter param : config.params()) {
			if (param.type() == ParameterType.WEIGHT)
				weights.put(param.name(), param.value());
			else
				medians.put(param.name(), param.value());
		}

		double weightedSum = 0;
		double weightTotal = 0;
		for (String name : config.countNames()) {
			int weight = weights.containsKey(name) ? weights.get(name) : 1;
			int median = medians.containsKey(name) ? medians.get(name) : 1;
			Integer count = counts.get(name);
			weightedSum += weight * Math.log(1 + (count == null ? 0 : count) / (double) median);
			weightTotal += weight;
		}

		return weightTotal == 0 ? 1f : (float) (1 + weightedSum / weightTotal);
	}
}
