/*
 * Serves two kinds of search suggestions from Lucene indexes kept per bean class: auto-completion
 * from an AUTOSUGGEST index, and spelling alternatives from a SPELL index through Lucene's
 * SpellChecker. Each index is opened on first use for a class and cached as a Holder, so later
 * calls reuse the same reader and searcher or spell checker. The synchronized retrieve methods
 * make sure only one thread opens an index for a class at a time. indexBase must be set before the
 * first call, because the directory paths are built from it. Spell suggestions also need a
 * Hibernate session already bound to the current thread.
 */
package com.alvirio.nextprot.dao.search.hibernate;

import com.alvirio.nextprot.dao.search.SearchDirectory;
import com.alvirio.nextprot.dao.search.SuggestQueryDAO;
import com.alvirio.nextprot.datamodel.BaseBean;
import com.alvirio.nextprot.datamodel.search.QuickSearchTopic;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.FieldCacheTermsFilter;
import org.apache.lucene.search.Filter;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.spell.SpellChecker;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.search.Search;
import org.hibernate.search.SearchException;
import org.hibernate.search.SearchFactory;
import org.hibernate.search.reader.ReaderProvider;
import org.hibernate.search.store.DirectoryProvider;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.orm.hibernate3.SessionFactoryUtils;

public class SuggestQueryDAOImpl implements SuggestQueryDAO {

    private String indexBase;

    /**
     * Caches keyed by bean class; a WeakHashMap drops an entry once its class key is no longer
     * strongly reachable, after which the index is reopened on the next call.
     */
    private Map<Class<? extends BaseBean>, Holder> spellCheckerHolder = new WeakHashMap<Class<? extends BaseBean>, Holder>();
    private Map<Class<? extends BaseBean>, Holder> autoCompleteIndexHolder = new WeakHashMap<Class<? extends BaseBean>, Holder>();

    @Autowired
    private SessionFactory sessionFactory;

    private Session getSession() {
	// Passing false asks Spring not to create a session, so a session must already be bound, for
	// example by a surrounding transaction.
	return SessionFactoryUtils.getSession(sessionFactory, false);
    }

    public void setSessionFactory(SessionFactory sessionFactory) {
	this.sessionFactory = sessionFactory;
    }

    public void setIndexBase(String indexBase) {
	this.indexBase = indexBase;
    }

    @Override
    public <T extends BaseBean> List<String> autoComplete(Class<T> clazz, String field, String term, Integer... lim) {

	// Only the first extra argument is used; with none, the limit defaults to 10.
	int limit = (lim.length > 0) ? lim[0] : 10;
	// Exact term match on the "words" field; the term is not analysed, so it must match the
	// indexed form.
	Query query = new TermQuery(new Term("words", term));
	Filter filter = null;
	// A null or empty field means no filter, so suggestions come from every original field.
	if (field != null && !field.equals("")) {
	    String[] fields = getAllFields(field);
	    // Keeps only documents whose origFieldName equals one of the given field names.
	    filter = new FieldCacheTermsFilter("origFieldName", fields);
	}
	// Reverse order on the int "count" field puts the most frequent words first.
	Sort sort = new Sort(new SortField("count", SortField.INT, true));

	return searchAutoComplete(clazz, query, filter, sort, limit);
    }

    /**
     * Expands a quick-search topic label into its OR-fields plus the label itself; an unknown
     * label, or a topic without OR-fields, yields just the label. For a topic with OR-fields [a,
     * b] and label L, the result is [a, b, L].
     */
    private String[] getAllFields(String field) {
	QuickSearchTopic topic = QuickSearchTopic.getTypeByLabel(field);
	if (topic == null || topic.getOrFields().isEmpty()) {
	    return new String[] { field };
	} else {
	    List<String> fields = new ArrayList<String>(topic.getOrFieldsString()); // a copy: the topic's list is shared
	    fields.add(field);
	    return fields.toArray(new String[0]);
	}
    }

