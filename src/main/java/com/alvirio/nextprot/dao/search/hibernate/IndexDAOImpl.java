/*
 * Rebuilds the Hibernate Search Lucene index of a bean class and derives spell-check and
 * autocomplete indexes from that main index. A full reindex purges the class's documents and then
 * scrolls every row forward-only. For each row it filters the bean with indexBean, enriches it
 * with injected properties, related tags, topics and a boost, and indexes it, flushing and
 * clearing the session every BATCH_SIZE rows. Indexing a single bean runs the same enrichment
 * without the purge or the filter. Per-class setter and BoostConfig lookups are cached in weak
 * maps shared by all calls, and the spell and autocomplete builders read whatever the main index
 * currently holds.
 */
package com.alvirio.nextprot.dao.search.hibernate;

import com.alvirio.nextprot.dao.search.BoostDAO;
import com.alvirio.nextprot.dao.search.IndexDAO;
import com.alvirio.nextprot.dao.search.IndexWriterProvider;
import com.alvirio.nextprot.dao.search.InjectPropertyDAO;
import com.alvirio.nextprot.dao.search.SearchDirectory;
import com.alvirio.nextprot.dao.tag.ObjectiveTagDAO;
import com.alvirio.nextprot.dao.tag.TagMatchDTO;
import com.alvirio.nextprot.datamodel.BaseBean;
import com.alvirio.nextprot.datamodel.cv.CvTerm;
import com.alvirio.nextprot.datamodel.identifier.MasterIdentifier;
import com.alvirio.nextprot.datamodel.resource.Publication;
import com.alvirio.nextprot.datamodel.search.BoostCalculator;
import com.alvirio.nextprot.datamodel.search.BoostConfig;
import com.alvirio.nextprot.datamodel.search.Boostable;
import com.alvirio.nextprot.datamodel.search.Searchable;
import com.alvirio.nextprot.datamodel.search.topic.TopicBuilder;
import com.alvirio.nextprot.datamodel.type.cv.CvTermCategory;
import com.alvirio.nextprot.datamodel.type.cv.PublicationType;
import com.alvirio.nextprot.datamodel.type.cv.Status;
import com.alvirio.nextprot.datamodel.util.ProxyHelper;
import com.alvirio.nextprot.exception.IndexException;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.commons.lang.time.StopWatch;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.spell.LuceneDictionary;
import org.apache.lucene.search.spell.SpellChecker;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.hibernate.CacheMode;
import org.hibernate.Criteria;
import org.hibernate.FlushMode;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.search.FullTextSession;
import org.hibernate.search.Search;
import org.hibernate.search.SearchFactory;
import org.hibernate.search.reader.ReaderProvider;
import org.hibernate.search.store.DirectoryProvider;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.orm.hibernate3.SessionFactoryUtils;

/**
 * A class to handle indexing.
 */
public class IndexDAOImpl implements IndexDAO {

	/**
	 * Batch length for the full reindex: after this many scrolled rows the pending work is flushed
	 * to the index and the session is cleared.
	 */
	private int BATCH_SIZE = 100;
	static Log logger = LogFactory.getLog(IndexDAOImpl.class);
	/**
	 * Per-class cache of the reflective setRelatedTags(List) method; weak keys do not keep a class
	 * alive, and writes synchronize on the map.
	 */
	private Map<Class<?>, Method> setRelatedTagsMethods = new WeakHashMap<Class<?>, Method>();
	/**
	 * Per-class cache of the BoostConfig annotation read by getBoostConfiguration.
	 */
	private Map<Class<?>, BoostConfig> configHolder = new WeakHashMap<Class<?>, BoostConfig>();
	/**
	 * One TopicBuilder serves every Searchable bean indexed through this instance.
	 */
	private TopicBuilder topicBuilder = new TopicBuilder();
	/**
	 * Root path given to SearchDirectory.buildDirName to place the SPELL and AUTOSUGGEST
	 * directories; it must be set before either builder runs.
	 */
	private String indexBase;

	@Autowired
	private SessionFactory sessionFactory;

	@Autowired
	private ObjectiveTagDAO objectiveTagDAO;

	@Autowired
	private BoostDAO boostDAO;

	@Autowired
	private InjectPropertyDAO injectPropertyDAO;

	IndexWriterProvider indexWriterProvider = new IndexWriterProvider();

