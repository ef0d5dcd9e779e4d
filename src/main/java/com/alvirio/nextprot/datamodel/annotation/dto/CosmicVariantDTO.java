/*
 * Extends VariantDTO with the list of biological models in which the variant was observed.
 */
package com.alvirio.nextprot.datamodel.annotation.dto;

import java.util.ArrayList;
import java.util.List;

public class CosmicVariantDTO extends VariantDTO {

	private static final long serialVersionUID = -4678020587961694573L;
	
	List<BiologicalModelDTO> biologicalModels;
	
	public CosmicVariantDTO() {
		super();
	}

	/**
	 * Creates the list on first use, so getBiologicalModels returns null until a model is added or
	 * a list is set; duplicate models are kept.
	 */
	public void addBiologicalModel(BiologicalModelDTO model) {
		if (biologicalModels == null) {
			biologicalModels = new ArrayList<BiologicalModelDTO>();
		}
		biologicalModels.add(model);
	}
	
	public List<BiologicalModelDTO> getBiologicalModels() {
		return biologicalModels;
	}

	public void setBiologicalModels(List<BiologicalModelDTO> biologicalModels) {
		this.biologicalModels = biologicalModels;
	}

	
}
