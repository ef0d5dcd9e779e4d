package com.alvirio.nextprot.semantic;

/**
 * 
 * Enumeration for concepts that can be part of the dictionary
 *
 */
public enum ConceptType {
	/**
	 * GeneNameDictionary only ever creates PROTEIN concepts.
	 */
	PROTEIN, DISEASE, DOMAIN
}
