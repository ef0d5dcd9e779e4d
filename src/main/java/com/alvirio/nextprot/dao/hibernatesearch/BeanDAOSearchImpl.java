/*
 * Runs Hibernate Search full-text queries over BaseBean subclasses after turning a list of
 * QueryComponent into one Lucene BooleanQuery. Each search method builds that query through
 * buildQuery, which also stores the query text in a per-thread slot that getLuceneQuery reads.
 * searchBeans gathers matching ids through executeSearch, which caps their number and sorts them
 * by the class's SearchSort annotation, and then counts hits for each SearchFilter.
 * highlightResults reloads the index documents for given ids and marks matching fragments using
 * the query rewritten against an index reader. A quality other than GOLD adds suffixed field
 * variants to every parsed field.
 */
package com.alvirio.nextprot.dao.hibernatesearch;

import com.alvirio.nextprot.dao.BeanDAOSearch;
import com.alvirio.nextprot.dao.search.HighlighterUtil;
import com.alvirio.nextprot.dao.search.LuceneSpecialCharacters;
import com.alvirio.nextprot.datamodel.BaseBean;
import com.alvirio.nextprot.datamodel.search.CustomAnalyzerQuery;
import com.alvirio.nextprot.datamodel.search.QuickSearchTopic;
import com.alvirio.nextprot.datamodel.search.SearchFilter;
import com.alvirio.nextprot.datamodel.search.SearchResult;
import com.alvirio.nextprot.datamodel.search.SearchResultCollection;
import com.alvirio.nextprot.datamodel.search.SearchSort;
import com.alvirio.nextprot.datamodel.type.cv.QualityQualifier;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.PrefixQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.util.Version;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.search.FullTextQuery;
import org.hibernate.search.FullTextSession;
import org.hibernate.search.Search;
import org.hibernate.search.SearchException;
import org.hibernate.search.SearchFactory;
import org.hibernate.search.reader.ReaderProvider;
import org.hibernate.search.store.DirectoryProvider;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.orm.hibernate3.SessionFactoryUtils;
import org.springframework.stereotype.Repository;

@Repository
public class BeanDAOSearchImpl implements BeanDAOSearch {

	static Log logger = LogFactory.getLog(BeanDAOSearchImpl.class);

	/**
	 * Max number of elements for each fragment in the highlighted result
	 */
	private static int HIGHLIGHT_FRAGMENT_SIZE = 50;
	/**
	 * Max number of fragments on which the result will be highlighted
	 */
	private static int NUMBER_OF_HIGHLIGHTED_FRAGMENTS = 5;

	/**
	 * Maximum number of returned results.
	 */
	private static int MAX_RESULT_COUNT = 25000;

	/**
	 * Analyzer used for fields that have no QuickSearchTopic, and also passed to the highlighter.
	 */
	private Analyzer analyzer = new CustomAnalyzerQuery();

	private HighlighterUtil highlighter = new HighlighterUtil();

	/**
	 * Per-thread record of the last query built by buildQuery; getLuceneQuery returns null on a
	 * thread where nothing has been built yet.
	 */
	private ThreadLocal<String> luceneQueryString = new ThreadLocal<String>();

	@Autowired
	private SessionFactory sessionFactory;

