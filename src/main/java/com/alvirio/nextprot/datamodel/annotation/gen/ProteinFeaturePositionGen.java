/*
 * Abstract data bean that links a sequence position to an annotation-protein association, with a
 * database id and a version number held as plain fields. It only stores and returns values;
 * nothing here validates, copies or derives them, so subclasses add any behaviour.
 */
package com.alvirio.nextprot.datamodel.annotation.gen;

import com.alvirio.nextprot.datamodel.BaseBean;
import com.alvirio.nextprot.datamodel.annotation.AnnotationProteinAssoc;
import com.alvirio.nextprot.datamodel.identifier.SequencePosition;

public abstract class ProteinFeaturePositionGen extends BaseBean {

	protected Long id;
	/**
	 * Held by reference; setPosition does not copy the object it is given.
	 */
	protected SequencePosition position;
    protected AnnotationProteinAssoc annotationProteinAssoc;
	/**
	 * Boxed Integer, so it stays null until set; no code in this class changes it.
	 */
	protected Integer hbnVersion;

    /**
     * Get the database id of this protein to feature association position.
     * @return the id, or null if the entity is not persisted.
     */
    @Override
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

	public AnnotationProteinAssoc getAnnotationProteinAssoc() {
        return annotationProteinAssoc;
    }

    public void setAnnotationProteinAssoc(AnnotationProteinAssoc annotationProteinAssoc) {
        this.annotationProteinAssoc = annotationProteinAssoc;
    }

	public Integer getHbnVersion() {
		return this.hbnVersion;
	}

	public void setHbnVersion(Integer hbnVersion) {
		this.hbnVersion = hbnVersion;
	}
}
