/*
 * Holds one synonym name for an annotation, with its type, optional qualifier, main flag and
 * parent/child synonym links. Identity ignores the case of the name, and ordering puts main
 * synonyms first.
 */
package com.alvirio.nextprot.datamodel.annotation;

import com.alvirio.nextprot.datamodel.annotation.gen.AnnotationSynonymGen;
import com.alvirio.nextprot.datamodel.type.cv.SynonymQualifier;
import com.alvirio.nextprot.datamodel.type.cv.SynonymType;
import com.alvirio.nextprot.datamodel.util.BeanUtils;

import java.io.Serializable;

public class AnnotationSynonym extends AnnotationSynonymGen implements Serializable, Comparable<AnnotationSynonym> {

	private static final long serialVersionUID = 4782148531601077632L;  
	

  public AnnotationSynonym() {
  }
  
  public AnnotationSynonym(Long id) {
	  this.id = id;
  }
  
  /**
   * Leaves the qualifier unset; the next constructor adds it.
   */
  public AnnotationSynonym(String synonymName, SynonymType synonymType, boolean isMain) {
	this.synonymName = synonymName;
	this.synonymType = synonymType;
	this.isMain = isMain;
  }
  
  public AnnotationSynonym(String synonymName, SynonymType synonymType, SynonymQualifier qualifier, boolean isMain) {
    this.synonymName = synonymName;
    this.synonymType = synonymType;
	this.synonymQualifier = qualifier;
    this.isMain = isMain;
  }

  /**
   * Main synonyms sort before others, then by name, with case counted. For example, main "Zeta"
   * comes before non-main "alpha", and between two non-main synonyms "B" comes before "a".
   */
  public int compareTo(AnnotationSynonym o) {
    if (this.getIsMain() && !o.getIsMain()) return -1;
    if (o.getIsMain() && !this.getIsMain()) return 1;
    return this.getSynonymName().compareTo(o.getSynonymName());
  }

  public boolean addChildSynonym(AnnotationSynonym synonym) {
    // Passes the child collection name and the back-reference "parentSynonym", so BeanUtils can
    // update both sides of the parent/child link.
    return BeanUtils.addOneToManyAssociation(this, "childSynonyms", synonym, "parentSynonym");
  }
  
  public boolean removeChildSynonym(AnnotationSynonym synonym) {
    return BeanUtils.removeOneToManyAssociation(this, "childSynonyms", synonym, "parentSynonym");
  }
  
  @Override
  public boolean equals(Object o) {
    if (this == o) {
        return true;
    }
    if ((o != null) && o instanceof AnnotationSynonym) {
      AnnotationSynonym synonym = (AnnotationSynonym) o;
      // Synonym type and name must both be non-null on this side, or these comparisons throw.
      if (!this.getSynonymType().equals(synonym.getSynonymType())) {
        return false;
      }
      if (!this.getSynonymName().equalsIgnoreCase(synonym.getSynonymName())) {
        return false;
      }
      return true;
    }
    return false;
  }

  @Override
  public int hashCode() {
    int result = 17;
    result = 37 * result + this.getSynonymType().hashCode();
    for (char c : this.getSynonymName().toCharArray()) {
      // Folds each character's case the same way equalsIgnoreCase does, so names equal except for
      // case, such as "ABC" and "abc", get the same hash.
      result = 37 * result + Character.toLowerCase(Character.toUpperCase(c));
    }
    return result;
  }
}
