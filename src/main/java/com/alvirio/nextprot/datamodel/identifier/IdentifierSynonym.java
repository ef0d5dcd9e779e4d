/*
 * A named synonym of an identifier, with a type, an optional qualifier and a main flag, which can
 * be arranged into parent and child synonyms. The child links are maintained on both sides through
 * BeanUtils. Sorting is case-sensitive, while equality and hashing ignore case.
 */
package com.alvirio.nextprot.datamodel.identifier;

import com.alvirio.nextprot.datamodel.identifier.gen.IdentifierSynonymGen;
import com.alvirio.nextprot.datamodel.type.cv.SynonymQualifier;
import com.alvirio.nextprot.datamodel.type.cv.SynonymType;
import com.alvirio.nextprot.datamodel.util.BeanUtils;

import java.io.Serializable;

public class IdentifierSynonym extends IdentifierSynonymGen implements Serializable, Comparable<IdentifierSynonym>{

	private static final long serialVersionUID = 4782148531601077632L;

	public IdentifierSynonym() {
	}

	public IdentifierSynonym(Long id) {
		this.setId(id);
	}

	public IdentifierSynonym(String synonymName, SynonymType synonymType,
			boolean isMain) {
		this.setSynonymName(synonymName);
		this.setSynonymType(synonymType);
		this.setIsMain(isMain);
	}

	public IdentifierSynonym(String synonymName, SynonymType synonymType,
			SynonymQualifier qualifier, boolean isMain) {
		this.setSynonymName(synonymName);
		this.setSynonymType(synonymType);
		this.setSynonymQualifier(qualifier);
		this.setIsMain(isMain);
	}

	/**
	 * Synchronize relation of one-to-many association
	 * 
	 * @param synonym
	 * @return
	 */
	public boolean addChildSynonym(IdentifierSynonym synonym) {
		return BeanUtils.addOneToManyAssociation(this, "childSynonyms", synonym, "parentSynonym");
	}

	/**
	 * Synchronize relation of one-to-many association
	 * 
	 * @param synonym
	 * @return
	 */
	public boolean removeChildSynonym(IdentifierSynonym synonym) {
		return BeanUtils.removeOneToManyAssociation(this, "childSynonyms", synonym, "parentSynonym");
	}

	/**
	 * The synonym type is not used here, so two synonyms that differ only in type compare as 0 and
	 * a TreeSet would keep only one of them.
	 */
	@Override
	public int compareTo(IdentifierSynonym o) {

		// A main synonym sorts before any other. Otherwise synonyms order by name,
		// case-sensitively.
		if (this.getIsMain() && !o.getIsMain()) return -1;
		if (o.getIsMain() && !this.getIsMain()) return 1;

		return this.getSynonymName().compareTo(o.getSynonymName());
	}

	@Override
	public boolean equals(Object obj) {
		
		if(this == obj) return true;
		// instanceof accepts subclasses, and the qualifier is not compared, so synonyms that
		// differ only in qualifier are equal.
		if((obj == null) || !(obj instanceof IdentifierSynonym)) return false;

		IdentifierSynonym s = (IdentifierSynonym) obj;
		if (!this.getSynonymType().equals(s.getSynonymType())) return false;
		if (!this.getSynonymName().equalsIgnoreCase(s.getSynonymName())) return false;
		if (!this.getIsMain().equals(s.getIsMain())) return false;
		return true;
	}
	
	@Override
	public int hashCode() {
	     int result = 17;
	     result = 37 * result + this.getSynonymType().hashCode();
	     // The name's hash must ignore case because equals compares names with equalsIgnoreCase.
	     result = 37 * result + caseInsensitiveHash(this.getSynonymName());
	     result = 37 * result + this.getIsMain().hashCode();
	     return result;
	}

	/**
	 * Folds each code point through upper case and then lower case before hashing, so names that
	 * are equal under equalsIgnoreCase get the same hash. For example, "aB" and "Ab" both hash as
	 * "ab": 31 * 97 + 98 = 3105. Advancing by charCount keeps surrogate pairs together as one code
	 * point.
	 */
	private static int caseInsensitiveHash(String name) {
		int h = 0;
		for (int i = 0; i < name.length(); ) {
			int cp = name.codePointAt(i);
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(cp));
			i += Character.charCount(cp);
		}
		return h;
	}

}
