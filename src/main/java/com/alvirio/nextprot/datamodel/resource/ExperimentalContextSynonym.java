/*
 * Synonym of an experimental context, carrying a name, a SynonymType and an isMain flag. Equality
 * and hash are computed from exactly those three values, and the id plays no part.
 */
package com.alvirio.nextprot.datamodel.resource;

import com.alvirio.nextprot.datamodel.resource.gen.ExperimentalContextSynonymGen;
import com.alvirio.nextprot.datamodel.type.cv.SynonymType;

public class ExperimentalContextSynonym extends ExperimentalContextSynonymGen {

	private static final long serialVersionUID = -1402320316827400899L;

	public ExperimentalContextSynonym() {

	}

	public ExperimentalContextSynonym(Long id) {
		this.id = id;
	}

	/**
	 * Sets only the three compared fields; id and any owning context stay null.
	 */
	public ExperimentalContextSynonym(String synonymName, SynonymType synonymType, Boolean isMain) {
		this.synonymName = synonymName;
		this.synonymType = synonymType;
		this.isMain = isMain;
	}

	/**
	 * Two synonyms with the same type, name and main flag are equal even if their ids differ. All
	 * three getters must return non-null on this object.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || o instanceof ExperimentalContextSynonym == false)
			return false;

		ExperimentalContextSynonym synonym = (ExperimentalContextSynonym) o;
		if (!this.getSynonymType().equals(synonym.getSynonymType()))
			return false;
		if (!this.getSynonymName().equals(synonym.getSynonymName()))
			return false;
		if (!this.getIsMain().equals(synonym.getIsMain()))
			return false;
		return true;
	}

	/**
	 * Combines type, name and isMain in the same order equals checks them, keeping hash and
	 * equality consistent.
	 */
	@Override
	public int hashCode() {
		int result = 17;
		result = 37 * result + this.getSynonymType().hashCode();
		result = 37 * result + this.getSynonymName().hashCode();
		result = 37 * result + this.getIsMain().hashCode();
		return result;
	}
}
