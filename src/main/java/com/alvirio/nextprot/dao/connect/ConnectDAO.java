package com.alvirio.nextprot.dao.connect;

import com.alvirio.nextprot.datamodel.connect.Connections;
import com.alvirio.nextprot.datamodel.connect.TermCategoryStatistics;
import com.alvirio.nextprot.datamodel.type.cv.CvTermCategory;

import java.util.List;

/**
 * Finds links between master entries and CV terms. In ConnectDAOImpl only the first maxConnection
 * value is used, and 10000 applies when none is given.
 */
public interface ConnectDAO {

    /* This function find all CV terms connected to a entity.
     * Links between entities and CV terms are determined on direct association
     * and on inherited links via term inheritance.
     * indeed, a term can be directly linked to an entity, or a child term can be linked,
     * in the later case the parent term could be seen as linked via inheritance.
     */
    List<Connections> findCvTermsLinkedToMasterIdentifiers(List<Long> masterIds, CvTermCategory category, Integer... maxConnection);

    // return statistics about number of master connected to a given term type
    List<TermCategoryStatistics> countMastersConnectedToCvTermCategory(Integer ... maxConnection);
}
