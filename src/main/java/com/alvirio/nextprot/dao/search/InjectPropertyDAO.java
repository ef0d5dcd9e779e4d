/*
 * Declares setting either one given InjectedProperty or all properties on a bean instance; the
 * parameter named clazz is the bean itself, not its class.
 */
package com.alvirio.nextprot.dao.search;

import com.alvirio.nextprot.datamodel.BaseBean;
import com.alvirio.nextprot.datamodel.search.InjectedProperty;

/**
 * Injects properties into beans.
 */
public interface InjectPropertyDAO {

	
	public <T extends BaseBean> void injectProperty(T clazz, InjectedProperty property);
	
	public <T extends BaseBean> void injectProperties(T clazz);
}
