/*
 * Fills index-only properties of a bean at indexing time from SQL. The class's
 * InjectedIndexPropertiesConfig annotation, cached per class, lists InjectedProperty entries, and
 * each runs its named query with the bean id written into the text. The result either becomes
 * trimmed, non-blank IndexedString values set through a JavaBean setter, or boolean filters added
 * to a Searchable bean. Classes without the annotation are left unchanged.
 */
package com.alvirio.nextprot.dao.search.hibernate;

import com.alvirio.nextprot.dao.search.InjectPropertyDAO;
import com.alvirio.nextprot.datamodel.BaseBean;
import com.alvirio.nextprot.datamodel.search.IndexedString;
import com.alvirio.nextprot.datamodel.search.InjectedIndexPropertiesConfig;
import com.alvirio.nextprot.datamodel.search.InjectedProperty;
import com.alvirio.nextprot.datamodel.search.InjectedPropertyType;
import com.alvirio.nextprot.datamodel.search.Searchable;
import com.alvirio.nextprot.datamodel.util.ProxyHelper;
import com.alvirio.nextprot.exception.IndexException;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Hibernate;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.orm.hibernate3.SessionFactoryUtils;
import org.springframework.stereotype.Repository;
import org.springframework.util.StringUtils;

/**
 * Instead of storing permanently the properties linked to a bean, they are
 * injected at run time during indexing, using the named SQL queries declared
 * in the bean's {@link InjectedIndexPropertiesConfig}.
 */

@Repository
public class InjectPropertyDAOImpl implements InjectPropertyDAO {

	private Log logger = LogFactory.getLog(InjectPropertyDAOImpl.class);

	/**
	 * Only found annotations are cached, so a class without one is looked up again on every call.
	 */
	private Map<Class<?>, InjectedIndexPropertiesConfig> configHolder = new WeakHashMap<Class<?>, InjectedIndexPropertiesConfig>();

	@Autowired
	private SessionFactory sessionFactory;

	private Session getSession() {
		return SessionFactoryUtils.getSession(sessionFactory, false);
	}

	public <T extends BaseBean> void injectProperties(T bean) {
		@SuppressWarnings("unchecked")
		Class<T> clazz = (Class<T>) ProxyHelper.getClassWithoutInitializingProxy(bean);

		InjectedIndexPropertiesConfig configs = this.getConfig(clazz);
		if (configs == null) {
			return;
		}

		for (InjectedProperty config : configs.injectedProperties()) {
			this.injectProperty(bean, config);
		}
	}

