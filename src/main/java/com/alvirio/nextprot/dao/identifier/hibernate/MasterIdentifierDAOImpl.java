/*
 * Looks up master identifiers and the ids linked to them by publication, CV term hierarchy,
 * synonym words, status or peptide. Entity lookups use Hibernate Criteria, while id lists come
 * from native SQL taken from named queries. Each native lookup fetches a named query's text, wraps
 * it in a new SQLQuery, binds parameters and declares the scalar columns it reads. The CV term
 * methods share a helper that resolves the term by accession and reads a single "; "-separated
 * string of master ids; the list form splits that string and reorders it through a second named
 * query. Most methods throw DataRetrievalFailureException instead of returning an empty result.
 */
package com.alvirio.nextprot.dao.identifier.hibernate;

import com.alvirio.nextprot.dao.identifier.MasterIdentifierDAO;
import com.alvirio.nextprot.datamodel.cv.CvTerm;
import com.alvirio.nextprot.datamodel.identifier.MasterIdentifier;
import com.alvirio.nextprot.datamodel.type.cv.Status;
import com.alvirio.nextprot.datamodel.view.MasterIdentifierShortView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Criteria;
import org.hibernate.Hibernate;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.springframework.dao.DataRetrievalFailureException;
import org.springframework.orm.ObjectRetrievalFailureException;
import org.springframework.stereotype.Repository;

