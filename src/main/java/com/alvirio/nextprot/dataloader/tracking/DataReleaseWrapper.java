/*
 * Holds one DataRelease for the loader and derives its id and datasource from the release's CV
 * data release. For example, name "abc" with version "1.0" gives the id "abc:1.0".
 */
package com.alvirio.nextprot.dataloader.tracking;

import com.alvirio.nextprot.dataloader.Wrapper;
import com.alvirio.nextprot.datamodel.tracking.DataRelease;

public class DataReleaseWrapper implements Wrapper<DataRelease> {
	private DataRelease dataRelease;

	@Override
	public DataRelease getWrappedBean() {
		return dataRelease;
	}

	@Override
	public void setWrappedBean(DataRelease bean) {
		this.dataRelease = bean;
	}

	@Override
	public String getBeanId() {
		// The bean and its CV data release must be set before this is called.
		return dataRelease.getCvDataRelease().getCvName()+":"+dataRelease.getReleaseVersion();
	}

	@Override
	public String getDatasource() {
		return dataRelease.getCvDataRelease().getDatasource().getCvName();
	}
}
