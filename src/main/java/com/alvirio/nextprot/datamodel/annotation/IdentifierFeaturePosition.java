package com.alvirio.nextprot.datamodel.annotation;

import com.alvirio.nextprot.datamodel.annotation.gen.IdentifierFeaturePositionGen;
import com.alvirio.nextprot.datamodel.identifier.SequencePosition;
import com.alvirio.nextprot.datamodel.util.ProxyHelper;

/**
 * Position of a feature on a sequence identifier. Identity and ordering come from the sequence position only, so a new position can be
 * matched against a stored one of the same owner.
 */
public class IdentifierFeaturePosition extends IdentifierFeaturePositionGen implements Comparable<IdentifierFeaturePosition> {

	private static final long serialVersionUID = 6120473350893017745L;

	public IdentifierFeaturePosition() {
	}

	/**
	 * Keeps the given position object itself, not a copy.
	 */
	public IdentifierFeaturePosition(SequencePosition position) {
		this.position = position;
	}

	/**
	 * Orders by first then last position (see SequencePosition.compareTo).
	 */
	@Override
	public int compareTo(IdentifierFeaturePosition o) {
		return getPosition().compareTo(o.getPosition());
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || !ProxyHelper.getClassWithoutInitializingProxy(this).equals(ProxyHelper.getClassWithoutInitializingProxy(o)))
			return false;
		IdentifierFeaturePosition other = (IdentifierFeaturePosition) ProxyHelper.getObjectImplementation(o);
		return getPosition().equals(other.getPosition());
	}

	@Override
	public int hashCode() {
		int result = 17;
		result = 37 * result + getPosition().hashCode();
		return result;
	}
}
