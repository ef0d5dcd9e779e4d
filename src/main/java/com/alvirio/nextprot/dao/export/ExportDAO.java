/*
 * Declares exports of chromosome rows and master identifier ids, each filtered by an optional
 * chromosome argument.
 */
package com.alvirio.nextprot.dao.export;

import com.alvirio.nextprot.datamodel.export.Chromosome;

import java.util.List;

public interface ExportDAO {

	List<Chromosome> exportChromosome(String... chromosome);
	
	List<Long> exportMasterIdentifierIdByChromosome(String... chromosome);
}
