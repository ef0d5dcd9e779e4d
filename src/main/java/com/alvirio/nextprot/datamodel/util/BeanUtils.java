package com.alvirio.nextprot.datamodel.util;

import com.alvirio.nextprot.datamodel.BaseBean;
import com.alvirio.nextprot.exception.BeanPropertyException;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.core.CollectionFactory;

/**
 * Reflective helpers for the beans: association maintenance by property name, the toString of
 * BaseBean and bean introspection.
 * <p>
 * The association helpers go through the public getters and setters (never the fields), so they
 * work on Hibernate proxies as well. An unknown property, or one without the needed accessor, throws
 * BeanPropertyException.
 */
public class BeanUtils {

	/**
	 * Adds the element to the collection property of the bean. A null collection is first replaced
	 * by a new empty one of the property's type (a Set gives a LinkedHashSet, a SortedSet a TreeSet,
	 * a List an ArrayList), set through the setter.
	 *
	 * @return true if the collection changed, false if it already held an equal element
	 */
	public static boolean addToSet(Object bean, String collectionProperty, Object element) {
		return getOrCreateCollection(bean, collectionProperty).add(element);
	}

	/**
	 * Removes the element from the collection property of the bean.
	 *
	 * @return true if the collection held the element; false also when the collection is null
	 */
	public static boolean removeFromSet(Object bean, String collectionProperty, Object element) {
		Collection<Object> collection = getCollection(bean, collectionProperty);
		if (collection == null) return false;
		return collection.remove(element);
	}

	/**
	 * Both sides of a one-to-many association: the child's back-reference property is set to the
	 * parent (first, as the child's hashCode may depend on it), then the child is added to the
	 * parent's collection.
	 *
	 * @return true if the parent's collection changed
	 */
	public static boolean addOneToManyAssociation(Object parent, String collectionProperty, Object child, String backReferenceProperty) {
		setProperty(child, backReferenceProperty, parent);
		return addToSet(parent, collectionProperty, child);
	}

	/**
	 * Undoes addOneToManyAssociation: the child is removed from the parent's collection and, only
	 * if it was there, its back-reference is set to null.
	 *
	 * @return true if the parent's collection held the child
	 */
	public static boolean removeOneToManyAssociation(Object parent, String collectionProperty, Object child, String backReferenceProperty) {
		boolean removed = removeFromSet(parent, collectionProperty, child);
		if (removed) setProperty(child, backReferenceProperty, null);
		return removed;
	}

	/**
	 * Text of a bean: its class name and its own fields (superclass fields first). Collections and
	 * maps are left out and a related BaseBean is shown by class and id only, so no lazy
	 * association is loaded and parent/child links do not recurse. For example
	 * "DbXref[id=3, accession=P12345, cvDatabase=CvDatabase#7]".
	 */
	public static String toString(Object bean) {
		StringBuilder sb = new StringBuilder(ProxyHelper.getClassWithoutInitializingProxy(bean).getSimpleName()).append('[');
		boolean first = true;
		for (Field field : getFields(bean.getClass())) {
			if (Modifier.isStatic(field.getModifiers())) continue;
			Class<?> type = field.getType();
			if (isCollection(type) || Map.class.isAssignableFrom(type)) continue;
			Object value;
			try {
				field.setAccessible(true);
				value = field.get(bean);
			} catch (Exception e) {
				throw new BeanPropertyException("Cannot read field " + field.getName() + " of " + bean.getClass().getName(), e);
			}
			if (value instanceof BaseBean) {
				BaseBean related = (BaseBean) value;
				value = ProxyHelper.getClassWithoutInitializingProxy(related).getSimpleName() + "#" + related.getId();
			}
			if (!first) sb.append(", ");
			sb.append(field.getName()).append('=').append(value);
			first = false;
		}
		return sb.append(']').toString();
	}

	public static boolean isCollection(Class<?> clazz) {
		return Collection.class.isAssignableFrom(clazz);
	}

