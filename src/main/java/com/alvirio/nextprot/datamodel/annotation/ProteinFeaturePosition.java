package com.alvirio.nextprot.datamodel.annotation;

import com.alvirio.nextprot.datamodel.annotation.gen.ProteinFeaturePositionGen;
import com.alvirio.nextprot.datamodel.identifier.SequencePosition;
import com.alvirio.nextprot.datamodel.util.ProxyHelper;

/**
 * Position of an annotation on a protein isoform (through an AnnotationProteinAssoc). Identity and ordering come from the sequence position only, so a new position can be
 * matched against a stored one of the same owner.
 */
public class ProteinFeaturePosition extends ProteinFeaturePositionGen implements Comparable<ProteinFeaturePosition> {

	private static final long serialVersionUID = -2894410237163598160L;

	public ProteinFeaturePosition() {
	}

	/**
	 * Keeps the given position object itself, not a copy.
	 */
	public ProteinFeaturePosition(SequencePosition position) {
		this.position = position;
	}

	/**
	 * Orders by first then last position (see SequencePosition.compareTo).
	 */
	@Override
	public int compareTo(ProteinFeaturePosition o) {
		return getPosition().compareTo(o.getPosition());
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || !ProxyHelper.getClassWithoutInitializingProxy(this).equals(ProxyHelper.getClassWithoutInitializingProxy(o)))
			return false;
		ProteinFeaturePosition other = (ProteinFeaturePosition) ProxyHelper.getObjectImplementation(o);
		return getPosition().equals(other.getPosition());
	}

	@Override
	public int hashCode() {
		int result = 17;
		result = 37 * result + getPosition().hashCode();
		return result;
	}
}