	/**
	 * Uses the session bound to the current thread; with allowCreate false, Spring throws rather
	 * than open a new one, so callers need a bound session or transaction.
	 */
	private Session getSession() {
		return SessionFactoryUtils.getSession(sessionFactory, false);
	}

	public String getIndexBase() {
		return indexBase;
	}

	public void setIndexBase(String indexBase) {
		this.indexBase = indexBase;
	}

	@SuppressWarnings("unchecked")
	public <T extends BaseBean> void buildSpellCheck(Class<T> beanClass) {
		logger.info("Building spellCheck in: " + SearchDirectory.buildDirName(indexBase, beanClass, SearchDirectory.IndexType.SPELL));
		SearchFactory searchFactory = Search.getFullTextSession(getSession()).getSearchFactory();

		// open main index
		DirectoryProvider dirProvider = searchFactory.getDirectoryProviders(beanClass)[0];
		ReaderProvider readerProvider = searchFactory.getReaderProvider();
		// The reader comes from the search factory's ReaderProvider and must go back through
		// closeReader, which the outer finally does even when building fails.
		IndexReader reader = readerProvider.openReader(dirProvider);

		try {
			Directory spellDir = FSDirectory.open(new File(SearchDirectory.buildDirName(indexBase, beanClass, SearchDirectory.IndexType.SPELL)));
			try {
				SpellChecker spellChecker = new SpellChecker(spellDir);
				try {
					// Every indexed field of the main index adds its terms to the same spell
					// index, so suggestions are not tied to a field.
					for (Object fieldName : reader.getFieldNames(IndexReader.FieldOption.INDEXED)) {
						LuceneDictionary dict = new LuceneDictionary(reader, (String) fieldName);
						spellChecker.indexDictionary(dict);
					}
				} finally {
					// The nested finally blocks close the spell checker, then its directory, then
					// the reader, the reverse of the order they were opened.
					spellChecker.close();
				}
			} finally {
				spellDir.close();
			}

		} catch (IOException e) {
			throw new IndexException("error building spell check for " + beanClass.getSimpleName(), e);
		} finally {
			readerProvider.closeReader(reader);
		}
	}

