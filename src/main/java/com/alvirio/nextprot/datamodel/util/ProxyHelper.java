package com.alvirio.nextprot.datamodel.util;

import org.hibernate.proxy.HibernateProxy;
import org.hibernate.proxy.HibernateProxyHelper;

/**
 * Helpers for beans that may be Hibernate proxies, as used by the equals() methods of the beans.
 */
public class ProxyHelper {

	/**
	 * The persistent class of the object; a proxy is not initialized to find it.
	 */
	public static Class<?> getClassWithoutInitializingProxy(Object object) {
		return HibernateProxyHelper.getClassWithoutInitializingProxy(object);
	}

	/**
	 * The real object behind a proxy (initializing it), or the object itself when it is not a
	 * proxy. Null gives null.
	 */
	public static Object getObjectImplementation(Object object) {
		if (object instanceof HibernateProxy) {
			return ((HibernateProxy) object).getHibernateLazyInitializer().getImplementation();
		}
		return object;
	}
}
