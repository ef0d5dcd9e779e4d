/*
 * Adds gene lookups to the shared contract: by Ensembl id, by chromosome data for an accession,
 * and by synonym within one chromosome.
 */
package com.alvirio.nextprot.dao.identifier;

import com.alvirio.nextprot.datamodel.identifier.GeneIdentifier;

import java.util.List;

public interface GeneIdentifierDAO extends AbstractSequenceIdentifierDAO<GeneIdentifier> {

	GeneIdentifier findByEnsemblId(String ensemblId);

	List<GeneIdentifier> findChromosomeData(String accession);

	List<GeneIdentifier> findListBySynonymAndChromosome(String name, String chromosome, boolean isMain);
}
