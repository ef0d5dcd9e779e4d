/*
 * Exon identifier DAO built on the shared Hibernate lookups. It maps Ensembl ids to main-accession
 * lookups and adds a substring search over synonym names.
 */
package com.alvirio.nextprot.dao.identifier.hibernate;

import com.alvirio.nextprot.dao.identifier.ExonIdentifierDAO;
import com.alvirio.nextprot.datamodel.identifier.ExonIdentifier;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Restrictions;
import org.springframework.dao.DataRetrievalFailureException;
import org.springframework.stereotype.Repository;

@Repository
public class ExonIdentifierDAOImpl extends AbstractSequenceIdentifierDAOImpl<ExonIdentifier> implements ExonIdentifierDAO {

	@Override
	public Class<ExonIdentifier> getPersistentClass() {
		return ExonIdentifier.class;
	}

	/**
	 * Goes through findByMainAccession, so the id is upper-cased and an unknown id throws rather
	 * than returning null.
	 */
	public ExonIdentifier findByEnsemblId(String ensemblId) {
		return findByMainAccession(ensemblId);
	}

	public List<ExonIdentifier> findBySynonyms(String[] words) {
		Criteria dc = sessionFactory.getCurrentSession().createCriteria(ExonIdentifier.class);
		Criteria synDc = dc.createCriteria("identifierSynonyms");
		for (String word : words) {
			// Each word adds its own case-insensitive substring restriction on the same synonym
			// join. All words must therefore appear in one synonym row; with words {"abc","def"},
			// "xabcdefy" matches. An empty array adds no restriction, so every exon with any
			// synonym matches.
			synDc.add(Restrictions.ilike("synonymName", word, MatchMode.ANYWHERE));
		}
		// The synonym join can return an exon once per matching synonym row; DISTINCT_ROOT_ENTITY
		// collapses these to one entry per exon.
		dc.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
		List<ExonIdentifier> result = (List<ExonIdentifier>) dc.list();
		// No match is reported as an exception, never as an empty list.
		if (result == null || result.isEmpty()) throw new DataRetrievalFailureException("No result found");
		return result;
	}
}
