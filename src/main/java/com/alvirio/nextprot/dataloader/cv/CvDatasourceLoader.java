/*
 * Inserts or updates CV datasource records in the inherited loader flow, matching them by
 * accession and attaching their documentation cross-reference.
 */
package com.alvirio.nextprot.dataloader.cv;

import com.alvirio.nextprot.dataloader.AbstractDBLoader;
import com.alvirio.nextprot.datamodel.cv.CvDatasource;

import org.springframework.orm.ObjectRetrievalFailureException;
import org.springframework.stereotype.Service;

@Service("cvDatasourceLoader")
public class CvDatasourceLoader extends AbstractDBLoader<CvDatasource, CvDatasourceWrapper> {

	@Override
	protected Class<CvDatasource> getLoadedClass() {
		return CvDatasource.class;
	}

	@Override
	protected String getCvDatabaseName() {
		return null;
	}

	@Override
	protected void setDefaultValuesUponInsert(CvDatasourceWrapper wrapper) {
	}

	@Override
	protected void setDefaultValuesUponUpdate(CvDatasource dbCvData, CvDatasourceWrapper wrapper) {
	}

	@Override
	protected CvDatasource getBeanFromDb(CvDatasourceWrapper wrapper) {
		// Accession is the only field set, so it alone drives the example match; a missing record
		// yields null.
		CvDatasource example = new CvDatasource();
		example.setAccession(wrapper.getWrappedBean().getAccession());
		try {
			return beanDAO.findByExample(getLoadedClass(), example);
		} catch (ObjectRetrievalFailureException e) {
			return null;
		}
	}

	@Override
	protected void processAssociations(CvDatasource dbBean, CvDatasourceWrapper wrapper) {
		// The document is resolved as a cross-reference in the neXtProtDoc database. With no
		// document the stored one is left alone, and this step never changes the action.
		if (wrapper.getDocument() != null)
			dbBean.setDocument(getDbXrefFromDb(wrapper.getDocument(), "neXtProtDoc"));
	}
}
