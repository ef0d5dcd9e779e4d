/*
 * Splits a list of annotations into groups of similar ones, numbered 0, 1, 2 and so on in order of
 * first appearance.
 */
package com.alvirio.nextprot.datamodel.annotation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Annotations {
	
	public static Map<Integer, List<Annotation>> groupAnnotationsBySimilarity(List<Annotation> annotations) {

		int g = 0;
		Map<Integer, List<Annotation>> mapOfSimiliarAnnotations = new HashMap<Integer, List<Annotation>>();
		Set<Integer> indexProcessed = new HashSet<Integer>();
		// Each unassigned annotation starts a new group, and later unassigned ones join it only if
		// that first annotation finds them similar. The grouping is not transitive. With [A, B, C]
		// where A~C only, the result is {0:[A,C], 1:[B]}.
		for(int i=0; i<annotations.size(); i++){ 
			if(!indexProcessed.contains(i)){
				indexProcessed.add(i);
				List<Annotation> similarAnnotations = new ArrayList<Annotation>();
				similarAnnotations.add(annotations.get(i));
				mapOfSimiliarAnnotations.put(g++, similarAnnotations);
				for(int j=i+1; j<annotations.size(); j++){
					Annotation anot1 = annotations.get(i);
					Annotation anot2 = annotations.get(j);
					if(!indexProcessed.contains(j) && anot1.isSimilar(anot2)){
						indexProcessed.add(j);
						similarAnnotations.add(annotations.get(j));
					}
				}
			}
		}

		return mapOfSimiliarAnnotations;

	}

}
