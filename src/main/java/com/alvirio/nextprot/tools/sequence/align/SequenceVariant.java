/*
 * Records one residue difference between two equal-length sequences as a 0-based position with its
 * old and new residue. Lists of these are built by walking the strings from one difference to the
 * next.
 */
package com.alvirio.nextprot.tools.sequence.align;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class SequenceVariant implements Serializable {
	private static final long serialVersionUID = -4461044840838880675L;
	private final int position;
	private final String from;
	private final String to;
	
	public SequenceVariant(int position, String from, String to) {
		this.position = position;
		this.from = from;
		this.to = to;
	}
	
	public int getPosition() {
		return position;
	}
	public String getFrom() {
		return from;
	}
	public String getTo() {
		return to;
	}
	
	public static List<SequenceVariant> getVariantListSameLength(String from, String to, int max) {
		// Returns null, not an empty list, when lengths differ or the Levenshtein distance exceeds
		// max; equal strings give an empty list.
		if (from.length()!=to.length()) return null;
		if (StringUtils.getLevenshteinDistance(from, to) > max) return null;
		
		List<SequenceVariant> variants = new ArrayList<SequenceVariant>();
		int iod;
		String s1 = from;
		String t1 = to;
		int shift = 0;
		// indexOfDifference gives -1 once the rest matches. For example, MKTA against MRT* gives
		// 1: [K] -> [R]; the strings then shrink to TA and T* with shift 2, giving 3: [A] -> [U].
		while ((iod = StringUtils.indexOfDifference(s1, t1)) >= 0) {
			s1 = s1.substring(iod);
			t1 = t1.substring(iod);
			shift += iod;

			// a stop in the target sequence is reported as selenocysteine (U)
			String sTo = (t1.substring(0,1).equals("*")?"U":t1.substring(0,1));
			String sFrom = s1.substring(0,1);

			variants.add(new SequenceVariant(shift, sFrom, sTo));
			s1 = s1.substring(1);
			t1 = t1.substring(1);
			// shift stays the offset into the original strings after the handled residue is
			// dropped.
			shift++;
		}
		return variants;
	}
	
	public String toString() {
		return ""+position + ": ["+from+"] -> ["+to+"]";
	}
}
