/*
 * Seven bare constants with no fields, codes or lookup methods.
 */
package com.alvirio.nextprot.datamodel.type.identifier;

public enum CodingStatus {
	START, CODING, STOP, STOP_ONLY, MONO, NONE, NOT_CODING; 
}
