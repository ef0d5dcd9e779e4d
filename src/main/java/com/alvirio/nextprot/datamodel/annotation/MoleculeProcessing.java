/*
 * Protein-processing feature whose label is built only for the mature-protein category; visitor
 * dispatch goes to the matching visit overload, and equality and hashing are those of Feature.
 */
package com.alvirio.nextprot.datamodel.annotation;

import com.alvirio.nextprot.datamodel.type.annotation.AnnotationCategory;
import com.alvirio.nextprot.datamodel.visitor.AnnotationVisitor;

import java.io.Serializable;

public class MoleculeProcessing extends Feature implements Serializable {

	private static final long serialVersionUID = -3263563436952824721L;

	public MoleculeProcessing(){
		super();
	}

	public MoleculeProcessing(Long id) {
		this();
		setId(id);
	}

	public MoleculeProcessing(String uniqueName) {
		this();
		setUniqueName(uniqueName);
	}

	@Override
	public String getLabel() {
		// Mature proteins are named by the shortest CV term name, or by the display description
		// when no CV term is set; every other category gets an empty label.
		if (getAnnotationCategory().equals(AnnotationCategory.MATURE_PROTEIN)) {
			if (getCvTerm() == null) {
				return getDisplayDescription();
			}
			return getCvTerm().getShortestName();
		} else {
			return "";
		}
	}

	@Override
	public void accept(AnnotationVisitor visitor) {
		visitor.visit(this);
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
