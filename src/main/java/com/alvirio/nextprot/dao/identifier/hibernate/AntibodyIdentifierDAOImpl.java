/*
 * Antibody identifier DAO that reuses the shared Hibernate lookups, with AntibodyIdentifier as the
 * persistent class.
 */
package com.alvirio.nextprot.dao.identifier.hibernate;

import com.alvirio.nextprot.dao.identifier.AntibodyIdentifierDAO;
import com.alvirio.nextprot.datamodel.identifier.AntibodyIdentifier;

import org.springframework.stereotype.Repository;

@Repository
public class AntibodyIdentifierDAOImpl extends AbstractSequenceIdentifierDAOImpl<AntibodyIdentifier> implements AntibodyIdentifierDAO {

	@Override
	public Class<AntibodyIdentifier> getPersistentClass() {
		return AntibodyIdentifier.class;
	}

	/**
	 * The HPA id is treated as a main accession: it is upper-cased, falls back to the dbXref
	 * accession, and throws when neither path matches.
	 */
	public AntibodyIdentifier findByHpaId(String hpaId) {
		return findByMainAccession(hpaId);
	}
}
