package com.alvirio.nextprot.datamodel.annotation;

import com.alvirio.nextprot.datamodel.annotation.gen.MappingPositionGen;
import com.alvirio.nextprot.datamodel.identifier.SequencePosition;
import com.alvirio.nextprot.datamodel.util.ProxyHelper;

/**
 * One mapped range of a MappingAnnotation. Identity and ordering come from the sequence position only, so a new position can be
 * matched against a stored one of the same owner.
 */
public class MappingPosition extends MappingPositionGen implements Comparable<MappingPosition> {

	private static final long serialVersionUID = 4472216795025338902L;

	public MappingPosition() {
	}

	/**
	 * Keeps the given position object itself, not a copy.
	 */
	public MappingPosition(SequencePosition position) {
		this.position = position;
	}

	/**
	 * Orders by first then last position (see SequencePosition.compareTo).
	 */
	@Override
	public int compareTo(MappingPosition o) {
		return getPosition().compareTo(o.getPosition());
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || !ProxyHelper.getClassWithoutInitializingProxy(this).equals(ProxyHelper.getClassWithoutInitializingProxy(o)))
			return false;
		MappingPosition other = (MappingPosition) ProxyHelper.getObjectImplementation(o);
		return getPosition().equals(other.getPosition());
	}

	@Override
	public int hashCode() {
		int result = 17;
		result = 37 * result + getPosition().hashCode();
		return result;
	}
}
