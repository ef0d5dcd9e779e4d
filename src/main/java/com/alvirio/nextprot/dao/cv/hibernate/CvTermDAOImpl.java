/*
 * Looks up controlled-vocabulary terms with Hibernate Criteria queries on the current session,
 * filtering by category, status, name, synonym or cross-reference accession. Most single-term
 * finders default the status to VALID when none is passed, hand query building to private builder
 * methods, and raise a Spring retrieval exception instead of returning null when nothing matches.
 * Several finders sit between watchStart and watchStop, which add elapsed times per label to a
 * shared map, but only while bTime is set. The identifier-linked lookup takes two steps: a named
 * query run as native SQL yields term IDs, then a Criteria query loads those entities.
 */
package com.alvirio.nextprot.dao.cv.hibernate;

import com.alvirio.nextprot.dao.AbstractDAO;
import com.alvirio.nextprot.dao.cv.CvTermDAO;
import com.alvirio.nextprot.datamodel.cv.CvTerm;
import com.alvirio.nextprot.datamodel.type.cv.CvTermCategory;
import com.alvirio.nextprot.datamodel.type.cv.Status;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.time.StopWatch;
import org.hibernate.CacheMode;
import org.hibernate.Criteria;
import org.hibernate.Hibernate;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.springframework.dao.DataRetrievalFailureException;
import org.springframework.orm.ObjectRetrievalFailureException;
import org.springframework.stereotype.Repository;

@Repository
@SuppressWarnings("unchecked")
public class CvTermDAOImpl extends AbstractDAO<CvTerm, Long> implements CvTermDAO {

	/**
	 * One stopwatch is shared by every timed finder, so watchStart and watchStop must come in
	 * pairs; watchStop resets it for the next start.
	 */
	StopWatch watch = new StopWatch();
	/**
	 * Holds the running total of elapsed milliseconds per label given to watchStop; two timed
	 * calls of 5 and 7 ms under one label leave 12.
	 */
	Map<String, Long> times = new HashMap<String, Long>();

	@Override
	public Class<CvTerm> getPersistentClass() {
		return CvTerm.class;
	}

	@Override
	public List<String> findAllAccessionsByCategory(CvTermCategory cvTermCategory) {

		final Criteria c = sessionFactory.getCurrentSession().createCriteria(getPersistentClass());
		c.add(Restrictions.eq("cvTermCategory", cvTermCategory));
		c.createAlias("dbXref", "xref").setProjection(Projections.property("xref.accession"));

		final List<String> accessions = (List<String>) c.list();

		if (accessions == null || accessions.isEmpty())
			throw new DataRetrievalFailureException("No cvTerms found in db for the category [" + cvTermCategory + "]");

		return accessions;
	}

	@Override
	public List<CvTerm> findAllByCategory(CvTermCategory category, Status... status) {

		final Criteria c = sessionFactory.getCurrentSession().createCriteria(getPersistentClass());

		c.add(Restrictions.eq("cvTermCategory", category));
		if (status.length > 0)
			c.add(Restrictions.eq("status", status[0]));

		final List<CvTerm> terms = (List<CvTerm>) c.list();
		if (terms == null || terms.isEmpty())
			throw new DataRetrievalFailureException("No cv for category: " + category);
		else
			return terms;
	}

	@Override
	public CvTerm findByNameAndCategory(String name, CvTermCategory category, Status... status) {

		// Only status[0] counts; when no status is passed VALID is used, so callers wanting other
		// statuses must pass one.
		final Status qStatus = status.length > 0 ? status[0] : Status.VALID;

		watchStart();

		final Criteria criteria = buildCriteriaByNameAndCategory(name, category, qStatus);
		// uniqueResult fails when more than one row matches, so name, category and status together
		// are expected to pick at most one term; null means no match.
		CvTerm cv = (CvTerm) criteria.uniqueResult();
		
		watchStop("findByNameAndCategory");

		// The failure identifier is CATEGORY:name, e.g. UNIPROT_CELL_LINE:HeLa.
		if (cv == null)
			throw new ObjectRetrievalFailureException(getPersistentClass(), category.name() + ":" + name);

		return cv;
	}