	/**
	 * allowCreate is false, so a Hibernate session must already be bound to the thread, for
	 * instance by a surrounding transaction; none is opened here.
	 */
	private Session getSession() {
		Session sess = SessionFactoryUtils.getSession(sessionFactory, /* allowCreate */
		false);
		return sess;
	}

	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}

	public String getLuceneQuery() {
		return luceneQueryString.get();
	}

	public List<Long> searchBeanIds(Class<? extends BaseBean> clazz, List<QueryComponent> queryComponents,
			QualityQualifier... quality) {

		// Only the first qualifier is used, and GOLD is the default when none is given.
		QualityQualifier q = quality.length > 0 ? quality[0] : QualityQualifier.GOLD;

		Query luceneQuery = buildQuery(queryComponents, q);
		if (logger.isDebugEnabled())
			logger.debug(clazz.getSimpleName() + " > " + luceneQuery);

		return executeSearch(clazz, luceneQuery);
	}

	public <T extends BaseBean> SearchResultCollection<T> searchBeans(Class<T> clazz,
			List<QueryComponent> queryComponents, QualityQualifier... quality) {
		
		QualityQualifier q = quality.length > 0 ? quality[0] : QualityQualifier.GOLD;

		Query luceneQuery = buildQuery(queryComponents, q);

		List<Long> ids = executeSearch(clazz, luceneQuery);

		SearchResultCollection<T> results = new SearchResultCollection<T>(clazz, ids);

		if (logger.isDebugEnabled()) {
			logger.debug("Quality: " + q);
			logger.debug(clazz.getSimpleName() + " > " + luceneQuery);
			logger.debug("Number of ids > " + ids.size());
		}

		// calculate filters if necessary
		calculateFilters(results, luceneQuery);

		return results;
	}

	@SuppressWarnings("unchecked")
	private List<Long> executeSearch(Class<? extends BaseBean> clazz, Query query) {
		FullTextSession session = Search.getFullTextSession(getSession());
		org.apache.lucene.search.Query ffquery = query;

		FullTextQuery fquery = session.createFullTextQuery(ffquery, clazz);

		// Sorting has to be set before list() runs, so that the cap below keeps the first rows in
		// sorted order.
		addSort(clazz, fquery); // perform sorting if requested

		// Select only the document id
		fquery.setProjection(FullTextQuery.ID);

		// getResultSize gives the total hit count before any rows are fetched. With 30000 hits,
		// only the first 25000 ids are returned.
		Integer count = fquery.getResultSize();

		List<Object[]> results = null;
		if (count < MAX_RESULT_COUNT) {
			results = fquery.list();
		} else {
			results = fquery.setMaxResults(MAX_RESULT_COUNT).list();
		}

		// The ID projection gives one-element rows holding the entity id.
		List<Long> ids = new ArrayList<Long>(results.size());
		for (Object[] os : results) {
			// With only the ID projection set, element 0 of each row is the entity id.
			ids.add((Long) os[0]);
		}

		return ids;
	}

	public <T extends BaseBean> List<SearchResult<T>> highlightResults(Class<T> clazz, List<Long> ids,
			List<QueryComponent> queryComponents, QualityQualifier... quality) {
		
		QualityQualifier q = quality.length > 0 ? quality[0] : QualityQualifier.GOLD;

		// Documents are fetched first so the highlighter can read the stored field text for each
		// id.
		Map<Long, Document> docs = retrieveDocuments(clazz, ids);

		Query luceneQuery = buildQuery(queryComponents, q);
		// Rewriting against the index reader expands prefix and other multi-term clauses into
		// concrete terms that the highlighter can match.
		Query qh = rewriteQueryForHighlight(clazz, luceneQuery);

		// Highlights are taken from the field labelled by QuickSearchTopic.ALL, with at most 5
		// fragments of size 50 per document.
		Map<Long, String[]> highlights = highlighter.getFragmentsWithHighlightedTerms(docs, 1, analyzer, qh,
				QuickSearchTopic.ALL.getLabel(), HIGHLIGHT_FRAGMENT_SIZE, NUMBER_OF_HIGHLIGHTED_FRAGMENTS);

		List<SearchResult<T>> searchResults = new ArrayList<SearchResult<T>>();
		// Results follow the order of the ids argument, not the order of the index; an id with no
		// highlighted entry gets null fragments.
		for (Long id : ids) {
			String[] highlightedFragments = highlights.get(id);
			SearchResult<T> searchRes = new SearchResult<T>(id, clazz, highlightedFragments);
			searchResults.add(searchRes);
		}

		return searchResults;
	}

	@SuppressWarnings("unchecked")
	private <T extends BaseBean> Map<Long, Document> retrieveDocuments(Class<T> clazz, List<Long> ids) {
		Query query = buildQueryForIds(ids);

		System.err.println("ID QUERY: " + query);

		FullTextSession session = Search.getFullTextSession(getSession());

		org.apache.lucene.search.Query ffquery = query;

		FullTextQuery idsQuery = session.createFullTextQuery(ffquery, clazz);
		// Projecting ID and DOCUMENT yields rows of the form [id, Document], read below as os[0]
		// and os[1].
		idsQuery.setProjection(FullTextQuery.ID, FullTextQuery.DOCUMENT);
		List<Object[]> results = idsQuery.list();

		// LinkedHashMap keeps the documents in the order the query returned them.
		Map<Long, Document> docs = new LinkedHashMap<Long, Document>(results.size());
		for (Object[] os : results) {
			docs.put((Long) os[0], (Document) os[1]);

		}

		return docs;
	}

	private Query buildQueryForIds(List<Long> ids) {

		BooleanQuery query = new BooleanQuery();

		for (Long id : ids) {
			// Adds one optional clause per id on the "id" field, so a document matches if it has
			// any of the ids. An empty list gives an empty BooleanQuery, and Lucene's BooleanQuery
			// clause limit, 1024 by default, bounds how many ids one call can take.
			query.add(new TermQuery(new Term("id", id.toString())), Occur.SHOULD);
		}

		return query;
	}

	/**
	 * Sort results if requested. Sort by several fields is possible, and also
	 * reverse order for each field is possible.
	 */
	private void addSort(Class<? extends BaseBean> clazz, FullTextQuery query) {
		if (!clazz.isAnnotationPresent(SearchSort.class))
			return;
		SearchSort searchSort = (SearchSort) clazz.getAnnotation(SearchSort.class);

		if (searchSort.fields().length == 0)
			return;

		SortField[] sortFields = new SortField[searchSort.fields().length];
		for (int i = 0; i < searchSort.fields().length; i++) {
			// Every field is sorted as a string. reverse()[i] is paired with fields()[i], so the
			// reverse array must be at least as long as the fields array.
			sortFields[i] = new SortField(searchSort.fields()[i], SortField.STRING, searchSort.reverse()[i]);
		}

		Sort sort = new Sort(sortFields);
		query.setSort(sort);
	}

	private Query rewriteQueryForHighlight(Class<? extends BaseBean> clazz, Query query) {

		SearchFactory searchFactory = Search.getFullTextSession(getSession()).getSearchFactory();
		// Only the class's first directory provider is read, so the rewrite sees one index.
		DirectoryProvider dirProvider = searchFactory.getDirectoryProviders(clazz)[0];
		ReaderProvider readerProvider = searchFactory.getReaderProvider();
		// The reader is closed in the finally block whether or not the rewrite succeeds; an
		// IOException is rethrown as a SearchException.
		IndexReader reader = readerProvider.openReader(dirProvider);

		Query queryForHighlight = null;
		try {
			queryForHighlight = query.rewrite(reader);
		} catch (IOException e) {

			throw new SearchException("Error while writing the query for highlight", e);
		} finally {
			readerProvider.closeReader(reader);
		}

		return queryForHighlight;
	}

	private <T extends BaseBean> void calculateFilters(SearchResultCollection<T> results, Query query) {

		// With no matching ids, no filter counts are computed and no filter queries run.
		if (results.getSearchResults().isEmpty())
			return;

		// query with filter's criteria
		FullTextSession session = Search.getFullTextSession(getSession());
		Class<T> clazz = results.getResultClass();

		Set<SearchFilter> filters = SearchFilter.getFiltersForClass(clazz);

		// Runs one count query per filter, applying the "booleanFilter" full-text filter with the
		// filter's label as its fieldName parameter; the resulting hit count is stored against
		// that filter.
		for (SearchFilter filter : filters) {
			FullTextQuery qf = session.createFullTextQuery(query, clazz);
			qf.enableFullTextFilter("booleanFilter").setParameter("fieldName", filter.getLabel());
			int positiveHits = qf.getResultSize();
			results.addFilter(filter, positiveHits);
		}
	}

	public int searchCount(Class<? extends BaseBean> clazz, List<QueryComponent> queryComponents,
			QualityQualifier... quality) {
		
		QualityQualifier q = quality.length > 0 ? quality[0] : QualityQualifier.GOLD;

		Query luceneQuery = buildQuery(queryComponents, q);

		return executeCount(clazz, luceneQuery);
	}

	private int executeCount(Class<? extends BaseBean> clazz, Query query) {
		FullTextSession session = Search.getFullTextSession(getSession());

		org.apache.lucene.search.Query ffquery = query;

		FullTextQuery fquery = session.createFullTextQuery(ffquery, clazz);
		// Only the hit count is fetched; no rows are loaded.
		return fquery.getResultSize();
	}

	private Query buildQuery(QueryComponent queryComponent, QualityQualifier quality) {
		// GOLD parsers are always included. Any other quality adds parsers for suffixed fields, so
		// field "name" with a quality labelled X searches both "name" and "name_X", plus their
		// or-fields.
		List<QueryParser> parsers = getParsers(queryComponent.getField(), QualityQualifier.GOLD);
		
		if(!quality.equals(QualityQualifier.GOLD))
			parsers.addAll(getParsers(queryComponent.getField(), quality));

		// AND makes every term group required; OR makes a match on any one term group enough.
		Occur termsOperator = queryComponent.getQueryOperator().equals(QueryOperator.AND) ? Occur.MUST : Occur.SHOULD;

		// now we build the query
		BooleanQuery luceneQuery = new BooleanQuery();

		for (String queryTerms : queryComponent.getQueryTerms()) {
			// query must be escaped first
			queryTerms = LuceneSpecialCharacters.escapeSpecials(queryTerms);
			BooleanQuery bQueryTerms = new BooleanQuery();
			// several parsers may be needed to handle all fields within quick field
			// for a quick search to the whole resource

			for (QueryParser parser : parsers) {
				try {
					// The per-parser clauses are optional, so a term group matches when any of the
					// fields matches. For example, terms ["kinase", "p53"] with AND require both
					// groups, and each group can match in any parsed field.
					bQueryTerms.add(parser.parse(queryTerms), Occur.SHOULD);
				} catch (ParseException e) {
					throw new SearchException("Could not parse: " + queryTerms, e);
				}
			}

			luceneQuery.add(bQueryTerms, termsOperator);

		}

		return luceneQuery;

	}

	/**
	 * Build a query for fields that are UNTOKENIZED. Terms are lowercased, so this query will be case insensitive.
	 * <p>
	 * Add one clause for each query term. Only PrefixQuery and TermQuery are possible here.
	 * </p>
	 */
	private Query buildQueryForUntokenizedField(QueryComponent queryComponent) {
		// Terms are lowercased and matched exactly, without an analyzer.
		BooleanQuery query = new BooleanQuery();
		Occur occur = queryComponent.getQueryOperator().equals(QueryOperator.AND) ? Occur.MUST : Occur.SHOULD;

		for (String term : queryComponent.getQueryTerms()) {

			// Splitting on single spaces turns "abc def" into two clauses joined by the
			// component's operator.
			String[] tokens = term.split(" "); // tokenize just in case
			for (String token : tokens) {
				// A trailing "*" turns a token into a prefix query, so "abc*" becomes a prefix
				// search on "abc". A lone "*" adds no clause.
				if (token.endsWith("*")) {
					if (token.length() > 1) {
						token = token.substring(0, token.length() - 1);
						query.add(new PrefixQuery(new Term(queryComponent.getField(), token.toLowerCase())), occur);
					}
				} else
					query.add(new TermQuery(new Term(queryComponent.getField(), token.toLowerCase())), occur);

			}
		}

		return query;
	}

	private QueryParser buildQueryParser(String field) {
		QuickSearchTopic topic = QuickSearchTopic.getTypeByLabel(field);
		// A field that is a known topic uses that topic's analyzer; any other field uses the
		// default analyzer.
		Analyzer analyzercustom = topic == null ? this.analyzer : topic.getAnalyzer();
		QueryParser parser = new QueryParser(Version.LUCENE_29, field, analyzercustom);
		// this is important! The default must be AND, otherwise
		// we'll get strange results!
		parser.setDefaultOperator(QueryParser.AND_OPERATOR);
		// we do not allow slope: it should be zero always, so the phrase
		// queries perform exact phrase search
		parser.setPhraseSlop(QuickSearchDefaultParams.PHRASE_SLOPE);

		return parser;
	}

	private List<QueryParser> getParsers(String field, QualityQualifier quality) {

		List<QueryParser> parsers = new ArrayList<QueryParser>();

		// For GOLD the field is used as it stands; for any other quality the quality label is
		// appended after "_".
		String mainField = quality.equals(QualityQualifier.GOLD) ? field : field + "_" + quality.getLabel();
		
		parsers.add(buildQueryParser(mainField));

		QuickSearchTopic topic = QuickSearchTopic.getTypeByLabel(field);

		if (topic != null) {
			// A topic without or-fields, or a field that is not a topic, yields a single parser.
			if (topic.getOrFields() == null || topic.getOrFields().isEmpty())
				return parsers;

			for (QuickSearchTopic orField : topic.getOrFields()) {
				// Each or-field receives the same quality suffix as the main field, so every
				// parser in the list targets the same quality.
				String addField = quality.equals(QualityQualifier.GOLD) ? orField.getLabel() : orField.getLabel() + "_" + quality.getLabel();
				parsers.add(buildQueryParser(addField));
			}

		}

		return parsers;

	}

	private Query buildQuery(List<QueryComponent> queryComponents, QualityQualifier quality) {
		BooleanQuery luceneQuery = new BooleanQuery();

		for (QueryComponent queryComponent : queryComponents) {
			// Components with no terms add no clause, so an empty list of components gives an
			// empty BooleanQuery.
			if (queryComponent.getQueryTerms().length == 0)
				continue;

			boolean isTokenized = isFieldTokenized(queryComponent);

			Query query = null;
			if (isTokenized) {
				query = buildQuery(queryComponent, quality);
			} else {
				query = buildQueryForUntokenizedField(queryComponent);
			}

			// Components are combined with MUST, so a match has to satisfy every component.
			luceneQuery.add(query, Occur.MUST);
		}

		// The query text is stored for getLuceneQuery; it is overwritten on each build made on the
		// same thread.
		luceneQueryString.set(luceneQuery.toString());

		return luceneQuery;
	}
	
	private boolean isFieldTokenized(QueryComponent qc) {
		return true;
	
	}

}