	public <T extends BaseBean> void buildAutoComplete(Class<T> beanClass) {
		logger.info("Building autocomplete in: " + SearchDirectory.buildDirName(indexBase, beanClass, SearchDirectory.IndexType.AUTOSUGGEST));
		SearchFactory searchFactory = Search.getFullTextSession(getSession()).getSearchFactory();

		// open main index
		DirectoryProvider dirProvider = searchFactory.getDirectoryProviders(beanClass)[0];
		ReaderProvider readerProvider = searchFactory.getReaderProvider();

		// The reader and writer are closed on the normal path and then set to null, so the finally
		// block closes only what an exception left open.
		IndexReader sourceReader = readerProvider.openReader(dirProvider);
		IndexWriter writer = null;
		try {
			writer = indexWriterProvider.openWriter(openDir(SearchDirectory.buildDirName(indexBase, beanClass, SearchDirectory.IndexType.AUTOSUGGEST)));

			for (Object fieldName : sourceReader.getFieldNames(IndexReader.FieldOption.INDEXED)) {
				indexAutoCompleteField(sourceReader, writer, (String) fieldName);
			}

			// The source reader is released before optimize, so it is not held during the merge.
			readerProvider.closeReader(sourceReader);
			sourceReader = null;
			writer.optimize();
			writer.close();
			writer = null;
		} catch (CorruptIndexException e) {
			throw new IndexException("Error while building auto-complete");

		} catch (IOException e) {
			throw new IndexException("Error while building auto-complete", e);
		} finally {
			if (sourceReader != null)
				readerProvider.closeReader(sourceReader);
			// The writer is non-null here only if an exception came before the normal close; a
			// close failure is logged so it does not hide that first exception.
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					logger.error("Error while closing auto-complete writer", e);
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void indexAutoCompleteField(IndexReader sourceReader, IndexWriter writer, String fieldName) {

		// get the dictionary out
		LuceneDictionary dict = new LuceneDictionary(sourceReader, fieldName);
		Iterator<String> iter = dict.getWordsIterator();
		while (iter.hasNext()) {
			String word = iter.next();
			int len = word.length();
			if (len < 3) {
				continue;
			}

			Document doc = new Document();
			doc.add(new Field("sourceWord", word, Field.Store.YES, Field.Index.NOT_ANALYZED));
			doc.add(new Field("origFieldName", fieldName, Field.Store.YES, Field.Index.NOT_ANALYZED));
			doc.add(new Field("words", word, Field.Store.YES, Field.Index.ANALYZED));
			try {
				// docFreq counts documents containing the term in the source field and is written
				// as a decimal string; since it is not stored it can be searched but not read back
				// from a hit.
				doc.add(new Field("count", Integer.toString(sourceReader.docFreq(new Term(fieldName, word))), Field.Store.NO, Field.Index.NOT_ANALYZED));
				writer.addDocument(doc);
			} catch (IOException e) {
				throw new IndexException("Error while building auto-suggest for field: " + fieldName, e);
			}
		}
	}

	private Directory openDir(String dir) {
		try {
			// FSDirectory.open's checked IOException is wrapped in the unchecked IndexException.
			return FSDirectory.open(new File(dir));
		} catch (IOException e) {
			throw new IndexException(e);
		}
	}

	public <T extends BaseBean> void index(Class<T> beanClass, Boolean... optimize) {
		// Only the first vararg is read, and no argument means no optimization; a null Boolean
		// passed here fails on unboxing.
		boolean optimizeValue = optimize.length > 0 ? optimize[0] : false;

		Session session = this.getSession();
		FullTextSession fullTextSession = Search.getFullTextSession(session);

		// purge all
		fullTextSession.purgeAll(beanClass);
		fullTextSession.flushToIndexes();
		if (optimizeValue)
			fullTextSession.getSearchFactory().optimize(beanClass);

		// The session's flush and cache modes are saved and restored after the loop; MANUAL and
		// IGNORE keep the scroll from flushing entities or filling the second-level cache.
		FlushMode flushMode = fullTextSession.getFlushMode();
		CacheMode cacheMode = fullTextSession.getCacheMode();
		fullTextSession.setFlushMode(FlushMode.MANUAL);
		fullTextSession.setCacheMode(CacheMode.IGNORE);

		// A forward-only scroll streams the rows instead of loading the whole table into memory.
		ScrollableResults results = fullTextSession.createCriteria(beanClass).scroll(ScrollMode.FORWARD_ONLY);
		try {
			int index = 0;
			while (results.next()) {
				index++;
				if (logger.isDebugEnabled())
					logger.debug(beanClass.getSimpleName() + " - " + index);

				T bean = (T) results.get(0);
				if (indexBean(bean)) {
					// Properties, related tags, topics and boost must be set before fullTextSession.index, which
					// builds the document from the bean's current state.
					injectProperties(bean);
					injectRelatedTags(bean, beanClass);
					buildTopics(bean);
					setEntityBoost(bean);
					fullTextSession.index(bean);

					// The counter includes excluded rows, but this check runs only for indexed
					// beans. With BATCH_SIZE 100, if row 200 is excluded, no flush happens there
					// and the next one comes at row 300.
					if (index % BATCH_SIZE == 0) {
						fullTextSession.flushToIndexes();
						fullTextSession.clear();
						logger.info("Indexed [" + index + "] " + beanClass.getSimpleName());
					}

				} else {
					logger.info(bean.getClass().getSimpleName() + " [" + bean.getId() + "] NOT indexed");
				}
			}
		} finally {
			results.close();
		}

		// Writes the last partial batch, such as rows 201 to 250 of 250, which the modulo check
		// never reached.
		fullTextSession.flushToIndexes();
		fullTextSession.clear();

		fullTextSession.setFlushMode(flushMode);
		fullTextSession.setCacheMode(cacheMode);

		if (optimizeValue)
			fullTextSession.getSearchFactory().optimize(beanClass);

		if (logger.isDebugEnabled())
			logger.debug("Index done: " + beanClass.getSimpleName());
	}

	public <T extends BaseBean> void indexMultiyThread(Class<T> clazz) {
		throw new IndexException("MassIndexer not implemented yet. One cannot access individual object for property injection");
	}

	/**
	 * Indexes one bean without purging and without the indexBean filter, after injecting
	 * properties and related tags, setting the boost and building topics; each step's elapsed time
	 * goes to standard error.
	 */
	public <T extends BaseBean> void index(T bean) {
		Session session = this.getSession();
		FullTextSession fullTextSession = Search.getFullTextSession(session);

		FlushMode flushMode = fullTextSession.getFlushMode();
		CacheMode cacheMode = fullTextSession.getCacheMode();
		fullTextSession.setFlushMode(FlushMode.MANUAL);
		fullTextSession.setCacheMode(CacheMode.IGNORE);

		StopWatch watch = new StopWatch();

		watch.start();
		System.err.println("INJECT PROPERTIES");
		this.injectProperties(bean);
		// Related tags are looked up by the bean's real class, so a Hibernate proxy does not hide
		// the setRelatedTags declaration.
		this.injectRelatedTags(bean, (Class<T>) ProxyHelper.getClassWithoutInitializingProxy(bean));
		watch.stop();
		System.err.println("INJECT PROPERTIES: " + watch.getTime());

		watch.reset();
		watch.start();
		System.err.println("Set boost");
		this.setEntityBoost(bean);
		watch.stop();
		System.err.println("Set boost: " + watch.getTime());

		watch.reset();
		watch.start();
		System.err.println("Build topic");
		this.buildTopics(bean);
		watch.stop();
		System.err.println("Build topic: " + watch.getTime());

		watch.reset();
		watch.start();
		System.err.println("Index");
		fullTextSession.index(bean);
		watch.stop();
		System.err.println("Index: " + watch.getTime());

		fullTextSession.flushToIndexes();
		// Clearing detaches every entity held by the session, including ones the caller loaded,
		// before the saved modes are restored.
		fullTextSession.clear();
		fullTextSession.setFlushMode(flushMode);
		fullTextSession.setCacheMode(cacheMode);
	}

	/**
	 * Tells whether the bean should be indexed. Beans of classes not handled
	 * in this method are always indexed.
	 */
	@SuppressWarnings("unchecked")
	private <T extends BaseBean> boolean indexBean(T bean) {

		// The class is compared for exact equality, so subclasses of the three handled classes
		// fall through to the final true.
		if (ProxyHelper.getClassWithoutInitializingProxy(bean).equals(Publication.class)) {
			Publication publi = (Publication) ProxyHelper.getObjectImplementation(bean);

			// Exclude submissions, online publications, unpublished observations
			// and documents, exclude publications withOUT linked identifiers or
			// annotations
			if (publi.getPublicationType().equals(PublicationType.SUBMISSION) || publi.getPublicationType().equals(PublicationType.ONLINE_PUBLICATION)
					|| publi.getPublicationType().equals(PublicationType.UNPUBLISHED_OBSERVATION) || publi.getPublicationType().equals(PublicationType.DOCUMENT)) {
				return false;
			}

			// A publication of an allowed type is indexed only if publicationLinks finds at least
			// one linked identifier or annotation.
			int count = this.publicationLinks(bean);
			return count > 0;

		} else if (ProxyHelper.getClassWithoutInitializingProxy(bean).equals(MasterIdentifier.class)) {
			MasterIdentifier master = (MasterIdentifier) ProxyHelper.getObjectImplementation(bean);
			// Indexed only VALID, FAILED or NULL status
			if (master.getStatus() != null && !master.getStatus().equals(Status.VALID) && !master.getStatus().equals(Status.FAILED)) {
				return false;
			}
		} else if (ProxyHelper.getClassWithoutInitializingProxy(bean).equals(CvTerm.class)) {
			CvTerm term = (CvTerm) ProxyHelper.getObjectImplementation(bean);
			// Never index obsolete terms
			if (term.getStatus() != null && term.getStatus().equals(Status.OBSOLETE))
				return false;

			// Non-obsolete terms are indexed only when their category is one CvTermCategory marks
			// as indexed.
			return CvTermCategory.isIndexed(term.getCvTermCategory());
		}
		return true;
	}

	/**
	 * Counts the link between the passed bean and identifiers or annotations.
	 * The passed bean must be a publication.
	 */
	private <T extends BaseBean> int publicationLinks(T bean) {

		// Publication with linked identifiers
		Criteria c = sessionFactory.getCurrentSession().createCriteria(Publication.class);
		// Counts joined identifierResourceAssocs rows for this id. The annotation query runs only
		// when that count is zero, so the result is one count or the other, never their sum.
		// Example: 3 identifiers and 5 annotations give 3, while 0 identifiers and 5 annotations
		// give 5.
		c.add(Restrictions.idEq(bean.getId())).createCriteria("identifierResourceAssocs").setProjection(Projections.rowCount());
		Integer count = (Integer) c.uniqueResult();

		// Check if there is a link to an entity with annotations
		if (count == 0) {
			c = sessionFactory.getCurrentSession().createCriteria(Publication.class);
			c.add(Restrictions.idEq(bean.getId())).createCriteria("annotationResourceAssocs").setProjection(Projections.rowCount());
			count += (Integer) c.uniqueResult();
		}

		if (logger.isDebugEnabled())
			logger.debug("Publication Id: [" + bean.getId() + "], linked identifiers or annotations =" + count);

		return count;
	}

	@SuppressWarnings("unchecked")
	protected <T extends BaseBean> void injectRelatedTags(T bean, Class<T> beanClass) {

		// A class without its own setRelatedTags(List) makes getMethodSetRelatedTags throw, so
		// reaching indexing with such a class aborts it.
		Method setRelatedTags = getMethodSetRelatedTags(beanClass);
		List<TagMatchDTO> relatedTags = objectiveTagDAO.listTagMatchesFromOneBean(bean.getId(), beanClass);

		try {
			// Any reflective failure in the setter call is wrapped in IndexException.
			setRelatedTags.invoke(bean, relatedTags);

		} catch (Exception e) {
			throw new IndexException(e);
		}
	}

	private <T extends BaseBean> void injectProperties(T bean) {
		injectPropertyDAO.injectProperties(bean);
	}

	private <T extends BaseBean> void buildTopics(T bean) {
		// Beans that are not Searchable are indexed without topics.
		if (Searchable.class.isAssignableFrom(bean.getClass()))
			topicBuilder.buildTopics((Searchable) bean);
	}

	@SuppressWarnings("unchecked")
	private <T extends BaseBean> void setEntityBoost(T bean) {

		// Only Boostable classes get a boost. The counts named in the class's BoostConfig are
		// fetched for the bean id and passed to a calculator, and the result is set on the real
		// instance behind any proxy.
		if (Boostable.class.isAssignableFrom(ProxyHelper.getClassWithoutInitializingProxy(bean))) {
			Class<T> clazz = (Class<T>) ProxyHelper.getClassWithoutInitializingProxy(bean);
			BoostConfig config = getBoostConfiguration(clazz);
			Map<String, Integer> countParams = boostDAO.getBoostCounts(clazz, bean.getId(), config.countNames());

			// A new calculator instance is built for every bean.
			BoostCalculator calculator = getBoostCalculator(config);
			float boost = calculator.calculateBoost(config, countParams);

			((Boostable) ProxyHelper.getObjectImplementation(bean)).setBoost(boost);
		}
	}

	private BoostCalculator getBoostCalculator(BoostConfig config) {
		try {
			// The calculator class named by config.impl() needs a public no-argument constructor;
			// any reflective failure becomes IndexException.
			return (BoostCalculator) config.impl().getConstructor().newInstance();
		} catch (Exception e) {
			throw new IndexException("Error while instancianting boost calculator");
		}
	}

	private <T extends BaseBean> Method getMethodSetRelatedTags(Class<T> beanClass) {
		if (setRelatedTagsMethods.get(beanClass) == null) {
			try {
				// getDeclaredMethod sees only methods declared on beanClass itself, not inherited
				// ones. Two threads may both miss the cache and look the method up, but both store
				// the same Method.
				Method setRelatedTags = beanClass.getDeclaredMethod("setRelatedTags", List.class);
				synchronized (setRelatedTagsMethods) {
					setRelatedTagsMethods.put(beanClass, setRelatedTags);
				}

			} catch (NoSuchMethodException e) {
				logger.error("no method [setRelatedTags] for " + beanClass.getSimpleName());
				throw new IndexException("Trying to index a class without tags");
			}
		}

		return setRelatedTagsMethods.get(beanClass);
	}

	private <T extends BaseBean> BoostConfig getBoostConfiguration(Class<T> beanClass) {

		if (configHolder.get(beanClass) == null) {
			// A Boostable class without @BoostConfig stops indexing with IndexException; found
			// annotations are cached per class.
			BoostConfig config = (BoostConfig) beanClass.getAnnotation(BoostConfig.class);
			if (config == null) {
				throw new IndexException("Trying to boost a class without a config");
			}

			synchronized (configHolder) {
				configHolder.put(beanClass, config);
			}
		}

		return configHolder.get(beanClass);
	}
}
