/*
 * Base for Hibernate Search tests; it uses a search-enabled Hibernate configuration and rolls back
 * each test. The helpers share the full-text session taken from the test transaction. buildIndex
 * rewrites the Lucene index for a class or a single bean, executeQuery builds and runs exact term
 * queries with an optional field suffix, and getById and checkIds load entities and compare ids.
 * Entities must be indexed before querying, since the queries read only the index.
 */
package com.alvirio.nextprot.commons.db;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.TermQuery;
import org.hibernate.CacheMode;
import org.hibernate.FlushMode;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.search.FullTextQuery;
import org.hibernate.search.FullTextSession;
import org.hibernate.search.Search;
import org.junit.Assert;
import org.springframework.orm.hibernate3.SessionFactoryUtils;
import org.unitils.database.annotations.Transactional;
import org.unitils.database.util.TransactionMode;
import org.unitils.spring.annotation.SpringApplicationContext;
import org.unitils.spring.annotation.SpringBeanByType;

@SpringApplicationContext({"hibernate-search-test.xml","test-ds-config.xml",  "spring-service.xml" , "spring-loader-test.xml"})
@Transactional(TransactionMode.ROLLBACK)
public class BaseSearchUnitTests extends BaseDbUnitTests  {

	@SpringBeanByType
	private SessionFactory sessionFactory;
	
	protected SessionFactory getSessionFactory() {
		return sessionFactory;
	}

	protected final FullTextSession openSession() {
		// allowCreate is false, so the session bound to the running test transaction is reused
		// instead of a new one being opened.
		Session session = SessionFactoryUtils.getSession(this.sessionFactory, false);
		FullTextSession fullTextSession = Search.getFullTextSession(session);
		return fullTextSession;
	}

	protected final <T> void buildIndex(Class<T> clazz) {
		FullTextSession fullTextSession = openSession();
		
		FlushMode flushMode = fullTextSession.getFlushMode();
		CacheMode cacheMode = fullTextSession.getCacheMode();
		// Manual flush and an ignored cache keep the bulk load from flushing pending changes or
		// filling the second-level cache; the old modes are restored at the end.
		fullTextSession.setFlushMode(FlushMode.MANUAL);
		fullTextSession.setCacheMode(CacheMode.IGNORE);
		
		List<T> results = (List<T>) fullTextSession.createCriteria(clazz).list();
		// Purging and flushing before re-adding keeps earlier documents of the class from staying
		// in the index as duplicates; clear then detaches the loaded entities.
		fullTextSession.purgeAll(clazz);
		fullTextSession.flushToIndexes();
		for (T bean : results) {
			fullTextSession.index(bean);
		}
		fullTextSession.flushToIndexes();
		fullTextSession.clear();
		
		fullTextSession.setFlushMode(flushMode);
		fullTextSession.setCacheMode(cacheMode);
		
	}

	protected final <T> void buildIndex(T bean) {
		FullTextSession fullTextSession = openSession();
		
		FlushMode flushMode = fullTextSession.getFlushMode();
		CacheMode cacheMode = fullTextSession.getCacheMode();
		fullTextSession.setFlushMode(FlushMode.MANUAL);
		fullTextSession.setCacheMode(CacheMode.IGNORE);
		
		fullTextSession.index(bean);
		fullTextSession.flushToIndexes();
		fullTextSession.clear();

		fullTextSession.setFlushMode(flushMode);
		fullTextSession.setCacheMode(cacheMode);
	}
	
	protected final <T> List<T> executeQuery(Class<T> clazz, String field, String[] inputTerms, String... quality) {
		FullTextSession session = openSession();
		// Every term is a MUST clause, so a result has to contain all the terms in the field.
		BooleanQuery bq = buildSimpleTermQuery(field, inputTerms, session, BooleanClause.Occur.MUST, quality);
		logger.debug("\nTERM QUERY: " + bq.toString());
		FullTextQuery query = session.createFullTextQuery(bq, clazz);
		List<T> results = query.list();
		return results;
	}

	protected final <T> List<T> executeQuery(Class<T> clazz, String[] fields, String[] inputTerms, String... quality) {
		FullTextSession session = openSession();
		BooleanQuery q = new BooleanQuery();
		for (String field : fields) {
			// Terms are SHOULD clauses within each field and the fields are combined with SHOULD,
			// so a match on any term in any field is enough.
			BooleanQuery bq = buildSimpleTermQuery(field, inputTerms, session, BooleanClause.Occur.SHOULD, quality);
			q.add(bq, BooleanClause.Occur.SHOULD);
		}
		logger.debug("\nTERM QUERY: " + q.toString());
		FullTextQuery query = session.createFullTextQuery(q, clazz);
		List<T> results = query.list();
		return results;
	}

	protected final <T> FullTextQuery buildSimpleTermQuery(String field, String inputTerm, FullTextSession session,
			Class<T> beanClass, String... quality) {
		// Only the first quality value is used, as a field suffix, e.g. field "name" with "gold"
		// queries "name_gold"; no value or an empty one keeps the plain field.
		if (quality.length > 0 && !StringUtils.isEmpty(quality[0])) {
			field = field + "_" + quality[0];
		}
		// TermQuery matches the stored token exactly, with no analysis, so terms must be given in
		// their indexed form.
		Term term = new Term(field, inputTerm);
		TermQuery query = new TermQuery(term);
		return session.createFullTextQuery(query, beanClass);
	}

	protected final <T> BooleanQuery buildSimpleTermQuery(String field, String[] inputTerms, FullTextSession session,
			BooleanClause.Occur occur, String... quality) {
		if (quality.length > 0 && !StringUtils.isEmpty(quality[0])) {
			field = field + "_" + quality[0];
		}
		BooleanQuery bq = new BooleanQuery();
		for (String inputTerm : inputTerms) {
			Term term = new Term(field, inputTerm);
			TermQuery query = new TermQuery(term);
			bq.add(query, occur);
		}
		return bq;
	}

	@SuppressWarnings("unchecked")
	public final <T> T getById(Class<T> clazz, Long id) {
		return (T) sessionFactory.getCurrentSession().get(clazz, id);
	}

	public final void checkIds(String expectedIds[], List<Long> beanIds, Boolean... order) {
		// Order checking is off unless a first flag of true is passed.
		boolean keepOrder = order.length > 0 ? order[0] : false;

		Assert.assertEquals(expectedIds.length, beanIds.size());
		List<Long> ids = new ArrayList<Long>();
		for (String expectedId : expectedIds) {
			ids.add(Long.valueOf(expectedId));
		}

		if (keepOrder) {
			for (int i = 0; i < ids.size(); i++) {
				Assert.assertEquals(ids.get(i), beanIds.get(i));
			}
		} else {
			// Without order the comparison counts duplicates: each found id removes one matching
			// expected entry, e.g. expected 3,3,7 accepts [7,3,3] but rejects [3,7,7]. remove gets
			// a Long, so it removes by value, not by index.
			for (Long beanId : beanIds) {
				Assert.assertTrue(ids.contains(beanId));
				ids.remove(beanId);
			}
			Assert.assertTrue(ids.isEmpty());
		}

	}

	
	
}