	@Override
	public CvTerm findBySynonymAndCategory(String name, CvTermCategory category, Status... status) {

		final Status qStatus = status.length > 0 ? status[0] : Status.VALID;

		watchStart();

		// A null isMain means the synonym may be main or not.
		final Criteria criteria = buildCriteriaBySynonymAndCategory(name, category, null, qStatus);
		final CvTerm cv = (CvTerm) criteria.uniqueResult();
	
		// watchStop is called in both branches so the watch is reset even when the lookup fails;
		// an unreset watch would make the next watchStart fail while timing is on.
		if (cv == null) {
			watchStop("findBySynonymAndCategory");
			throw new ObjectRetrievalFailureException(getPersistentClass(), category.name() + ":" + name);
		}

		watchStop("findBySynonymAndCategory");

		return cv;

	}

	@Override
	public CvTerm findBySynonymAndCategory(String name, CvTermCategory category, boolean isMain, Status... status) {

		final Status qStatus = status.length > 0 ? status[0] : Status.VALID;

		watchStart();
		// The primitive isMain is boxed to a non-null Boolean, so the builder always adds the
		// main-synonym restriction in this overload.
		final Criteria criteria = buildCriteriaBySynonymAndCategory(name, category, isMain, qStatus);
		final CvTerm cv = (CvTerm) criteria.uniqueResult();

		watchStop("findBySynonymAndCategory2");

		if (cv == null)
			throw new ObjectRetrievalFailureException(getPersistentClass(), category.name() + ":" + name);
		else
			return cv;

	}

	@Override
	public CvTerm findBySynonymRelatedXrefAndCategory(String name, CvTermCategory category, List<String> relatedXrefAcs, Status... status) {
		
		final Status qStatus = status.length > 0 ? status[0] : Status.VALID;
		watchStart();
		final Criteria criteria = buildCriteriaBySynonymAndCategory(name, category, null, qStatus);
		// Adds a join to externalDbXrefs so the term must also carry one of the given accessions;
		// this match is exact, unlike the lowercased synonym match.
		criteria.createCriteria("externalDbXrefs").add(Restrictions.in("accession", relatedXrefAcs));
		final CvTerm cv = (CvTerm) criteria.uniqueResult();

		watchStop("findBySynonymRelatedXrefAndCategory");

		if (cv == null)
			throw new ObjectRetrievalFailureException(getPersistentClass(), category.name() + ":" + name);
		else
			return cv;
	}



	@Override
	public CvTerm findBySecondaryXrefAndCategory(String acc, CvTermCategory category, Status... status) {

		final Status qStatus = status.length > 0 ? status[0] : Status.VALID;
		// Untimed; the accession is matched against secondaryDbXrefs rather than the primary
		// dbXref.
		final Criteria criteria = buildCriteriaBySecondaryAccessionAndCategory(acc, category, qStatus);
		final CvTerm cv = (CvTerm) criteria.uniqueResult();

		if (cv == null)
			throw new ObjectRetrievalFailureException(getPersistentClass(), category.name() + ":" + acc);

		return cv;
	}

	/**
	 * Cell-line names are matched with SQL LIKE on the raw column, so % and _ in name act as
	 * wildcards and case handling is the database's; every other category uses case-insensitive
	 * equality via lower() on both sides.
	 */
	private Criteria buildCriteriaByNameAndCategory(String name, CvTermCategory category, Status cvStatus) {
		final Criteria criteria = sessionFactory.getCurrentSession().createCriteria(getPersistentClass());
		if (category.equals(CvTermCategory.UNIPROT_CELL_LINE))
			criteria.add(Restrictions.sqlRestriction("{alias}.cv_name like ?", name, Hibernate.STRING));
		else
			criteria.add(Restrictions.sqlRestriction("lower({alias}.cv_name) = lower(?)", name, Hibernate.STRING));

		criteria.add(Restrictions.eq("cvTermCategory", category));

		// A null status leaves status unfiltered.
		if (cvStatus != null)
			criteria.add(Restrictions.eq("status", cvStatus));
		return criteria;
	}

	/**
	 * The sub-criteria on cvTermSynonyms makes {alias} in the SQL restriction expand to the
	 * synonym table's alias, while category and status stay on the root term.
	 */
	private Criteria buildCriteriaBySynonymAndCategory(String name, CvTermCategory category, Boolean isMain, Status cvStatus) {
		final Criteria criteria = sessionFactory.getCurrentSession().createCriteria(getPersistentClass());
		final Criteria synCriteria = criteria.createCriteria("cvTermSynonyms");

		synCriteria.add(Restrictions.sqlRestriction("lower({alias}.synonym_name) = lower(?)", name, Hibernate.STRING));
		// Null isMain matches any synonym; TRUE or FALSE limits the match to main or non-main
		// synonyms.
		if (isMain != null)
			synCriteria.add(Restrictions.eq("isMain", isMain));

		criteria.add(Restrictions.eq("cvTermCategory", category));
		if (cvStatus != null)
			criteria.add(Restrictions.eq("status", cvStatus));
		return criteria;
	}

