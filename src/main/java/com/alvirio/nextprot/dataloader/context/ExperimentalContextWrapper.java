/*
 * Carries one parsed experimental context along with the accession of its metadata publication,
 * which ExperimentalContextLoader resolves during preprocessing.
 */
package com.alvirio.nextprot.dataloader.context;

import com.alvirio.nextprot.dataloader.Wrapper;
import com.alvirio.nextprot.datamodel.resource.ExperimentalContext;

public class ExperimentalContextWrapper implements Wrapper<ExperimentalContext> {

	ExperimentalContext wrappedBean;
	String mdataAccession;
	
	public String getMdataAccession() {
		return mdataAccession;
	}

	public void setMdataAccession(String mdataAccession) {
		this.mdataAccession = mdataAccession;
	}

	public ExperimentalContext getWrappedBean() {
		return wrappedBean;
	}
	
	public void setWrappedBean(ExperimentalContext bean) {
		this.wrappedBean = bean;
	}

	/**
	 * The context's MD5 identifies the bean, the same key the loader looks up.
	 */
	public String getBeanId() {
		return wrappedBean.getMd5();
	}

	public String getDatasource() {
		return null;
	}

}
