/*
 * Describes one link from a CV term to another term's accession, with a relationship label and an
 * optional category label that are turned into enum types lazily. Two relationships are equal when
 * accession and label match ignoring case. hashCode folds case the same way, so equal pairs get
 * equal hashes in hash-based collections.
 */
package com.alvirio.nextprot.dataloader.cv;

import com.alvirio.nextprot.datamodel.type.cv.CvTermCategory;
import com.alvirio.nextprot.datamodel.type.cv.CvTermRelationshipType;

import java.io.Serializable;

import org.springframework.util.StringUtils;

public class Relationship implements Serializable
{
	
	private static final long serialVersionUID = -4719822499484143971L;
	
	CvTermRelationshipType relationshipType;
	CvTermCategory cvTermCategory;
	
	String relationship, accession, termCategory;

	public Relationship() {
	}

	public Relationship(String accession, String relationship) {
		this.accession = accession;
		this.relationship = relationship;
		// Resolves the type eagerly here; instances built with the no-arg constructor and setters
		// resolve it on the first getRelationshipType call instead.
		defineRelationshipType(relationship);
	}

	public CvTermRelationshipType getRelationshipType() {
		// If the lookup yields null, it is repeated on the next call.
		if (null == relationshipType)
			defineRelationshipType(relationship);
		return relationshipType;
	}

	public CvTermCategory getCvTermCategory() {
		// A null, empty or whitespace-only termCategory leaves the category null, which
		// getAccessionCodesFromRelationships replaces with the loaded category.
		if (null == cvTermCategory && StringUtils.hasText(termCategory))
			cvTermCategory = CvTermCategory.getTypeByLabel(termCategory);
		return cvTermCategory;
	}

	private void defineRelationshipType(String r) {
		this.relationshipType = CvTermRelationshipType.getTypeByLabel(r);
	}

	public String getAccession() {
		return accession;
	}

	public void setAccession(String accession) {
		this.accession = accession;
	}

	public String getRelationship() {
		return relationship;
	}

	public void setRelationship(String relationship) {
		this.relationship = relationship;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || !(o instanceof Relationship))
			return false;

		Relationship relationship = (Relationship) o;
		if (!this.getAccession().equalsIgnoreCase(relationship.getAccession()))
			return false;
		if (!this.getRelationship().equalsIgnoreCase(relationship.getRelationship()))
			return false;
		return true;
	}

	public String getTermCategory() {
		return termCategory;
	}
	
	public void setTermCategory(String termCategory) {
		this.termCategory = termCategory;
	}
	
	@Override public int hashCode() {
		int result = 17;
		// Same two fields as equals, seed 17, multiplier 37: 37*17 = 629, plus the case-folded
		// accession hash, then times 37 plus the case-folded label hash.
		result = 37 * result + foldedHash(getAccession());
		result = 37 * result + foldedHash(getRelationship());
		return result;
	}

	private static int foldedHash(String s) {
		int h = 0;
		// Upper- then lower-casing each char makes strings that equalsIgnoreCase accepts hash
		// alike: "Ab" and "aB" both give 31*97+98 = 3105.
		for (int i = 0; i < s.length(); i++)
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
		return h;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("// ------------------ //\n");
		sb.append("accession: ").append(this.getAccession()).append("\n");
		if (termCategory != null)
			sb.append("termCategory: ").append(this.getTermCategory()).append("\n");
		sb.append("type: ").append(this.getRelationship()).append("\n");
		return sb.toString();
	}
}
