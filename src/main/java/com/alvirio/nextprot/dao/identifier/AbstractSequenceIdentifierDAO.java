/*
 * Contract shared by the sequence identifier DAOs: fetch one identifier by main accession, main
 * name or unique name, list identifiers by name or accession, and list all unique names or main
 * accessions.
 */
package com.alvirio.nextprot.dao.identifier;

import com.alvirio.nextprot.dao.DAO;
import com.alvirio.nextprot.datamodel.identifier.SequenceIdentifier;

import java.util.List;

public interface AbstractSequenceIdentifierDAO<T extends SequenceIdentifier> extends DAO<T, Long> {

	T findByMainAccession(String accession);

	T findByMainName(String name);

	List<T> findListByMainName(String name);

	List<T> findAllIdentifiersByAccession(String masterAccession);

	T findByUniqueName(String skyline_ENSG00000213828);

	List<String> findAllUniqueNames();

	List<String> findAllMainAccessions();


}
