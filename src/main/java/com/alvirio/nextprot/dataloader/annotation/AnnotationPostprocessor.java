package com.alvirio.nextprot.dataloader.annotation;

import com.alvirio.nextprot.datamodel.annotation.Annotation;
import com.alvirio.nextprot.datamodel.annotation.AnnotationProteinAssoc;
import com.alvirio.nextprot.datamodel.identifier.ProteinIdentifier;
import com.alvirio.nextprot.datamodel.type.cv.SpecificityQualifierType;

import java.util.List;

/**
 * Defines the methods to manipulate {@link Annotation}
 */
public interface AnnotationPostprocessor {

	/**
	 * Allows to process all  relationships of an annotation (propagation
     * relationships)
	 * 
	 * @param annotation
	 *            the annotation to process
	 * @param specificityQualifier
	 *            the specificity qualifier to apply
	 * @param animalSpeciesNames
	 *            the list of animal species names
	 * @return processed annotation
	 */
	public Annotation processPropagation(Annotation annotation, SpecificityQualifierType specificityQualifier,
			List<String> animalSpeciesNames);

	/**
	 * Builds the association between the annotation and the protein identifier
	 * 
	 * @param annotation
	 *            the annotation to process
	 * @param identifier
	 *            the protein identifier
	 * @param specificityQualifier
	 *            the specificity qualifier to apply
	 * @param setPrecomputed
	 *            true if the annotation is set precomputed
	 * @return the AnnotationProteinAssoc
	 */
	public AnnotationProteinAssoc processAnnotationProteinAssociation(Annotation annotation,
			ProteinIdentifier identifier, SpecificityQualifierType specificityQualifier, boolean setPrecomputed);
}
