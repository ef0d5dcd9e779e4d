/*
 * Identifier typed ANTIBODY whose mappings are picked out of its mapping annotations by annotation
 * type. In those mappings it plays the IS_MAPPED role, against master sequences or protein
 * isoforms. accept hands it to the visitor's antibody overload, and equality comes from the
 * superclass.
 */
package com.alvirio.nextprot.datamodel.identifier;

import com.alvirio.nextprot.datamodel.annotation.MappingAnnotation;
import com.alvirio.nextprot.datamodel.type.cv.IdentifierType;
import com.alvirio.nextprot.datamodel.type.cv.MappingAnnotationType;
import com.alvirio.nextprot.datamodel.visitor.SequenceIdentifierVisitor;

import java.util.Set;

public class AntibodyIdentifier extends IdentifierMappedOnMaster {

	private static final long serialVersionUID = -6068779070808376695L;

	/**
	 * The type is set here, and the other constructors call this() first, so every instance is
	 * typed ANTIBODY before its id or name is set.
	 */
	public AntibodyIdentifier() {
		this.setIdentifierType(IdentifierType.ANTIBODY);
	}
	
	public AntibodyIdentifier(Long id) {
		this();
		this.setId(id);
	}

	public AntibodyIdentifier(String uniqueName) {
		this();
		this.setUniqueName(uniqueName);
	}

	@Override
	public void accept(SequenceIdentifierVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public Set<MappingAnnotation> getMappingOnMasters() {
		return this.retrieveMappingAnnotationByType(MappingAnnotationType.ANTIBODY_MASTER_SEQUENCE, MappingRole.IS_MAPPED);
	}
	
	@Override
	public Set<MappingAnnotation> getMappingOnIsoforms() {
		// Same lookup as the master mapping, but with the isoform annotation type.
		return this.retrieveMappingAnnotationByType(MappingAnnotationType.ANTIBODY_PROTEIN_ISOFORM, MappingRole.IS_MAPPED);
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
