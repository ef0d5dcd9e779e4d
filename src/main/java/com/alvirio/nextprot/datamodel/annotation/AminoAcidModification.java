/*
 * Represents a modified-residue feature and recognises several modification kinds by checking its
 * annotation category, then the name of its CV term. A description is read as a significant part
 * and a note, split at the first "; ". Across datasources, two modifications are similar when
 * their type, CV term, significant description and position agree. Notes of similar annotations
 * are combined in mergeDescription around this annotation's significant part.
 */
package com.alvirio.nextprot.datamodel.annotation;

import com.alvirio.nextprot.datamodel.type.annotation.AnnotationCategory;
import com.alvirio.nextprot.datamodel.type.cv.Status;
import com.alvirio.nextprot.datamodel.visitor.AnnotationVisitor;
import com.alvirio.nextprot.datamodel.visitor.helper.AnnotationVisitorHelper;

import org.springframework.util.StringUtils;

public class AminoAcidModification extends Feature {

	private static final long serialVersionUID = 8684018872904676536L;

	public AminoAcidModification() {
		super();
	}

	public AminoAcidModification(Long id) {
		this();
		this.setId(id);
	}

	@Override
	public void accept(AnnotationVisitor visitor) {
		visitor.visit(this);
	}

	public boolean isGlycosylation() {
		// Each classifier checks the category first and needs a non-null category.
		if (!this.getAnnotationCategory().equals(AnnotationCategory.GLYCO_SITE))
			return false;

		if (this.getCvTerm() == null) return false; // all glycosylation have to have an cvName

		// A GLYCO_SITE term counts unless its name contains "glycation", matched case-sensitively.
		return (!this.getCvTerm().getCvName().contains("glycation"));
	}

	public boolean isPhosphorylation() {
		if (!this.getAnnotationCategory().equals(AnnotationCategory.AMINO_ACID_MODIF))
			return false;

		if (this.getCvTerm() == null) return false;

		return (this.getCvTerm().getCvName().startsWith("Phospho"));
	}

	public boolean isAcetylation() {
		if (!this.getAnnotationCategory().equals(AnnotationCategory.AMINO_ACID_MODIF))
			return false;

		if (this.getCvTerm() == null) return false;

		// The whole name must match: "N", at least one character, "acetyl", then at least one
		// more. So "N6-acetyllysine" qualifies, but a name ending in "acetyl" does not.
		return (this.getCvTerm().getCvName().matches("N.+acetyl.+"));
	}

	public boolean isUbiquitinationOrSumoylation() {
		if (!this.getAnnotationCategory().equals(AnnotationCategory.CROSS_LINK))
			return false;

		if (this.getCvTerm() == null) return false;

		return (this.getCvTerm().getCvName().contains("Glycyl lysine isopeptide (Lys-Gly)"));
	}

	public boolean isSNitrosylation() {
		if (!this.getAnnotationCategory().equals(AnnotationCategory.AMINO_ACID_MODIF))
			return false;

		if (this.getCvTerm() == null) return false;

		return (this.getCvTerm().getCvName().startsWith("S-nitro"));
	}

	// Two PTMs from different datasources are similar if they have the same type,
	// the same cvTerm, the same description and the same position in the sequence
	@Override
	public boolean isSimilar(Annotation annot) {
		// same datasource: use the generic comparison
		if (annot.getDatasource().equals(this.getDatasource())) {
			// The rules below apply only when the datasources differ.
			return super.isSimilar(annot);
		}

		AnnotationVisitorHelper helper = new AnnotationVisitorHelper(annot);

		// check for exact annotation type
		if (!helper.isAminoAcidModification()) {
			// Later steps read the other description through the helper's amino-acid-modification
			// view.
			return false;
		}

		// check the same type
		if (!this.getCvAnnotationType().equals(annot.getCvAnnotationType()))
			return false;

		// check if both ptm: either all have cvTerm, or all don't have cvTerm
		if ((this.getCvTerm() == null) != (annot.getCvTerm() == null))
			return false;

		//check if cvTerm status is valid in this ptm
		if (this.getCvTerm() != null && this.getCvTerm().getStatus() != null && !this.getCvTerm().getStatus().equals(Status.VALID))
			return false;

		// check for exact same cvTerm: !equals means !=
		if (this.getCvTerm() != null && annot.getCvTerm() != null && !this.getCvTerm().equals(annot.getCvTerm()))
			return false;

		// check description - not null
		final AminoAcidModification ptm = helper.getAminoAcidModification();
		// Only significant parts are compared, ignoring case. So "Phosphoserine; by PKA" and
		// "phosphoserine; by CK2" pass this step. Only this annotation's term status is checked,
		// and a null status passes.
		if (StringUtils.hasText(this.getSignificativeDescription()) != StringUtils.hasText(ptm.getSignificativeDescription()))
			return false;

		// check description - if not null, compare
		if (StringUtils.hasText(this.getSignificativeDescription()) && StringUtils.hasText(ptm.getSignificativeDescription()))
			if (!this.getSignificativeDescription().equalsIgnoreCase(ptm.getSignificativeDescription()))
				return false;

		// finally, check for same position
		if (!hasSamePosition(annot))
			return false;

		return true;
	}

	public String getSignificativeDescription() {
		if (!StringUtils.hasText(this.getDescription()))
			return null;

		// For "A; B; C" this gives "A".
		return this.getDescription().split("; ")[0];
	}

	public String getNoteFromDescription() {
		if (!StringUtils.hasText(this.getDescription()))
			return null;

		if (!this.getDescription().contains("; "))
			return null;

		// With the limit of 2, later separators stay in the note, so "A; B; C" gives "B; C".
		return this.getDescription().split("; ", 2)[1];
	}

	@Override
	public String mergeDescription(Annotation annotation) {

		if (this.getDescription() == null) {
			// When this annotation has no description, it adopts the other's, so both the
			// significant part and a note can come from there.
			this.setDescription(annotation.getDescription());
		}

		AnnotationVisitorHelper helper = new AnnotationVisitorHelper(annotation);
		final AminoAcidModification ptm = helper.getAminoAcidModification();

		String description = null;
		// This annotation's note goes first only when its own datasource name is exactly
		// "Uniprot".
		if (this.getDatasource().getCvName().equals("Uniprot")) {
			description = mergeDescription(this.getNoteFromDescription(), ptm.getNoteFromDescription());
		}
		else {
			description = mergeDescription(ptm.getNoteFromDescription(), this.getNoteFromDescription());
		}

		if (description != null) {
			// The description is rebuilt as significant part, "; ", merged note. A null merge
			// result leaves it unchanged.
			this.setDescription(this.getSignificativeDescription() + "; " + description);
		}
		return this.getDescription();

	}

	@Override
	public boolean equals(Object o) {
		return super.equals(o);
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}
}
