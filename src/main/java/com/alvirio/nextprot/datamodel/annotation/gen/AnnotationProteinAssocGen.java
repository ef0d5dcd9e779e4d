/*
 * Links one annotation to one protein identifier, with the protein feature positions that place it
 * on that protein and a specificity qualifier type. The annotation field is the back-reference for
 * this object's entry in that annotation's annotationProteinAssocs set; the setters only assign,
 * so the caller must set both ends for them to agree.
 */
package com.alvirio.nextprot.datamodel.annotation.gen;

import com.alvirio.nextprot.datamodel.BaseBean;
import com.alvirio.nextprot.datamodel.annotation.Annotation;
import com.alvirio.nextprot.datamodel.annotation.ProteinFeaturePosition;
import com.alvirio.nextprot.datamodel.identifier.ProteinIdentifier;
import com.alvirio.nextprot.datamodel.type.cv.SpecificityQualifierType;

import java.util.Set;

public abstract class AnnotationProteinAssocGen extends BaseBean {
	
	protected Annotation annotation;
	protected ProteinIdentifier proteinIdentifier;
	/**
	 * The set is kept by reference, so changes made later to the set passed to
	 * setProteinFeaturePositions show up here too.
	 */
	protected Set<ProteinFeaturePosition> proteinFeaturePositions;
	protected SpecificityQualifierType specificityQualifierType;
	protected Long id;
	protected Integer hbnVersion;

   public Long getId() {
	   return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Annotation getAnnotation() {
		return annotation;
	}
	public void setAnnotation(Annotation annotation) {
		this.annotation = annotation;
	}
	public ProteinIdentifier getProteinIdentifier() {
		return proteinIdentifier;
	}
	public void setProteinIdentifier(ProteinIdentifier proteinIdentifier) {
		this.proteinIdentifier = proteinIdentifier;
	}
	
	public Set<ProteinFeaturePosition> getProteinFeaturePositions() {
		return proteinFeaturePositions;
	}
	public void setProteinFeaturePositions(
			Set<ProteinFeaturePosition> proteinFeaturePositions) {
		this.proteinFeaturePositions = proteinFeaturePositions;
	}
		
	public Integer getHbnVersion() {
		return hbnVersion;
	}
	public void setHbnVersion(Integer version) {
		this.hbnVersion = version;
	}
	
	public SpecificityQualifierType getSpecificityQualifierType() {
		return specificityQualifierType;
	}
	
	public void setSpecificityQualifierType(SpecificityQualifierType specificityQualifierType) {
		this.specificityQualifierType = specificityQualifierType;
	}
	
}
