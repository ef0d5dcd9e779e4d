/*
 * Marks as obsolete every stored partnership id of one datasource that is absent from a given set
 * of loaded ids, and returns the ids it marked. setDatasource must be called before
 * processBean(Set), because the DAO query filters by that name. Each status change goes through
 * setStatusById, which fetches, updates and saves one partnership.
 */
package com.alvirio.nextprot.dataloader.partnership;

import com.alvirio.nextprot.dao.partnership.PartnershipDAO;
import com.alvirio.nextprot.dataloader.processor.DataPostprocessor;
import com.alvirio.nextprot.datamodel.partnership.Partnership;
import com.alvirio.nextprot.datamodel.type.cv.Status;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.orm.ObjectRetrievalFailureException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("obsoletePartnershipProcessor")
public class ObsoletePartnershipProcessor implements DataPostprocessor<Set<Long>> {
    @Autowired
    private PartnershipDAO partnershipDAO;


    private String datasourceName;


    @Transactional
    public Partnership setStatusById(Long id, Status cvStatus) {
        try {
            Partnership partnership = partnershipDAO.getById(id);
            partnership.setStatus(cvStatus);
            partnershipDAO.save(partnership);
            return partnership;
        } catch (ObjectRetrievalFailureException e) {
            // A partnership that can no longer be retrieved yields null instead of an exception,
            // so the loop in processBean goes on with the remaining ids.
            return null;
        }
    }

    public void setDatasource(String datasource) {
        datasourceName = datasource;
    }

    @Transactional
    public Set<Long> processBean(Set<Long> validDbIds) {
        List<Long> allDbIds = partnershipDAO.findAllIdsByDatasource(datasourceName);
        Set<Long> obsoleteDbIds = new HashSet<Long>();

        // find all partnerships that need to be set as obsolete (ie they are in the database but missing in the loaded ids)
        for (Long dbId : allDbIds) {
            // For example, stored ids {1, 2, 3} and loaded ids {2, 3} give obsolete ids {1}.
            if (!validDbIds.contains(dbId)) {
                obsoleteDbIds.add(dbId);
            }
        }

        // update the database: update the cvStatus property
        for (Long dbId : obsoleteDbIds) {
            this.setStatusById(dbId, Status.OBSOLETE);
        }

        return obsoleteDbIds;
    }

    public Set<Long> processBean(String uniqueName) {
        return null;
    }

    public Set<Long> processBean(Set<Long> bean, String label) {
        return null;
    }

}
