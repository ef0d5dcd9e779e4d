/*
 * Implemented by annotations that belong to one protein isoform, identified by its accession.
 */
package com.alvirio.nextprot.datamodel.annotation.dto;

public interface IsoformCentric {

	public String getIsoformAccession();
}
