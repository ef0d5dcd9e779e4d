package com.alvirio.nextprot.datamodel.util;

import java.util.Arrays;
import java.util.List;

/**
 * Names of datasources that the loaders treat specially.
 */
public class DatasourceNames {

	public static final String PEPTIDE_ATLAS = "PeptideAtlas";
	public static final String SRM_ATLAS = "SRMAtlas";

	/**
	 * The big peptide datasources, lower-cased (callers compare lower-cased names); their loads
	 * skip the xref association processing.
	 */
	public static List<String> bigPeptideSources() {
		return Arrays.asList(PEPTIDE_ATLAS.toLowerCase(), SRM_ATLAS.toLowerCase());
	}
}
