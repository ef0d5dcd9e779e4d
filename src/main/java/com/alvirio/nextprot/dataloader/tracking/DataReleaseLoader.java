/*
 * Loads data-release records through the generic database loader, with each incoming release
 * carried by a DataReleaseWrapper. A release is matched to a stored one by its CV data-release
 * name plus its release version. Its CV data-release link is then resolved by name. Resolving that
 * link also sets each release that is currently VALID for the same CV data release to OBSOLETE.
 */
package com.alvirio.nextprot.dataloader.tracking;

import com.alvirio.nextprot.dao.cv.CvDataReleaseDAO;
import com.alvirio.nextprot.dao.tracking.DataReleaseDAO;
import com.alvirio.nextprot.dataloader.AbstractDBLoader;
import com.alvirio.nextprot.datamodel.cv.CvDataRelease;
import com.alvirio.nextprot.datamodel.tracking.DataRelease;
import com.alvirio.nextprot.datamodel.type.cv.Status;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.orm.ObjectRetrievalFailureException;
import org.springframework.stereotype.Service;

@Service("dataReleaseLoader")
public class DataReleaseLoader extends AbstractDBLoader<DataRelease, DataReleaseWrapper> {
	@Autowired
	private DataReleaseDAO dataReleaseDAO;

	@Autowired
	private CvDataReleaseDAO cvDataReleaseDAO;

	@Override
	protected Class<DataRelease> getLoadedClass() {
		return DataRelease.class;
	}

	@Override
	protected DataRelease getBeanFromDb(DataReleaseWrapper wrapper) {
		try {
			DataRelease dataRelease = wrapper.getWrappedBean();
			// The stored release is looked up by the CV name taken from the wrapped bean's CV data
			// release, so the wrapped bean must already hold one.
			return dataReleaseDAO.findByDataNameAndVersion(dataRelease.getCvDataRelease().getCvName(), dataRelease.getReleaseVersion());
		} catch (ObjectRetrievalFailureException e) {
			// A failed lookup becomes null, which signals to the caller that no stored release
			// matches.
			return null;
		}
	}

	@Override
	protected String getCvDatabaseName() {
		return null;
	}

	@Override
	protected void setDefaultValuesUponInsert(DataReleaseWrapper wrapper) {
	}

	@Override
	protected void setDefaultValuesUponUpdate(DataRelease dbBean, DataReleaseWrapper wrapper) {
	}

	@Override
	protected void processAssociations(DataRelease dbBean, DataReleaseWrapper wrapper) {
		String cvDataReleaseName = wrapper.getWrappedBean().getCvDataRelease().getCvName();
		// Replaces the incoming CV data release with the one found by name, so the association
		// points at the looked-up object.
		dbBean.setCvDataRelease(cvDataReleaseDAO.findByName(cvDataReleaseName));
		setDataReleasesStatus(dbBean.getCvDataRelease());
	}

	protected void setDataReleasesStatus(CvDataRelease cvDataRelease) {
		// Every release the DAO returns as VALID for this CV data release has its status set to
		// OBSOLETE here.
		List<DataRelease> data = dataReleaseDAO.findByDataAndStatus(cvDataRelease, Status.VALID);
		for (DataRelease d : data) {
			d.setStatus(Status.OBSOLETE);
		}
	}
}
