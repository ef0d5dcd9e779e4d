package com.alvirio.nextprot.datamodel.identifier;

import com.alvirio.nextprot.datamodel.type.cv.PositionQualifier;

import java.io.Serializable;
import java.util.List;

/**
 * Represent the begin->end of a positionable entity, on a sequence or on the genome.
 * 
 */

public class SequencePosition implements Serializable, Comparable<SequencePosition> {

	private static final long serialVersionUID = -1061804671151389437L;

	protected Integer firstPosition;
	protected Integer lastPosition;

	private PositionQualifier firstPositionQualifier;
	private PositionQualifier lastPositionQualifier;

	public SequencePosition() {
	}

	public SequencePosition(Integer firstPosition, Integer lastPosition) {
		// The order check runs only when both ends are non-null and neither is -1, so a -1 on
		// either side is accepted whatever the other value.
		if(firstPosition != null && lastPosition != null && firstPosition != -1 && lastPosition != -1
				&& firstPosition > lastPosition) {
			throw new IllegalArgumentException("First position MUST be smaller than last position (" + firstPosition + "/" + lastPosition + ")");
		}
		this.firstPosition = firstPosition;
		this.lastPosition = lastPosition;
	}

	public SequencePosition duplicate() {
		// Building the copy through this constructor reruns the order check. The qualifiers are
		// read through the getters, so a missing qualifier arrives in the copy as KNOWN or UNKNOWN
		// rather than null.
		SequencePosition duplicate = new SequencePosition(this.getFirstPosition(), this.getLastPosition());
		duplicate.setFirstPositionQualifier(this.getFirstPositionQualifier());
		duplicate.setLastPositionQualifier(this.getLastPositionQualifier());
		return duplicate;
	}

    /**
     * Compare two first positions; a null position comes before any non-null one.
     */
    int compareNullableFirstPositions(Integer first, Integer second) {
        if (first == null && second == null) {
            return 0;
        } else if (first == null && second != null) {
            return -1;
        } else if (first != null && second == null) {
            return 1;
        } else {
            return first.compareTo(second);
        }
    }

    /**
     * Compare two last positions; a null position comes after any non-null one.
     */
    int compareNullableLastPositions(Integer first, Integer second) {
        if (first == null && second == null) {
            return 0;
        } else if (first == null && second != null) {
            return 1;
        } else if (first != null && second == null) {
            return -1;
        } else {
            return first.compareTo(second);
        }
    }
    /**
     * Compare the two positions on first-last; if first positions are equals, then compare by last.
     * Note that the range length is not taken into account.
     */
    @Override
    public int compareTo(SequencePosition o) {
        int firstCompare = compareNullableFirstPositions(getFirstPosition(), o.getFirstPosition());
        // Example: [null,3] sorts before [1,2], and [5,10] sorts before [5,null].
        return (firstCompare == 0) ? compareNullableLastPositions(getLastPosition(), o.getLastPosition()) : firstCompare;
    }

	/**
	 * Checks the order of two sequence positions. We consider the case where a sequence position does not intersect another one!
	 * 
	 * @param position
	 *            the sequence position we want to compare
	 * @return true if this object occurs before the other object, false otherwise
	 */
	public boolean before(SequencePosition position) {
		// Both first positions must be non-null, since unboxing a null throws
		// NullPointerException.
		return firstPosition < position.getFirstPosition();
	}

	/**
	 * Checks the order of two sequence positions. We consider the case where a sequence position does not intersect another one!
	 * 
	 * @param position
	 *            the sequence position we want to compare
	 * @return true if this object occurs after the other object, false otherwise
	 */
	public boolean after(SequencePosition position) {
		// Both last positions must be non-null, since unboxing a null throws NullPointerException.
		return lastPosition > position.getLastPosition();
	}

	public boolean intersect(SequencePosition position) {
		boolean intersect = false;
		// Only a partial overlap with strict bounds returns true. [1,5] against [3,8] gives true,
		// and [3,8] against [1,5] also gives true. [1,5] against [5,8] gives false, and so does a
		// range contained in the other.
		if (before(position) && lastPosition > position.firstPosition
				&& lastPosition < position.lastPosition)
			intersect = true;
		else if (position.before(this) && firstPosition < position.lastPosition
				&& lastPosition > position.lastPosition)
			intersect = true;

		return intersect;
	}

