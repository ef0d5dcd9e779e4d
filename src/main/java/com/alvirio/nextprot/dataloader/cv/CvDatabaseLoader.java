/*
 * Inserts or updates CV database records in the inherited loader flow, matching them by dbCode and
 * reconciling their category from the wrapper's label. Insert and update set no default values
 * here.
 */
package com.alvirio.nextprot.dataloader.cv;

import com.alvirio.nextprot.dataloader.AbstractDBLoader;
import com.alvirio.nextprot.dataloader.DbAction;
import com.alvirio.nextprot.datamodel.cv.CvDatabase;
import com.alvirio.nextprot.datamodel.type.cv.CvDatabaseCategory;
import com.alvirio.nextprot.exception.LoaderException;

import org.springframework.orm.ObjectRetrievalFailureException;
import org.springframework.stereotype.Service;

@Service("cvDatabaseLoader")
public class CvDatabaseLoader extends AbstractDBLoader<CvDatabase, CvDatabaseWrapper> {

	@Override
	protected Class<CvDatabase> getLoadedClass() {
		return CvDatabase.class;
	}

	@Override
	protected String getCvDatabaseName() {
		return null;
	}

	@Override
	protected void setDefaultValuesUponInsert(CvDatabaseWrapper wrapper) {
	}

	@Override
	protected void setDefaultValuesUponUpdate(CvDatabase dbCvDatabase, CvDatabaseWrapper wrapper) {
	}

	@Override
	protected CvDatabase getBeanFromDb(CvDatabaseWrapper wrapper) {
		CvDatabase example = buildExample(wrapper);
		try {
			return beanDAO.findByExample(getLoadedClass(), example);
		} catch (ObjectRetrievalFailureException e) {
			return null;
		}
	}

	/**
	 * Only dbCode is set, so it is the single field the example query matches on.
	 */
	protected CvDatabase buildExample(CvDatabaseWrapper wrapper) {
		String dbCode = wrapper.getWrappedBean().getDbCode();
		CvDatabase example = new CvDatabase();
		example.setDbCode(dbCode);
		return example;
	}

	@Override
	protected void processAssociations(CvDatabase dbBean, CvDatabaseWrapper wrapper) {

		processCategory(dbBean, wrapper.getDatabaseCategory());
	}

	/**
	 * The label is turned into a CvDatabaseCategory, and an unknown label throws LoaderException
	 * and stops this record's load. A differing category is written, and the action becomes UPDATE
	 * only if it currently sorts after UPDATE in DbAction; an action ranked earlier is kept.
	 */
	private void processCategory(CvDatabase dbCvDatabase, String category) {
		CvDatabaseCategory cvCategory = CvDatabaseCategory.getTypeByLabelValue(category);
		if (cvCategory == null) {
			throw new LoaderException(String.format("Database category unknown [%s]",category));
		}

		if (!cvCategory.equals(dbCvDatabase.getCategory())) {
			dbCvDatabase.setCategory(cvCategory);
			if (dbAction.get().compareTo(DbAction.UPDATE) > 0)
				dbAction.set(DbAction.UPDATE);
		}
	}

}
