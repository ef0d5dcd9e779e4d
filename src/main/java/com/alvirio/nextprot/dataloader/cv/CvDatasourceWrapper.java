/*
 * Holds one CvDatasource bean together with a separate document string, so a loader can identify
 * the bean by its accession; the datasource name is reported as null.
 */
package com.alvirio.nextprot.dataloader.cv;

import com.alvirio.nextprot.dataloader.Wrapper;
import com.alvirio.nextprot.datamodel.cv.CvDatasource;

public class CvDatasourceWrapper implements Wrapper<CvDatasource> {

    private CvDatasource wrappedBean;
    private String document;

    @Override
    public CvDatasource getWrappedBean() {
        return wrappedBean;
    }

    @Override
    public void setWrappedBean(CvDatasource bean) {
        this.wrappedBean = bean;
    }

    @Override
    public String getBeanId() {
        // A bean must have been set first, because the id is read from the wrapped bean's
        // accession.
        return this.wrappedBean.getAccession();
    }

    @Override
    public String getDatasource() {
        return null;
    }

    public String getDocument() {
        return document;
    }

    public void setDocument(String document) {
        this.document = document;
    }
}