	@Override
	public int countByCategory(CvTermCategory category) {

		final Criteria criteria = sessionFactory.getCurrentSession().createCriteria(getPersistentClass());
		criteria.add(Restrictions.eq("cvTermCategory", category));
		// Replaces the entity result with a single row count of the category's terms.
		criteria.setProjection(Projections.rowCount());
		return (Integer) criteria.uniqueResult();
	}

	@Override
	public CvTerm findByAccessionNumber(String accession, CvTermCategory cvTermCategory, Status... status) {

		// Status defaults to VALID as in the other single-term finders.
		final Status qStatus = status.length > 0 ? status[0] : Status.VALID;
		watchStart();
		final Criteria criteria = buildCriteriaByAccessionAndCategory(accession, cvTermCategory, qStatus);
		final CvTerm cv = (CvTerm) criteria.uniqueResult();
		watchStop("findByAccessionNumber");
		if (cv == null)
			throw new ObjectRetrievalFailureException(getPersistentClass(), cvTermCategory.name() + ":" + accession);
		else
			return cv;
	}

	@Override
	public CvTerm findAllByAccessionNumber(String accession, CvTermCategory cvTermCategory) {

		watchStart();
		// Passing null as status drops the status filter, so a term of any status is found, unlike
		// findByAccessionNumber.
		final Criteria criteria = buildCriteriaByAccessionAndCategory(accession, cvTermCategory, null);
		final CvTerm cv = (CvTerm) criteria.uniqueResult();
		watchStop("findAllByAccessionNumber");
		if (cv == null)
			throw new ObjectRetrievalFailureException(getPersistentClass(), cvTermCategory.name() + ":" + accession);
		else
			return cv;
	}

	/**
	 * A null category or status omits that filter; the accession is compared case-insensitively on
	 * the dbXref join, and DISTINCT_ROOT_ENTITY collapses repeated root rows from the join before
	 * uniqueResult checks for a single result.
	 */
	private Criteria buildCriteriaByAccessionAndCategory(String accession, CvTermCategory cvTermCategory, Status cvStatus) {
		Criteria c = sessionFactory.getCurrentSession().createCriteria(getPersistentClass());
		if (cvTermCategory != null)
			c.add(Restrictions.eq("cvTermCategory", cvTermCategory));
		if (cvStatus != null)
			c.add(Restrictions.eq("status", cvStatus));
		c.createCriteria("dbXref").add(Restrictions.sqlRestriction("lower({alias}.accession) = lower(?)", accession, Hibernate.STRING));
		c.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
		return c;
	}

	/**
	 * Same shape as the primary-accession builder, but joins secondaryDbXrefs.
	 */
	private Criteria buildCriteriaBySecondaryAccessionAndCategory(String accession, CvTermCategory cvTermCategory, Status cvStatus) {
		Criteria c = sessionFactory.getCurrentSession().createCriteria(getPersistentClass());
		if (cvTermCategory != null)
			c.add(Restrictions.eq("cvTermCategory", cvTermCategory));
		if (cvStatus != null)
			c.add(Restrictions.eq("status", cvStatus));
		c.createCriteria("secondaryDbXrefs").add(Restrictions.sqlRestriction("lower({alias}.accession) = lower(?)", accession, Hibernate.STRING));
		c.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
		return c;
	}

	// //////////////////////////////// NAMED QUERIES //////////////////////

	private static final String SELECT_CVTERMS_BY_IDENTIFIER_CATEGORY_AND_PROPERTY = CvTerm.class.getName()
			+ ".selectCvTermsByIdentifierCategoryAndPropertyNames";