    /**
     * Runs the query, reads each hit's stored "sourceWord", strips every "<p>" and drops repeats
     * while keeping rank order. Hits "gene<p>" and "gene" therefore give the single suggestion
     * "gene", so the list can be shorter than the limit.
     */
    private <T extends BaseBean> List<String> searchAutoComplete(Class<T> clazz, Query query, Filter filter, Sort sort, Integer limit) {
	IndexSearcher autoCompleteSearcher = retrieveAutoCompleter(clazz).getSearcher();
	IndexReader autoCompleteReader = retrieveAutoCompleter(clazz).getReader();

	try {
	    TopDocs docs = autoCompleteSearcher.search(query, filter, limit, sort);
	    List<String> suggestions = new ArrayList<String>();
	    for (ScoreDoc doc : docs.scoreDocs) {
		String word = autoCompleteReader.document(doc.doc).get("sourceWord");
		word = word.replaceAll("<p>", "");
		if (!suggestions.contains(word)) {
		    suggestions.add(word);
		}
	    }
	    return suggestions;
	} catch (IOException e) {
	    // IOException is rethrown as Hibernate Search's unchecked SearchException.
	    throw new SearchException("Error while querying for auto-completion.", e);
	}

    }

    /**
     * The true argument opens the reader read-only. If opening fails nothing is cached, so the
     * next call tries again.
     */
    private synchronized <T extends BaseBean> Holder retrieveAutoCompleter(Class<T> clazz) {

	if (autoCompleteIndexHolder.get(clazz) == null) {
	    try {

		Directory directory = FSDirectory.open(new File(SearchDirectory.buildDirName(indexBase, clazz, SearchDirectory.IndexType.AUTOSUGGEST)));
		IndexReader reader = IndexReader.open(directory, true);
		IndexSearcher searcher = new IndexSearcher(reader);
		autoCompleteIndexHolder.put(clazz, new Holder(reader, searcher));

	    } catch (IOException e) {
		throw new SearchException("Error while opening searcher for autocompletion", e);
	    }
	}

	return autoCompleteIndexHolder.get(clazz);
    }

    @Override
    public <T extends BaseBean> List<String> suggestSimilar(Class<T> clazz, String field, String term) {

	SpellChecker spellChecker = retrieveSpellChecker(clazz).getSpellChecker();
	IndexReader reader = retrieveSpellChecker(clazz).getReader();
	try {
	    // Asks for up to 100 words of the given field. With morePopular set to true, Lucene
	    // returns only words that occur more often than the term in that field of the entity
	    // reader. Arrays.asList returns a fixed-size list.
	    String[] suggests = spellChecker.suggestSimilar(term, 100, reader, field, true);
	    return Arrays.asList(suggests);
	} catch (IOException e) {
	    throw new SearchException("Error while suggesting terms for " + term, e);
	}
    }

    private synchronized <T extends BaseBean> Holder retrieveSpellChecker(Class<T> clazz) {
	if (spellCheckerHolder.get(clazz) == null) {
	    openSpellChecker(clazz);
	}
	return spellCheckerHolder.get(clazz);
    }

    /**
     * Must run under the lock held by retrieveSpellChecker. The spelling dictionary comes from the
     * SPELL directory, while the reader used for frequencies comes from Hibernate Search's reader
     * provider, opened on the first directory provider of the class.
     */
    private <T extends BaseBean> void openSpellChecker(Class<T> clazz) {

	try {
	    SpellChecker spellChecker = new SpellChecker(FSDirectory.open(new File(SearchDirectory.buildDirName(indexBase, clazz, SearchDirectory.IndexType.SPELL))));

	    SearchFactory searchFactory = Search.getFullTextSession(getSession()).getSearchFactory();

	    DirectoryProvider dirProvider = searchFactory.getDirectoryProviders(clazz)[0];
	    ReaderProvider readerProvider = searchFactory.getReaderProvider();

	    IndexReader reader = readerProvider.openReader(dirProvider);

	    Holder holder = new Holder(reader, spellChecker);
	    spellCheckerHolder.put(clazz, holder);

	} catch (IOException e) {
	    throw new SearchException("Error while opening spellchecker", e);
	}
    }

    /**
     * Pairs a reader with either a spell checker or a searcher. The constructor chosen leaves the
     * other field null, so spell holders have no searcher and auto-complete holders have no spell
     * checker.
     */
    class Holder {
	IndexReader reader;
	SpellChecker spellChecker;
	IndexSearcher searcher;

	public Holder(IndexReader reader, SpellChecker spellChecker) {
	    this.reader = reader;
	    this.spellChecker = spellChecker;
	}

	public Holder(IndexReader reader, IndexSearcher searcher) {
	    this.reader = reader;
	    this.searcher = searcher;
	}

	public IndexReader getReader() {
	    return reader;
	}

	public SpellChecker getSpellChecker() {
	    return spellChecker;
	}

	public IndexSearcher getSearcher() {
	    return searcher;
	}
    }

}
