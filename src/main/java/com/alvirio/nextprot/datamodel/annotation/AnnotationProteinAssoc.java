/*
 * Links one protein identifier to one annotation and registers the link in both sides'
 * `annotationProteinAssocs` sets. `detach` removes it from both. Feature positions hang off the
 * link through a one-to-many association with a back-reference named `annotationProteinAssoc`.
 * Equality and hash use the annotation and protein pair, which `Annotation` relies on when it
 * looks up or removes links.
 */
package com.alvirio.nextprot.datamodel.annotation;

import com.alvirio.nextprot.datamodel.annotation.gen.AnnotationProteinAssocGen;
import com.alvirio.nextprot.datamodel.identifier.ProteinIdentifier;
import com.alvirio.nextprot.datamodel.util.BeanUtils;

import java.io.Serializable;

public class AnnotationProteinAssoc extends AnnotationProteinAssocGen implements Serializable {

	private static final long serialVersionUID = 6368979672211803203L;

	public AnnotationProteinAssoc() {
		super();
	}

	public AnnotationProteinAssoc(Long id) {
		this();
		this.setId(id);
	}

	public AnnotationProteinAssoc(ProteinIdentifier protein, Annotation annot) {

		this();

		// Both ends are set before the link is added to any set, because `hashCode` reads both and
		// would throw on a null end.
		setProteinIdentifier(protein);
		setAnnotation(annot);

		BeanUtils.addToSet(protein, "annotationProteinAssocs", this);
		BeanUtils.addToSet(annot, "annotationProteinAssocs", this);
	}

	public boolean addFeaturePosition(ProteinFeaturePosition position) {
		return BeanUtils.addOneToManyAssociation(this, "proteinFeaturePositions", position,
				"annotationProteinAssoc");
	}

	public boolean removeFeaturePosition(ProteinFeaturePosition position) {
		return BeanUtils.removeOneToManyAssociation(this, "proteinFeaturePositions", position,
				"annotationProteinAssoc");
	}

	/**
	 * `&=` does not short-circuit, so removal from the protein side runs even if removal from the
	 * annotation side fails. The result is true only if both removals succeed.
	 */
	public boolean detach() {
		boolean removed = BeanUtils.removeFromSet(getAnnotation(), "annotationProteinAssocs", this);
		removed &= BeanUtils.removeFromSet(getProteinIdentifier(), "annotationProteinAssocs", this);
		return removed;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// Requires the exact same runtime class, with no proxy unwrapping, unlike
		// `Annotation.equals`.
		if ((o == null) || !getClass().equals(o.getClass())) {
			return false;
		}

		AnnotationProteinAssoc assoc = (AnnotationProteinAssoc) o;
		if (!getAnnotation().equals(assoc.getAnnotation())) {
			return false;
		}
		if (!getProteinIdentifier().equals(assoc.getProteinIdentifier())) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		int result = 17;
		result = 37 * result + getAnnotation().hashCode();
		result = 37 * result + getProteinIdentifier().hashCode();
		return result;
	}

}
