/*
 * Inserts or updates data-release records in the inherited database-loader flow, matching them by
 * cvName. On insert, the release's datasource is replaced by the stored datasource of the same
 * name. On an existing record, a differing datasource is resolved the same way and the action is
 * set to UPDATE.
 */
package com.alvirio.nextprot.dataloader.cv;

import com.alvirio.nextprot.dataloader.AbstractDBLoader;
import com.alvirio.nextprot.dataloader.DbAction;
import com.alvirio.nextprot.datamodel.cv.CvDataRelease;
import com.alvirio.nextprot.datamodel.cv.CvDatasource;

import org.springframework.orm.ObjectRetrievalFailureException;
import org.springframework.stereotype.Service;

@Service("cvDataReleaseLoader")
public class CvDataReleaseLoader extends AbstractDBLoader<CvDataRelease, CvDataReleaseWrapper> {

	@Override
	protected Class<CvDataRelease> getLoadedClass() {
		return CvDataRelease.class;
	}

	@Override
	protected String getCvDatabaseName() {
		return null;
	}

	@Override
	protected void setDefaultValuesUponInsert(CvDataReleaseWrapper wrapper) {

		CvDataRelease release = wrapper.getWrappedBean();
		String cvName = release.getDatasource().getCvName();
		CvDatasource dbDatasource = getCvDatasourceFromDb(cvName);
		release.setDatasource(dbDatasource);
	}

	@Override
	protected void setDefaultValuesUponUpdate(CvDataRelease dbCvData, CvDataReleaseWrapper wrapper) {
	}

	/**
	 * The example query uses cvName alone; a miss raises ObjectRetrievalFailureException, which
	 * becomes null so the record counts as new.
	 */
	@Override
	protected CvDataRelease getBeanFromDb(CvDataReleaseWrapper wrapper) {
		CvDataRelease example = new CvDataRelease();
		example.setCvName(wrapper.getWrappedBean().getCvName());
		try {
			return beanDAO.findByExample(getLoadedClass(), example);
		} catch (ObjectRetrievalFailureException e) {
			return null;
		}
	}

	@Override
	protected void processAssociations(CvDataRelease dbBean, CvDataReleaseWrapper wrapper) {
		// This sets UPDATE outright, rather than only when the current action sorts after UPDATE
		// as CvDatabaseLoader does.
		if (!dbBean.getDatasource().equals(wrapper.getWrappedBean().getDatasource())) {
			CvDataRelease release = wrapper.getWrappedBean();
			String cvName = release.getDatasource().getCvName();
			CvDatasource dbDatasource = getCvDatasourceFromDb(cvName);
			dbBean.setDatasource(dbDatasource);
			dbAction.set(DbAction.UPDATE);
		}
	}
}
