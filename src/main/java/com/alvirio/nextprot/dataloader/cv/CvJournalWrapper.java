/*
 * Holds one CvJournal bean for the journal loader; the datasource is reported as null.
 */
package com.alvirio.nextprot.dataloader.cv;

import com.alvirio.nextprot.dataloader.Wrapper;
import com.alvirio.nextprot.datamodel.cv.CvJournal;

public class CvJournalWrapper implements Wrapper<CvJournal> {

    protected CvJournal wrappedBean;

    /**
     * The id is the journal name, while CvJournalLoader matches database rows by NLM id.
     */
    @Override
    public String getBeanId() {
        return wrappedBean.getJournalName();
    }

    @Override
    public CvJournal getWrappedBean() {
        return wrappedBean;
    }

    @Override
    public void setWrappedBean(CvJournal wrappedBean) {
        this.wrappedBean = wrappedBean;
    }

    public String getDatasource() {
        return null;
    }

}