@Repository
public class MasterIdentifierDAOImpl extends AbstractSequenceIdentifierDAOImpl<MasterIdentifier> 
implements MasterIdentifierDAO {
	
	@Override
	public Class<MasterIdentifier> getPersistentClass() {
		return MasterIdentifier.class;
	}
	
	/**
	 * Keys of named queries, which must match the keys the queries are registered under. The
	 * publication and peptide keys are bare names, while the CV term and sort keys are prefixed
	 * with the entity's class name.
	 */
	private final String SELECT_MASTERS_BY_PUBLICATION = "selectMastersLinkedToPublication";
	private final String SELECT_MASTERS_AND_ANNOT_BY_PUBLICATION = "selectMastersAndAnnotLinkedToPublication";
	private final String SELECT_MASTER_UNIQUE_NAMES_BY_SEQUENCE_PEPTIDE = "selectMasterUniqueNamesBySequencePeptide";

    private final String SELECT_MASTERS_BY_CVTERM = MasterIdentifier.class.getName() + ".selectMastersLinkedToCvterm";
    private final String SORT_MASTER_IDS = MasterIdentifier.class.getName() + ".sortMasterIds";

    @SuppressWarnings("unchecked")
    @Override
    public MasterIdentifier findByUniprotId(String uniprotId) {
        // Delegates to the inherited accession lookup, so a UniProt id is treated as the main
        // accession.
        return findByMainAccession(uniprotId);
    }

    /*
     * each word is matched case-insensitively anywhere in the synonym names
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<MasterIdentifier> findBySynonyms(String[] words) {
        // All restrictions sit on the one synonym join and are combined with AND, so a master is
        // returned only when a single synonym contains every word. With an empty array the inner
        // join alone keeps the masters that have at least one synonym.
        Criteria dc = sessionFactory.getCurrentSession().createCriteria(MasterIdentifier.class);
        // The join yields one row per matching synonym, so distinct root entities collapse a
        // master matched by several synonyms into one entry.
        dc.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
        Criteria synDc = dc.createCriteria("identifierSynonyms");
        for (String word : words) {
            synDc.add(Restrictions.ilike("synonymName", word, MatchMode.ANYWHERE));
        }

        List<MasterIdentifier> result = (List<MasterIdentifier>) dc.list();
        if (result == null || result.isEmpty()) {
            throw new DataRetrievalFailureException("No result found");
        } else {
            return result;
        }
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<Long> getAllMasterIdsLinkedToPublication(String publicationId) {
		Session session = sessionFactory.getCurrentSession();
		// Reuses the named query's SQL in a fresh native query so the id column can be declared as
		// a Long scalar. publicationId must parse as a long, or Long.valueOf throws
		// NumberFormatException.
		SQLQuery query = session.createSQLQuery(session.getNamedQuery(SELECT_MASTERS_BY_PUBLICATION).getQueryString());
		query.setParameter("publicationId", Long.valueOf(publicationId));
		query.addScalar("id", Hibernate.LONG);
		
		List<Long> masterIds = (List<Long>)query.list();

		if (masterIds == null || masterIds.isEmpty()) {
			throw new DataRetrievalFailureException("no masters linked to publication ["+publicationId+"]");
		} else {
			return masterIds;
		}
	}

    @SuppressWarnings("unchecked")
    @Override
    public List<Long> getAllMasterIdsLinkedToCvTermHierarchy(String cvTermAccession) {
        CvTerm cvterm = findCvTermByAccessionNumber(cvTermAccession);
        Session session = sessionFactory.getCurrentSession();
        SQLQuery query = session.createSQLQuery(session.getNamedQuery(SELECT_MASTERS_BY_CVTERM).getQueryString());
        query.setParameter("cvtermId", cvterm.getId());
        query.addScalar("ids", Hibernate.STRING);

        // The id string comes from the shared helper, which resolves the CV term again and yields
        // null when the query returns no row.
        String sMasterIds = getStringMasterIdslinkedToCvTermHierarchy(cvTermAccession);
        if (sMasterIds == null) {
            throw new DataRetrievalFailureException(
                    "no masters linked to cvterm [" + cvterm.getId() + ":" + cvterm.getDbXref().getAccession() + "]");
        }

        List<Long> masterIds = new ArrayList<Long>();
        // Splits the string on "; ", so "12; 34" becomes [12, 34], before the ids are reordered
        // through the sort query.
        for (String id : sMasterIds.split("; ")) {
            masterIds.add(Long.valueOf(id));
        }

        List<Long> sortedMasterIds = this.sortMasters(session, masterIds, "main_name");

        return sortedMasterIds;
	}
	
	@Override
	public int countMastersIdsLinkedToCvTermHierarchy(String cvTermAccession) {
		// Counts without loading any masters: null or empty gives 0, otherwise the number of
		// pieces from the "; " split, so "12; 34; 56" gives 3.
		String sMasterIds = getStringMasterIdslinkedToCvTermHierarchy(cvTermAccession);
		if (StringUtils.isEmpty(sMasterIds)){
			return 0;
		}
		return sMasterIds.split("; ").length;
	}
	
	/**
	 * Reads one string column named ids for the term resolved from the accession. uniqueResult
	 * means the query must return at most one row, and an unknown accession already fails inside
	 * the term lookup.
	 */
	private String getStringMasterIdslinkedToCvTermHierarchy(String cvTermAccession) {
		CvTerm cvterm = findCvTermByAccessionNumber(cvTermAccession);
		Session session = sessionFactory.getCurrentSession();
		SQLQuery query = session.createSQLQuery(session.getNamedQuery(SELECT_MASTERS_BY_CVTERM).getQueryString());
		query.setParameter("cvtermId", cvterm.getId());
		query.addScalar("ids", Hibernate.STRING);
		return (String) query.uniqueResult();
	}
	
	/**
	 * Matches the accession case-insensitively with SQL lower on the dbXref join and keeps only
	 * VALID terms. When no term matches, it throws ObjectRetrievalFailureException carrying the
	 * accession.
	 */
	private CvTerm findCvTermByAccessionNumber(String accession) {
		Criteria criteria = sessionFactory.getCurrentSession().createCriteria(CvTerm.class);
		criteria.createCriteria("dbXref").add(Restrictions.sqlRestriction("lower({alias}.accession) = lower(?)", accession, Hibernate.STRING));
		criteria.add(Restrictions.eq("status", Status.VALID));
		criteria.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
		CvTerm cv = (CvTerm) criteria.uniqueResult();
		if (cv == null) {
			throw new ObjectRetrievalFailureException(CvTerm.class, accession);
		} else {
			return cv;
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public Map<Long,List<Long>> getAllMasterAndAnnotIdsLinkedToPublication(String publicationId) {
		Session session = sessionFactory.getCurrentSession();
		SQLQuery query = session.createSQLQuery(session.getNamedQuery(SELECT_MASTERS_AND_ANNOT_BY_PUBLICATION).getQueryString());
		query.setParameter("publicationId", Long.valueOf(publicationId));
		query.addScalar("id", Hibernate.LONG);
		query.addScalar("annotation_id", Hibernate.LONG);
		
		List<Object[]> results  = query.list();
		if (results == null || results.isEmpty()) {
			throw new DataRetrievalFailureException("no masters linked to publication via annotations ["+publicationId+"]");
		} else {
			// Groups rows by master id, keeping annotation ids in row order: rows (1,10), (1,11),
			// (2,12) give {1=[10, 11], 2=[12]}.
			Map<Long,List<Long>> masters2annot = new HashMap<Long,List<Long>>();
			for (Object[] ids : results) {
				Long masterId = (Long) ids[0];
				Long annotId = (Long) ids[1];
				
				if (!masters2annot.containsKey(masterId)) {
					masters2annot.put(masterId, new ArrayList<Long>());
				}
				
				masters2annot.get(masterId).add(annotId);
			}
			return masters2annot;
		}
	}


    /**
     * Sorts master ids with the named sort query, whose :ids placeholder
     * is replaced by the comma-separated list of ids.
     *
     * @param session
     * @param ids          list of master ids
     * @param sortProperty
     */
    @SuppressWarnings("unchecked")
    private List<Long> sortMasters(Session session, List<Long> ids, String sortProperty) {

        // Builds the comma-separated id text, so [12, 34] becomes "12, 34". The text is pasted
        // literally in place of :ids because the list is spliced into the SQL rather than bound as
        // a parameter.
        StringBuffer sb = new StringBuffer();
        boolean first = true;
        for (Long id : ids) {
            if (first) {
                first = false;
            } else {
                sb.append(", ");
            }
            sb.append(id);
        }

        String queryString = session.getNamedQuery(SORT_MASTER_IDS).
                getQueryString().replace(":ids", sb.toString());
        SQLQuery query = session.createSQLQuery(queryString);
        query.addScalar("id", Hibernate.LONG);

        // The returned list holds the ids in the order the sort query produces.
        List<Long> l = query.list();
        return l;
    }

	@Override
	public List<Long> getAllMasterIds(Status[] status) {
		Criteria c = sessionFactory.getCurrentSession().createCriteria(MasterIdentifier.class);
		// Keeps masters whose status is any of the given values and projects only the primary key,
		// so no entities are loaded.
		c.add(Restrictions.in("status", status));
		c.setProjection(Projections.id());
		@SuppressWarnings("unchecked")
		List<Long> ids = c.list();
		if (ids == null || ids.isEmpty()) {
			throw new DataRetrievalFailureException("No masters with status in "+Arrays.toString(status));
		} else {
			return ids;
		}
		
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<MasterIdentifierShortView> getAllMasterIdentifierShortViews() {
		// Returns every short view row with no filter. Unlike the other lookups, it yields an
		// empty list rather than throwing when there are no rows.
		Criteria c = sessionFactory.getCurrentSession().createCriteria(MasterIdentifierShortView.class);
		return c.list(); 
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<String> getAllMasterUniqueNamesByPeptide(String peptideSequence) {
		Session session = sessionFactory.getCurrentSession();
		SQLQuery query = session.createSQLQuery(session.getNamedQuery(SELECT_MASTER_UNIQUE_NAMES_BY_SEQUENCE_PEPTIDE).getQueryString());
		// The peptide is uppercased before binding so that lower-case input still matches. The
		// error message reports the caller's original spelling.
		query.setParameter("peptideSequence", peptideSequence.toUpperCase());
		query.addScalar("unique_name", Hibernate.STRING);
		
		List<String> uniqueNames = (List<String>)query.list();

		if (uniqueNames == null || uniqueNames.isEmpty()) {
			throw new DataRetrievalFailureException("no masters contains peptide ["+peptideSequence+"]");
		} else {
			return uniqueNames;
		}
	}
}