	public <T extends BaseBean> void injectProperty(T bean, InjectedProperty config) {
		@SuppressWarnings("unchecked")
		Class<T> clazz = (Class<T>) ProxyHelper.getClassWithoutInitializingProxy(bean);

		SQLQuery query = this.getQuery(bean, config);

		// The query is built before the switch, so for any other type it is created but never run.
		switch (config.indexedType()) {
		case INDEX_STRING:
			PropertyDescriptor desc = this.getPropertyDescriptor(clazz, config);
			this.injectValues(bean, query, desc);

			break;
		case FILTER:
			if (!Searchable.class.isAssignableFrom(bean.getClass())) {
				throw new IndexException("Cannot inject filters in class [" + bean.getClass().getSimpleName() + "]");
			}

			this.injectFilters((Searchable) bean, query, config);

			break;
		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	private <T extends BaseBean> void injectValues(T bean, SQLQuery query, PropertyDescriptor desc) {
		// One string per row, read from the indexedValue scalar that getQuery declares for
		// INDEX_STRING.
		List<String> values = query.list();

		List<IndexedString> injectedValues = transformToIndexedString((List<String>) values);

		try {
			// The property's setter must accept a List of IndexedString; any failure is rethrown
			// with the property name.
			desc.getWriteMethod().invoke(bean, injectedValues);

		} catch (Exception e) {
			throw new IndexException("Error while injecting property [" + desc.getName() + "]. " + e.getMessage(), e);
		}
	}

	/**
	 * Returns a list of {@link IndexedString} (which embeds String), holding
	 * the trimmed values and skipping blank ones.
	 */
	private List<IndexedString> transformToIndexedString(List<String> values) {
		List<IndexedString> indexedValues = new ArrayList<IndexedString>();

		if (values == null || values.isEmpty()) {
			return indexedValues;
		}
		// Example: ["  abc ", "", null, "x"] gives [abc, x], since hasText rejects null, empty and
		// whitespace-only values.
		for (String value : values) {
			if (StringUtils.hasText(value))
				indexedValues.add(new IndexedString(value.trim()));
		}

		return indexedValues;
	}

	/**
	 * Reads the single result row of the query as alternating filter name and
	 * value columns and adds each filter to the bean. More than one row is an
	 * error; no row only logs a warning.
	 */
	@SuppressWarnings("unchecked")
	private <T extends Searchable> void injectFilters(T bean, SQLQuery query, InjectedProperty config) {

		List<Object[]> filters = query.list();

		if (filters.size() > 1) {
			throw new IndexException("Expect EXACTLY one row in query results for query: " + query.getQueryString() + "\nbut " + "returns [" + filters.size()
					+ "] lines");
		}

		if (filters.isEmpty()) {
			logger.warn("No filters found for bean [" + bean.getClass().getSimpleName() + "]" + " with query \n" + query.toString());
			return;
		}

		for (int i = 0; i < config.numberOfValues(); i++) {
			// With numberOfValues 2 the row is [name1, param1, name2, param2], giving
			// addFilter(row[0], row[1]) and addFilter(row[2], row[3]); this order follows the
			// addScalar calls in getQuery.
			String filterName = (String) filters.get(0)[2 * i];
			Boolean filterValue = (Boolean) filters.get(0)[2 * i + 1];
			bean.addFilter(filterName, filterValue);
		}
	}

	private <T extends BaseBean> PropertyDescriptor getPropertyDescriptor(Class<T> beanClass, InjectedProperty config) {

		if (config.indexedType().equals(InjectedPropertyType.FILTER)) {
			return null;
		}

		try {
			// PropertyDescriptor needs both a getter and a setter for propertyName on the class;
			// if either is missing, the IntrospectionException becomes IndexException.
			PropertyDescriptor desc = new PropertyDescriptor(config.propertyName(), (Class<?>) beanClass);
			return desc;

		} catch (IntrospectionException e) {
			throw new IndexException("Error while injecting properties. " + e.getMessage(), e);
		}
	}

	/**
	 * Returns a SQL query built from the configured named query with the bean
	 * id substituted, its scalars typed according to config.
	 */
	private <T extends BaseBean> SQLQuery getQuery(T bean, InjectedProperty config) {
		Session session = getSession();

		// The named query supplies only its SQL text, and every ":id" in it is replaced by the
		// id's string form, so id 42 turns "where x = :id" into "where x = 42".
		SQLQuery query = session.createSQLQuery(session.getNamedQuery(config.queryName()).getQueryString().replaceAll(":id", bean.getId() + ""));

		switch (config.indexedType()) {
		case INDEX_STRING:
			query.addScalar("indexedValue", Hibernate.STRING);
			break;

		case FILTER:
			// supports filters on multiple columns.
			for (int i = 1; i <= config.numberOfValues(); i++) {
				query.addScalar("name" + i, Hibernate.STRING);
				query.addScalar("param" + i, Hibernate.BOOLEAN);
			}

			break;
		default:
			break;
		}

		return query;
	}

	private <T extends BaseBean> InjectedIndexPropertiesConfig getConfig(Class<T> beanClass) {

		if (configHolder.get(beanClass) == null) {
			// Reading the annotation from the real class, not the proxy, is what lets the lookup
			// find it.
			InjectedIndexPropertiesConfig config = beanClass.getAnnotation(InjectedIndexPropertiesConfig.class);

			if (config == null) {
				return null;
			}

			synchronized (configHolder) {
				configHolder.put(beanClass, config);
			}
		}

		return configHolder.get(beanClass);
	}
}
