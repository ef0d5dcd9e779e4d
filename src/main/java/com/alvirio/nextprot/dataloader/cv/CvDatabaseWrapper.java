/*
 * Pairs one parsed CV database with its category label as text; CvDatabaseLoader turns the label
 * into a CvDatabaseCategory, and dbCode serves as the bean id.
 */
package com.alvirio.nextprot.dataloader.cv;

import com.alvirio.nextprot.dataloader.Wrapper;
import com.alvirio.nextprot.datamodel.cv.CvDatabase;

public class CvDatabaseWrapper implements Wrapper<CvDatabase> {

	private CvDatabase cvDatabase;
	/**
	 * Must match a CvDatabaseCategory label, or the load fails.
	 */
	private String databaseCategory;

	public CvDatabase getWrappedBean() {
		return cvDatabase;
	}

	public void setWrappedBean(CvDatabase cvDatabase) {
		this.cvDatabase = cvDatabase;
	}

	public String getDatabaseCategory() {
		return databaseCategory;
	}

	public void setDatabaseCategory(String databaseCategory) {
		this.databaseCategory = databaseCategory;
	}

	public String getBeanId() {
		return cvDatabase.getDbCode();
	}

	public String getDatasource() {
		return null;
	}

}
