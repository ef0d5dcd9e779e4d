/*
 * Adds a lookup of one CvDataRelease by name to the generic DAO.
 */
package com.alvirio.nextprot.dao.cv;

import com.alvirio.nextprot.dao.DAO;
import com.alvirio.nextprot.datamodel.cv.CvDataRelease;

public interface CvDataReleaseDAO extends DAO<CvDataRelease, Long> {

    CvDataRelease findByName(String name);

}
