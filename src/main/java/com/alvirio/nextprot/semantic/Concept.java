package com.alvirio.nextprot.semantic;

import java.io.Serializable;

/**
 * A concept of the dictionary: an entity of a given type named by its unique name. Two concepts
 * are equal when both type and unique name are equal.
 */
public class Concept implements Serializable {

	private static final long serialVersionUID = -6151402947862714533L;

	private final ConceptType type;
	private final String uniqueName;

	public Concept(ConceptType type, String uniqueName) {
		this.type = type;
		this.uniqueName = uniqueName;
	}

	public ConceptType getType() {
		return type;
	}

	public String getUniqueName() {
		return uniqueName;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof Concept))
			return false;
		Concept other = (Concept) obj;
		return type == other.type
				&& (uniqueName == null ? other.uniqueName == null : uniqueName.equals(other.uniqueName));
	}

	@Override
	public int hashCode() {
		int result = type == null ? 0 : type.hashCode();
		return 31 * result + (uniqueName == null ? 0 : uniqueName.hashCode());
	}
}
