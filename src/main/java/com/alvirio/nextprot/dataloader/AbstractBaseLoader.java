/*
 * Base for loaders that turn wrapper objects into persisted beans. load(List) tries
 * processLoadInBatch for lists longer than one. When that hook throws NoSuchMethodException, it
 * falls back to one processLoad call per wrapper. A per-thread DbAction records what must happen
 * to the current bean: updateDbAction only moves it down to UPDATE, and flushBean reads it to
 * decide whether to save. copyProperties copies simple reflective properties between beans of one
 * class, with descriptors cached per class, and reports whether anything changed.
 */
package com.alvirio.nextprot.dataloader;

import com.alvirio.nextprot.dao.BeanDAO;
import com.alvirio.nextprot.dao.identifier.SequenceIdentifierDAO;
import com.alvirio.nextprot.dao.resource.DbXrefDAO;
import com.alvirio.nextprot.dataloader.swissprot.BeanFactory;
import com.alvirio.nextprot.datamodel.BaseBean;
import com.alvirio.nextprot.datamodel.InternalDateInfo;
import com.alvirio.nextprot.datamodel.cv.CvDatabase;
import com.alvirio.nextprot.datamodel.cv.CvDatasource;
import com.alvirio.nextprot.datamodel.identifier.SequenceIdentifier;
import com.alvirio.nextprot.datamodel.resource.DbXref;
import com.alvirio.nextprot.datamodel.util.BeanUtils;
import com.alvirio.nextprot.exception.BeanPropertyException;
import com.alvirio.nextprot.exception.LoaderException;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataRetrievalFailureException;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public abstract class AbstractBaseLoader<B, E> implements Loader<B, E> {

	/**
	 * The logger is named after the runtime subclass, not this base class.
	 */
	protected Log logger = LogFactory.getLog(this.getClass());

	/**
	 * Held per thread so concurrent loads through one instance track their own action. It must be
	 * set before updateDbAction or flushBean, which dereference it; AbstractDBLoader.processLoad
	 * sets it to IGNORE first.
	 */
	protected ThreadLocal<DbAction> dbAction = new ThreadLocal<DbAction>();

	@Autowired
	protected BeanDAO beanDAO;

	@Autowired
	protected DbXrefDAO dbXrefDAO;

	@Autowired
	protected SequenceIdentifierDAO identifierDAO;

	@Resource(name = "cvDatabaseFactory")
	protected BeanFactory<CvDatabase, String> cvDatabaseFactory;

	@Resource(name = "cvDatasourceFactory")
	protected BeanFactory<CvDatasource, String> cvDatasourceFactory;

	/**
	 * Names of extra properties that copyProperties never copies; subclasses can fill this list or
	 * override getAdditionalPropertiesToIgnore.
	 */
	protected List<String> additionalPropertiesToIgnore = new ArrayList<String>();

	/**
	 * Cache of bean property descriptors keyed by bean class. It is wrapped in a synchronized map
	 * because loads may run on several threads.
	 */
	protected Map<Class<? extends BaseBean>, Set<PropertyDescriptor>> propertyDescriptors = Collections
			.synchronizedMap(new HashMap<Class<? extends BaseBean>, Set<PropertyDescriptor>>());

	/**
	 * Returns null by default. getDbXrefFromDb(DbXref) falls back to this name when the xref
	 * carries no CvDatabase; AbstractDBLoader redeclares it abstract.
	 */
	protected String getCvDatabaseName() {
		return null;
	}

	protected List<String> getAdditionalPropertiesToIgnore() {
		return additionalPropertiesToIgnore;
	}


    /**
     * This can be used only if mainAccession or uniqueName is the primary key
     */
    protected final SequenceIdentifier getSequenceIdentifierFromDb(String mainAccession, String uniqueName) {
        // A non-null uniqueName always wins; mainAccession is used only when uniqueName is null.
        if (uniqueName!=null) return identifierDAO.findByUniqueName(uniqueName);
        else return identifierDAO.findByMainAccession(mainAccession);
    }


	protected final DbXref getDbXrefFromDb(DbXref xref) {
		// Example: an xref with CvDatabase named "X" is looked up under "X"; an xref with no
		// CvDatabase is looked up under this loader's getCvDatabaseName().
		String databaseName = xref.getCvDatabase() != null ? xref.getCvDatabase().getCvName() : getCvDatabaseName();
		DbXref dbXref = getDbXrefFromDb(xref.getAccession(), databaseName);
		return dbXref;
	}
	/**
	 * This can be used if xref has no primary key
	 */
	protected final DbXref getDbXrefFromDb(String accession, String cvDatabaseName) {
		// If the lookup throws DataRetrievalFailureException, a new DbXref is built with the
		// factory-provided CvDatabase, saved and returned, so the caller gets an xref either way.
		try {
			return dbXrefDAO.findByAccessionAndDatabase(accession, cvDatabaseName);

		} catch (DataRetrievalFailureException e) {
			CvDatabase cvDatabase = getCvDatabaseFromDb(cvDatabaseName);
			DbXref dbXref = new DbXref(accession, cvDatabase);
			dbXrefDAO.save(dbXref);
			return dbXref;
		}
	}

	protected CvDatabase getCvDatabaseFromDb(String databaseName) {
		return cvDatabaseFactory.getBean(databaseName);
	}

	/**
	 * Copies only the description, version and the two dates from xref onto dbXref; all other
	 * fields of dbXref are left as they are.
	 */
	protected final void setDefaultValue(DbXref xref, DbXref dbXref) {
		dbXref.setDescription(xref.getDescription());
		dbXref.setVersion(xref.getVersion());
		dbXref.setCreateDate(xref.getCreateDate());
		dbXref.setUpdateDate(xref.getUpdateDate());

	}

	protected final CvDatasource getCvDatasourceFromDb(String datasourceName) {
		return cvDatasourceFactory.getBean(datasourceName);

	}

	protected final void updateDbAction(CollectionComparator<?> comparator) {
		logger.debug("DbAction: " + dbAction.get());
		// The action changes only when the comparator reports elements found in just one of the
		// two collections.
		if (!comparator.getOnlyInFirstCollection().isEmpty() || !comparator.getOnlyInSecondCollection().isEmpty()) {
			// This only lowers an action declared after UPDATE in the DbAction enum to UPDATE; an
			// action at or before UPDATE is kept.
			if (dbAction.get().compareTo(DbAction.UPDATE) > 0) dbAction.set(DbAction.UPDATE);
		}
	}

	protected final void updateDbAction(boolean modified) {
		if (modified && dbAction.get().compareTo(DbAction.UPDATE) > 0) dbAction.set(DbAction.UPDATE);
	}

	protected final Set<PropertyDescriptor> getPropertyDescriptors(Class<? extends BaseBean> clazz) {

		// Check-then-initialize: two threads may both miss and recompute. initPropertyDescriptors
		// is synchronized, so the puts are serialized and the later one replaces the earlier set.
		if (propertyDescriptors.get(clazz) == null) initPropertyDescriptors(clazz);

		return propertyDescriptors.get(clazz);
	}

	private synchronized void initPropertyDescriptors(Class<? extends BaseBean> clazz) {
		propertyDescriptors.put(clazz, new HashSet<PropertyDescriptor>(Arrays.asList(BeanUtils
				.getPropertyDescriptors(clazz))));

	}

	/**
	 * This is a generics version of
	 * {@link org.springframework.beans.BeanUtils#copyProperties(Object, Object)}
	 * 
	 * @param source
	 * @param target
	 * @throws BeanPropertyException
	 */
	@SuppressWarnings("unchecked")
	protected final <T extends BaseBean> boolean copyProperties(T source, T target) {

		// Becomes true as soon as any property of target is written.
		boolean modified = false;
		// Descriptors come from the source's runtime class, so target must expose the same
		// properties. Any reflective failure on target is wrapped below.
		for (PropertyDescriptor propertyDescriptor : getPropertyDescriptors(source.getClass())) {

			if (ignoreProperty(propertyDescriptor)) {
				continue;
			}

			try {
				Method readMethod = propertyDescriptor.getReadMethod();
				Method writeMethod = propertyDescriptor.getWriteMethod();

				// Read-only and write-only properties are skipped.
				if (readMethod != null && writeMethod != null) {

					// Needed so invoking an accessor declared in a non-public class does not fail
					// with IllegalAccessException.
					if (!Modifier.isPublic(readMethod.getDeclaringClass().getModifiers())) {
						readMethod.setAccessible(true);
					}

					Object valueSource = readMethod.invoke(source);
					Object valueTarget = readMethod.invoke(target);

					// A null source value never overwrites target, and an equal value is not a
					// change. Example: source "A" with target "A" is skipped; source null with
					// target "B" leaves "B".
					if (valueSource != null && !valueSource.equals(valueTarget)) {
						if (!Modifier.isPublic(writeMethod.getDeclaringClass().getModifiers())) {
							writeMethod.setAccessible(true);
						}

						writeMethod.invoke(target, valueSource);

						modified = true;

					}

				}
			} catch (Throwable ex) {
				// Every failure, including reflection and invocation errors, is rethrown as
				// BeanPropertyException with the cause attached.
				throw new BeanPropertyException("Could not copy properties from source to target: " + ex.getMessage(),
						ex);
			}
		}

		return modified;
	}
	
	
	protected final boolean ignoreProperty(PropertyDescriptor propertyDescriptor) {

		// Ignore all nextProt BaseBean
		Class<?> clazz = propertyDescriptor.getPropertyType();

		// Bean references, InternalDateInfo values and collections are all skipped, so only simple
		// values get copied.
		if (BaseBean.class.isAssignableFrom(clazz)) return true;

		if (InternalDateInfo.class.isAssignableFrom(clazz)) return true;

		// Ignore all collection fields

		if (Collection.class.isAssignableFrom(clazz)) return true;

		String propertyName = propertyDescriptor.getName();

		// id and hbnVersion are never copied, nor are any names listed by
		// getAdditionalPropertiesToIgnore.
		if (propertyName.equals("id") || propertyName.equals("hbnVersion")
				|| getAdditionalPropertiesToIgnore().contains(propertyName)) return true;

		return false;
	}

	/**
	 * 
	 * This method save any entity contained within this bean, according to its
	 * status into the database
	 * 
	 * @param <T>
	 * @param bean
	 * @throws LoaderException
	 */
	protected final <T extends BaseBean> void flushBean(T bean) {

		// onFlushDirty runs for every bean, before the action is checked.
		bean.onFlushDirty();

		// INSERT and UPDATE both save, DELETE throws LoaderException, and any other action (such
		// as IGNORE) writes nothing. A null action makes the switch throw.
		switch (dbAction.get()) {
		case INSERT:
		case UPDATE:
			save(bean);
			break;

		case DELETE:
			throw new LoaderException("DELETE Not implemented");
		default:
			break;
		}
	}

	protected final <T extends BaseBean> void save(T bean) {
		// The update date is stamped before the DAO save, so it is persisted with the bean.
		setUpdateDate(bean);
		beanDAO.save(bean);
	}

	protected final <T extends BaseBean> void setUpdateDate(T bean) {
		PropertyDescriptor updateDateDesc = getUpdateDatePropertyDescriptor(bean);
		// Beans without a readable and writable updateDate property are saved unchanged.
		if (updateDateDesc == null) return;

		try {
			// Sets the current time.
			updateDateDesc.getWriteMethod().invoke(bean, new Date());
		} catch (Exception e) {
			throw new LoaderException("Error while writing in updateDate property.", e);
		}
	}

	protected <T extends BaseBean> PropertyDescriptor getUpdateDatePropertyDescriptor(T bean) {
		try {
			// The constructor needs both an is/get and a set accessor for updateDate. If either is
			// missing it throws IntrospectionException, which becomes null here.
			return new PropertyDescriptor("updateDate", bean.getClass());
		} catch (IntrospectionException e) {
			return null;
		}

	}
	
	/**
	 * No-op hook; subclasses override it to receive a related entity.
	 */
	public void injectRelatedEntity(BaseBean relatedEntity){
	}
	
	/**
	 * No-op hook for a secondary related entity.
	 */
	public void injectSecondaryRelatedEntity(BaseBean relatedEntity){
	}

	/**
	 * Joins the caller's transaction or starts one.
	 */
	@Transactional(propagation = Propagation.REQUIRED)
	public B load(E wrapper) {
		
		return processLoad(wrapper);
	}

	@Transactional(propagation = Propagation.REQUIRED)
	public  List<B> load(List<E> wrappers) { 
		
		List<B> dbBeans = null;
		try {
			// A list of one element, or an empty list, goes straight to single steps; an empty
			// list yields an empty result.
			if (wrappers.size() > 1) {
				dbBeans = processLoadInBatch(wrappers);
				// Logged only after the batch succeeded.
				logger.debug("Loading in batch with size: " + wrappers.size());
			} else {
				dbBeans = loadSingleSteps(wrappers);
			}
		} catch (NoSuchMethodException e) {
			// Reached only from the batch branch, so the list has at least two elements and get(0)
			// is valid.
			logger.info("Batch not implemented, loading in " + wrappers.size() + " single steps" + " ["
					+ wrappers.get(0).getClass().getSimpleName() + "]");
			dbBeans = loadSingleSteps(wrappers);
		}

		return dbBeans;
	}

	/**
	 * This method loads in database all the element of a list. Typically this
	 * method is called by {@link #load(List)} if
	 * {@link #processLoadInBatch(List)} is not implemented
	 * 
	 * @param wrappers -
	 *            the elements to be loaded
	 * @return the elements loaded
	 */
	private List<B> loadSingleSteps(List<E> wrappers) {
		// Results keep the input order. An exception from processLoad propagates and aborts the
		// remaining wrappers.
		List<B> dbObjects = new ArrayList<B>();
		for (E wrapper : wrappers) {
			B dbObject = processLoad(wrapper);
			// Guarded so toString is built only when debug logging is on.
			if (logger.isDebugEnabled()) logger.debug("LOADED: " + dbObject.toString());
			dbObjects.add(dbObject);
		}
		return dbObjects;
	}
	
	/**
	 * This method performs a batch of entries to be loaded in the database.
	 * 
	 * Default implementation simply throws an exception. Override this method
	 * if you want to implement a batch insertion method.
	 * 
	 * @param wrappers -
	 *            the list to be loaded.
	 * @return the loaded list
	 * @throws NoSuchMethodException
	 */
	protected List<B> processLoadInBatch(List<E> wrappers) throws NoSuchMethodException {
		// Signals that batch loading is not implemented; load(List) catches this and falls back to
		// loadSingleSteps.
		throw new NoSuchMethodException();
	};

	protected abstract B processLoad(E wrapper);

}