	public static boolean isBaseBean(Class<?> clazz) {
		return BaseBean.class.isAssignableFrom(clazz);
	}

	/**
	 * The element types of a generic collection property, read from its getter, e.g. {IdentifierSynonym.class}
	 * for a Set&lt;IdentifierSynonym&gt;.
	 */
	public static Class<?>[] getActualTypeArgumentsForCollection(PropertyDescriptor propertyDescriptor) {
		Type type = propertyDescriptor.getReadMethod().getGenericReturnType();
		if (!(type instanceof ParameterizedType))
			throw new BeanPropertyException("Property " + propertyDescriptor.getName() + " is not a generic collection");
		Type[] arguments = ((ParameterizedType) type).getActualTypeArguments();
		Class<?>[] classes = new Class<?>[arguments.length];
		for (int i = 0; i < arguments.length; i++) {
			classes[i] = toClass(arguments[i]);
		}
		return classes;
	}

	/**
	 * All fields declared by the class and its superclasses, superclass fields first.
	 */
	public static List<Field> getFields(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			List<Field> declared = new ArrayList<Field>();
			for (Field field : c.getDeclaredFields()) {
				declared.add(field);
			}
			fields.addAll(0, declared);
		}
		return fields;
	}

	public static PropertyDescriptor[] getPropertyDescriptors(Class<? extends BaseBean> clazz) {
		return org.springframework.beans.BeanUtils.getPropertyDescriptors(clazz);
	}

	private static Class<?> toClass(Type type) {
		if (type instanceof Class) return (Class<?>) type;
		if (type instanceof ParameterizedType) return toClass(((ParameterizedType) type).getRawType());
		if (type instanceof WildcardType) return toClass(((WildcardType) type).getUpperBounds()[0]);
		return Object.class;
	}

	@SuppressWarnings("unchecked")
	private static Collection<Object> getCollection(Object bean, String property) {
		PropertyDescriptor descriptor = getPropertyDescriptor(bean, property);
		if (!isCollection(descriptor.getPropertyType()))
			throw new BeanPropertyException("Property " + property + " of " + bean.getClass().getName() + " is not a collection");
		return (Collection<Object>) invoke(bean, descriptor.getReadMethod(), property);
	}

	private static Collection<Object> getOrCreateCollection(Object bean, String property) {
		Collection<Object> collection = getCollection(bean, property);
		if (collection == null) {
			PropertyDescriptor descriptor = getPropertyDescriptor(bean, property);
			@SuppressWarnings("unchecked")
			Collection<Object> created = CollectionFactory.createCollection(descriptor.getPropertyType(), 4);
			collection = created;
			invoke(bean, writeMethod(bean, descriptor), property, collection);
		}
		return collection;
	}

	private static void setProperty(Object bean, String property, Object value) {
		invoke(bean, writeMethod(bean, getPropertyDescriptor(bean, property)), property, value);
	}

	private static PropertyDescriptor getPropertyDescriptor(Object bean, String property) {
		PropertyDescriptor descriptor = org.springframework.beans.BeanUtils.getPropertyDescriptor(bean.getClass(), property);
		if (descriptor == null || descriptor.getReadMethod() == null)
			throw new BeanPropertyException("No property " + property + " in " + bean.getClass().getName());
		return descriptor;
	}

	private static Method writeMethod(Object bean, PropertyDescriptor descriptor) {
		if (descriptor.getWriteMethod() == null)
			throw new BeanPropertyException("Property " + descriptor.getName() + " of " + bean.getClass().getName() + " has no setter");
		return descriptor.getWriteMethod();
	}

	private static Object invoke(Object bean, Method method, String property, Object... args) {
		try {
			return method.invoke(bean, args);
		} catch (Exception e) {
			throw new BeanPropertyException("Cannot access property " + property + " of " + bean.getClass().getName(), e);
		}
	}
}