	public boolean includes(SequencePosition position) {
		// Bounds are inclusive, so two equal ranges include each other.
		return firstPosition <= position.getFirstPosition() && lastPosition >= position.getLastPosition();
	}

	/**
	 * Checks whether this sequence position is completely contained in one of the given positions.
	 * 
	 * @param positionsList
	 *            the list of sequence positions that will be used to verify the inclusion
	 * @return true if a sequence position from the sequence positions list does completely contain this object!
	 */
	public Boolean isIncludedInList(List<SequencePosition> positionsList) {
		// An empty list returns false.
		for (SequencePosition position : positionsList) {
			if (position.includes(this)) {
				return true;
			}
		}
		return false;
	}

	public boolean isValid() {
		if (firstPosition == null || lastPosition == null) {
			return false;
		}
		// A single-point range such as [4,4] is valid.
		return firstPosition <= lastPosition;
	}

    public int length() {
        if (firstPosition == null || lastPosition == null) {
            return -1;
        } else {
            // This is the end-to-end distance, not a residue count: [3,7] gives 4 and [3,3] gives
            // 0. It returns -1 when either end is null.
            return Math.abs(lastPosition - firstPosition);
        }
    }

	@Override
	public boolean equals(Object obj) {
	    if (this==obj) return true;
	    if ((obj==null) || (obj instanceof SequencePosition == false)) return false;
	    SequencePosition position  =(SequencePosition) obj;
	
	    // Qualifiers play no part in equality, and two null ends are equal.
	    if ((getFirstPosition() == null)!= (position.getFirstPosition() == null)) return false;
	    if (getFirstPosition()!= null && position.getFirstPosition() != null && !getFirstPosition().equals(position.getFirstPosition())) return false; 
	
	    if ((getLastPosition() == null)!= (position.getLastPosition() == null)) return false;
	    if (getLastPosition()!= null && position.getLastPosition() != null && !getLastPosition().equals(position.getLastPosition())) return false;
	
	    return true;
	}

	@Override
	public int hashCode() {
	    int result = 17;
	
	    // Null maps to -1 only for hashing; equals still tells null from -1. Qualifiers are left
	    // out here, as in equals.
	    Integer first = (getFirstPosition() == null)? -1 : getFirstPosition();
	    Integer last = (getLastPosition() == null)? -1 : getLastPosition();
	
	    result = 37*result + first.hashCode();
	    result = 37*result + last.hashCode();
	    return result;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("first: ").append(this.firstPosition).append("\tlast: ").append(this.lastPosition);

		return sb.toString();
	}

    public Integer getFirstPosition() {
        return firstPosition;
    }

    public void setFirstPosition(Integer firstPosition) {
        // The order check applies only when both ends are non-null. Unlike the constructor, -1
        // gets no exemption.
        if(lastPosition != null && firstPosition != null && firstPosition > lastPosition) {
            throw new IllegalArgumentException("First position must be smaller or equals to last");
        }
        this.firstPosition = firstPosition;
    }

    public Integer getLastPosition() {
        return lastPosition;
    }

    public void setLastPosition(Integer lastPosition) {
        if(firstPosition != null && lastPosition != null && lastPosition < firstPosition) {
            throw new IllegalArgumentException("Last position must be larget or equals to first");
        }
        this.lastPosition = lastPosition;
    }

    public PositionQualifier getFirstPositionQualifier() {
        // A null position always reports UNKNOWN, whatever qualifier is stored. A non-null
        // position with no stored qualifier reports KNOWN.
        if (this.firstPosition == null) {
            return PositionQualifier.UNKNOWN;
        } else {
            return (firstPositionQualifier != null)? firstPositionQualifier: PositionQualifier.KNOWN;
        }
    }

    public void setFirstPositionQualifier(PositionQualifier firstPositionQualifier) {
        this.firstPositionQualifier = firstPositionQualifier;
    }

    public PositionQualifier getLastPositionQualifier() {
        if (this.lastPosition == null) {
            return PositionQualifier.UNKNOWN;
        } else {
            return (lastPositionQualifier != null)? lastPositionQualifier: PositionQualifier.KNOWN;
        }
    }

    public void setLastPositionQualifier(PositionQualifier lastPositionQualifier) {
        this.lastPositionQualifier = lastPositionQualifier;
    }
}
