/*
 * Holds one parsed data release for CvDataReleaseLoader, identified by its accession code and tied
 * to no datasource.
 */
package com.alvirio.nextprot.dataloader.cv;

import com.alvirio.nextprot.dataloader.Wrapper;
import com.alvirio.nextprot.datamodel.cv.CvDataRelease;

public class CvDataReleaseWrapper implements Wrapper<CvDataRelease> {

	
	protected CvDataRelease wrappedBean;

	
	/**
	 * The accession code is the id here, though the loader matches records by cvName.
	 */
	public String getBeanId() {
		return wrappedBean.getAccessionCode();
	}
	
	public CvDataRelease getWrappedBean() {
		return wrappedBean;
	}
	
	public void setWrappedBean(CvDataRelease wrappedBean) {
		this.wrappedBean = wrappedBean;
	}

	public String getDatasource() {
		return null;
	}
}