	@Override
	public List<CvTerm> findLinkedToIdentifierByCategoryAndProperty(
			String identifierUniqueName, CvTermCategory cvTermCategory, String propertyName, List<String> propertyValues) {

		// 1. Get session
		final Session session = sessionFactory.getCurrentSession();
		// 2. Create named query to select all CvTerm IDs
		final SQLQuery query = session.createSQLQuery(session.getNamedQuery(SELECT_CVTERMS_BY_IDENTIFIER_CATEGORY_AND_PROPERTY).getQueryString());
		query.setParameter("uniqueName", identifierUniqueName);
		query.setInteger("termCategoryId", cvTermCategory.getIntegerValue());
		query.setParameter("propertyName", propertyName);
		// setParameterList expands the values into the query's IN list.
		query.setParameterList("propertyValues", propertyValues);

		// 3. Map the "id" column to Long
		query.addScalar("id", Hibernate.LONG);

		// 4. Get object IDs to be used during the second step (required for 'IN' directive)
		final List<Long> cvIds = (List<Long>) query.list();

		// No linked IDs is treated as a failure; the message lists category, property, values and
		// identifier to show which lookup came up empty.
		if (cvIds == null || cvIds.isEmpty())
			throw new DataRetrievalFailureException("no cvTerms of category [" + cvTermCategory + "] and property [" + propertyName + "] with values [" + propertyValues
					+ "] are linked to master [" + identifierUniqueName + "]");

		// Execute a second query to load the CvTerm entities from their IDs
		final Criteria c = sessionFactory.getCurrentSession().createCriteria(getPersistentClass());
		// Loads the full entities for the IDs the native query returned.
		c.add(Restrictions.in("id", cvIds));
		List<CvTerm> cvTerms = c.list();

		return cvTerms;
	}

	// TO MEASURE PERFORMANCES

	boolean bTime = false;

	/**
	 * Prints every accumulated total to standard error after each timed call, so the output grows
	 * with the number of labels used.
	 */
	private void watchPrint() {
		if (bTime)
			for (String name : times.keySet())
				System.err.println("CvTermDAO:" + name + " - " + times.get(name));

	}

	/**
	 * While bTime is false this and watchStop do nothing, so timing costs nothing by default.
	 */
	private void watchStart() {
		if (bTime)
			watch.start();
	}

	private void watchStop(String name) {
		if (!bTime)
			return;
		watch.stop();
		if (!times.containsKey(name))
			times.put(name, 0L);
		// Seeds 0 on a label's first use, then adds this run's time; runs of 3 and 4 ms give 7.
		times.put(name, times.get(name) + watch.getTime());

		// The commons-lang StopWatch refuses start after stop unless reset, so this reset is what
		// lets the next watchStart work.
		watch.reset();

		watchPrint();

	}

	@Override
	public List<CvTerm> findByAccessionNumbers(String[] accessionNumbers, CvTermCategory cvTermCategory, Status cvStatus) {
		final Criteria criteria = buildCriteriaByAccessionNumbers(accessionNumbers, cvTermCategory, cvStatus);
		final List<CvTerm> cv = criteria.list();

		if (cv == null)
			throw new ObjectRetrievalFailureException(getPersistentClass(), ":" + accessionNumbers);
		else
			return cv;
	}

	private Criteria buildCriteriaByAccessionNumbers(String[] accessionNumbers, CvTermCategory cvTermCategory, Status cvStatus) {
		Criteria c = sessionFactory.getCurrentSession().createCriteria(getPersistentClass());
		// CacheMode.IGNORE keeps these bulk reads from interacting with the second-level cache.
		c.setCacheMode(CacheMode.IGNORE);
		if (cvTermCategory != null)
			c.add(Restrictions.eq("cvTermCategory", cvTermCategory));
		if (cvStatus != null)
			c.add(Restrictions.eq("status", cvStatus));
		// The IN match on accession is exact, unlike the lowercased comparison used for a single
		// accession.
		c.createCriteria("dbXref").add(Restrictions.in("accession", accessionNumbers));
		c.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
		return c;
	}

	/**
	 * Same bulk pattern as findByAccessionNumbers, but matches term names exactly against cvName.
	 */
	public List<CvTerm> findByCvNames(String[] cvNames, CvTermCategory cvTermCategory, Status cvStatus) {
		final Criteria criteria = buildCriteriaByCvNames(cvNames, cvTermCategory, cvStatus);
		final List<CvTerm> cv = criteria.list();

		if (cv == null)
			throw new ObjectRetrievalFailureException(getPersistentClass(), cvTermCategory.name() + ":" + cvNames);
		else
			return cv;
	}


	private Criteria buildCriteriaByCvNames(String[] cvNames, CvTermCategory cvTermCategory, Status cvStatus) {
		Criteria c = sessionFactory.getCurrentSession().createCriteria(getPersistentClass());
		c.setCacheMode(CacheMode.IGNORE);
		if (cvTermCategory != null)
			c.add(Restrictions.eq("cvTermCategory", cvTermCategory));
		if (cvStatus != null)
			c.add(Restrictions.eq("status", cvStatus));
		c.add(Restrictions.in("cvName", cvNames));
		c.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
		return c;
	}	

}
