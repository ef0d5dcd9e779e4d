/*
 * Places an annotation at one SequencePosition. The annotation field is the back-reference for
 * this object's entry in the annotation's identifierFeaturePositions set; setAnnotation only
 * assigns the field, so that set is not updated here.
 */
package com.alvirio.nextprot.datamodel.annotation.gen;

import com.alvirio.nextprot.datamodel.BaseBean;
import com.alvirio.nextprot.datamodel.annotation.Annotation;
import com.alvirio.nextprot.datamodel.identifier.SequencePosition;

public abstract class IdentifierFeaturePositionGen extends BaseBean {


	/**
	 * Holds the position object itself, so later changes to the SequencePosition passed to
	 * setPosition show up here too.
	 */
	protected SequencePosition position;
	protected Annotation annotation;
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

	public Annotation getAnnotation() {
		return annotation;
	}

	public void setAnnotation(Annotation annotation) {
		this.annotation = annotation;
	}

	public Integer getHbnVersion() {
		return hbnVersion;
	}

	public void setHbnVersion(Integer version) {
		this.hbnVersion = version;
	}

}
