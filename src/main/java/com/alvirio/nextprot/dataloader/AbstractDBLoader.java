package com.alvirio.nextprot.dataloader;

import com.alvirio.nextprot.dataloader.swissprot.BeanFactory;
import com.alvirio.nextprot.datamodel.BaseBean;
import com.alvirio.nextprot.datamodel.resource.DbXref;

import javax.annotation.Resource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractDBLoader<T extends BaseBean, E extends Wrapper<T>> extends AbstractBaseLoader<T, E> {

	protected Log logger = LogFactory.getLog(this.getClass());

	@Resource(name = "resourceFactory")
	protected BeanFactory<com.alvirio.nextprot.datamodel.resource.Resource, DbXref> resourceFactory;


	protected abstract Class<T> getLoadedClass();

	@Override
	protected abstract String getCvDatabaseName();

	protected abstract T getBeanFromDb(final E wrapper);

	protected abstract void setDefaultValuesUponInsert(final E wrapper);

	protected abstract void setDefaultValuesUponUpdate(final T bean, final E wrapper);

	protected abstract void processAssociations(final T bean, final E wrapper);


	/**
	 * This method tests if the wrapper is valid for perform an insertion into the db DBMS.
	 * By default every wrapper is correct, but this method can be overriden by other
	 * DB Loaders if they need to check some basic operation before adding to database
	 * @return true anyway, unless overriden
	 */
	protected boolean proceedWithInsert(final E wrapper) {
		return true;
	}

	@Override
	public void injectRelatedEntity(BaseBean relatedEntity){
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected final T processLoad(final E wrapper) {

		// Reset on every call, because the ThreadLocal keeps its value between loads on the same
		// thread.
		dbAction.set(DbAction.IGNORE);

		T dbBean = getBeanFromDb(wrapper);

		if (dbBean == null) {
			// A refused insert returns the unsaved wrapped bean and nothing is flushed.
			if (!proceedWithInsert(wrapper)) {
				logger.info("Bean not inserted: "+wrapper.getBeanId());
				return wrapper.getWrappedBean();
			}
			// For a new bean the wrapped instance itself becomes the DB bean.
			dbBean = wrapper.getWrappedBean();
			setDefaultValuesUponInsert(wrapper);
			dbAction.set(DbAction.INSERT);
		} else {
			setDefaultValuesUponUpdate(dbBean, wrapper);
		}

		processAssociations(dbBean, wrapper);

		// If the whole bean has to be inserted in DB, there is no need to
		// update it now
		if (dbAction.get().compareTo(DbAction.INSERT) > 0) {
			boolean modified = copyProperties(wrapper.getWrappedBean(), dbBean);
			if (modified && dbAction.get().compareTo(DbAction.UPDATE) > 0) dbAction.set(DbAction.UPDATE);
		}

		flushBean(dbBean);

		return dbBean;

	}	


}
