/*
 * Orders exons by their mapped position on one fixed gene, with length on that gene as the
 * tiebreak. Exons with equal position and length compare as 0, so sorted sets and maps built with
 * this comparator treat them as duplicates.
 */
package com.alvirio.nextprot.datamodel.identifier;

import java.util.Comparator;

public class ExonIdentifierComparator implements Comparator<ExonIdentifier> {

	private GeneIdentifier gene;
	
	public ExonIdentifierComparator(GeneIdentifier gene) {
		this.gene = gene;
	}

	@Override
	public int compare(ExonIdentifier e1, ExonIdentifier e2) {
		int compare = e1.getMappedPositionOnGene(this.gene).compareTo(e2.getMappedPositionOnGene(this.gene));
		if (compare == 0) {
			compare = Integer.valueOf(e1.length(this.gene)).compareTo(Integer.valueOf(e2.length(this.gene)));
		}
		return compare;
	}

}
