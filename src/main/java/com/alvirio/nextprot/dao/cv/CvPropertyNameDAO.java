/*
 * Adds a lookup of one CvPropertyName by name to the generic DAO.
 */
package com.alvirio.nextprot.dao.cv;

import com.alvirio.nextprot.dao.DAO;
import com.alvirio.nextprot.datamodel.cv.CvPropertyName;

public interface CvPropertyNameDAO extends DAO<CvPropertyName, Long> {

    CvPropertyName findByName(String cvName);

}
