/*
 * Two bare constants, PubMed and DOI, with no fields or methods.
 */
package com.alvirio.nextprot.datamodel.type.resource;

public enum PublicationXrefType {
	
	PubMed,
	DOI;
	
}
