/*
 * Adds a lookup of one CvDatabase by name to the generic DAO.
 */
package com.alvirio.nextprot.dao.cv;

import com.alvirio.nextprot.dao.DAO;
import com.alvirio.nextprot.datamodel.cv.CvDatabase;

public interface CvDatabaseDAO extends DAO<CvDatabase, Long> {

    CvDatabase findByName(String name);

}
