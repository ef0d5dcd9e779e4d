/*
 * Adapts the generic database loader to CvJournal beans: existing journals are matched by NLM id
 * alone, and no default values or associations are added on insert or update.
 */
package com.alvirio.nextprot.dataloader.cv;

import com.alvirio.nextprot.dataloader.AbstractDBLoader;
import com.alvirio.nextprot.datamodel.cv.CvJournal;

import org.springframework.orm.ObjectRetrievalFailureException;
import org.springframework.stereotype.Service;

@Service("cvJournalLoader")
public class CvJournalLoader extends
        AbstractDBLoader<CvJournal, CvJournalWrapper> {

    @Override
    protected Class<CvJournal> getLoadedClass() {
        return CvJournal.class;
    }

    @Override
    protected String getCvDatabaseName() {
        return null;
    }

    @Override
    protected void setDefaultValuesUponInsert(CvJournalWrapper wrapper) {
    }

    @Override
    protected void setDefaultValuesUponUpdate(CvJournal dbCvJournal,
                                              CvJournalWrapper wrapper) {
    }

    /**
     * Builds an example bean that carries only the NLM id, so no other field takes part in the
     * match.
     */
    @Override
    protected CvJournal getBeanFromDb(CvJournalWrapper wrapper) {
        CvJournal example = new CvJournal();
        example.setNlmid(wrapper.getWrappedBean().getNlmid());
        try {
            return beanDAO.findByExample(getLoadedClass(), example);
        } catch (ObjectRetrievalFailureException e) {
            return null;
        }
    }

    @Override
    protected void processAssociations(CvJournal dbBean, CvJournalWrapper wrapper) {
    }

}
