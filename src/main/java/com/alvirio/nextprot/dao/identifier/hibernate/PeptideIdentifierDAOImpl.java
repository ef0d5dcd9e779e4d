/*
 * Finds a peptide identifier by the MD5 of a linked biosequence, reads the next counter value and
 * lists the peptide ids contained in a master's sequences. The entity lookup uses Criteria, and
 * the other two use named native queries.
 */
package com.alvirio.nextprot.dao.identifier.hibernate;

import com.alvirio.nextprot.dao.identifier.PeptideIdentifierDAO;
import com.alvirio.nextprot.datamodel.identifier.PeptideIdentifier;

import java.math.BigInteger;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Hibernate;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;
import org.springframework.orm.ObjectRetrievalFailureException;
import org.springframework.stereotype.Repository;

@Repository
public class PeptideIdentifierDAOImpl extends AbstractSequenceIdentifierDAOImpl<PeptideIdentifier> implements PeptideIdentifierDAO {
	
	@Override
	public Class<PeptideIdentifier> getPersistentClass() {
		return PeptideIdentifier.class;
	}
	
	private final String SELECT_NEXT_COUNTER_VAL = PeptideIdentifier.class.getName() + ".selectNextCounterVal";
	private final String SELECT_PEPTIDE_IDS_BY_MASTER_SEQUENCES = "selectPeptideIdByMasterSequences";
	
	@Override
	public PeptideIdentifier findByMd5(String md5) {
		Criteria criteria = sessionFactory.getCurrentSession().createCriteria(getPersistentClass());
		// Joins bioSequences and requires an exact md5 match. Because of uniqueResult, more than
		// one matching peptide is an error, and no match throws ObjectRetrievalFailureException.
		criteria.createCriteria("bioSequences").add(Restrictions.eq("md5", md5));
		
		PeptideIdentifier identifier = (PeptideIdentifier) criteria.uniqueResult();
		if (identifier == null) {
			throw new ObjectRetrievalFailureException(getPersistentClass(), md5);
		} else {
			return identifier;
		}
	}
	
	@Override
	public int getNextCounterVal() {
		Session session = sessionFactory.getCurrentSession();
		SQLQuery query = session.createSQLQuery(session.getNamedQuery(SELECT_NEXT_COUNTER_VAL).getQueryString());
		// The native query's single value is read as a BigInteger and narrowed with intValue,
		// which keeps only the low 32 bits of larger values.
		BigInteger counter = (BigInteger) query.uniqueResult();
		return counter.intValue();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<Long> getAllPeptideIdsByMasterSequences(Long masterId) {
		Session session = sessionFactory.getCurrentSession();
		SQLQuery query = session.createSQLQuery(session.getNamedQuery(SELECT_PEPTIDE_IDS_BY_MASTER_SEQUENCES).getQueryString());
		query.setParameter("masterId", masterId);
		query.addScalar("identifier_id", Hibernate.LONG);
		
		List<Long> peptideIds = (List<Long>)query.list();
		
		// Unlike the other lookups, this prints to standard error and returns null when there are
		// no rows, so callers must check for null.
		if (peptideIds == null || peptideIds.isEmpty()) {
			System.err.println("no peptides contained in master ["+masterId+"]");
			return null;
		} else {
			return peptideIds;
		}
	}
}
