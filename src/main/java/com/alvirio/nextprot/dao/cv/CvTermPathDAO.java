/*
 * Adds a query for a CvTerm's ancestor paths and a removal of all paths in one category to the
 * generic DAO.
 */
package com.alvirio.nextprot.dao.cv;

import com.alvirio.nextprot.dao.DAO;
import com.alvirio.nextprot.datamodel.cv.CvTerm;
import com.alvirio.nextprot.datamodel.cv.CvTermPath;
import com.alvirio.nextprot.datamodel.type.cv.CvTermCategory;

import java.util.List;

public interface CvTermPathDAO extends DAO<CvTermPath, Long> {

    List<CvTermPath> findAncestors(CvTerm cvTerm);

    int removeAllPaths(CvTermCategory category);
}
