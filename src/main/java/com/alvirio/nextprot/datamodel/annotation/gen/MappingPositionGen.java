/*
 * Places a mapping annotation at one SequencePosition. The mappingAnnotation field is the
 * back-reference for this object's entry in that annotation's mappingPositions set;
 * setMappingAnnotation only assigns the field and leaves the set unchanged.
 */
package com.alvirio.nextprot.datamodel.annotation.gen;

import com.alvirio.nextprot.datamodel.BaseBean;
import com.alvirio.nextprot.datamodel.annotation.MappingAnnotation;
import com.alvirio.nextprot.datamodel.identifier.SequencePosition;

public abstract class MappingPositionGen extends BaseBean {

	protected SequencePosition position;
	protected MappingAnnotation mappingAnnotation;
	protected Long id;
	protected Integer hbnVersion;

  public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public SequencePosition getPosition() {
		return position;
  }

  public void setPosition(SequencePosition position) {
		this.position = position;
	}

	public MappingAnnotation getMappingAnnotation() {
		return mappingAnnotation;
	}

	/**
	 * The parameter is named annotation but sets mappingAnnotation, the only annotation reference
	 * this class holds.
	 */
	public void setMappingAnnotation(MappingAnnotation annotation) {
		this.mappingAnnotation = annotation;
	}

	public Integer getHbnVersion() {
		return hbnVersion;
	}

	public void setHbnVersion(Integer version) {
		this.hbnVersion = version;
	}

}
