/*
 * Adds a lookup of one CvPropertyValue by its value within a given CvPropertyName to the generic
 * DAO.
 */
package com.alvirio.nextprot.dao.cv;

import com.alvirio.nextprot.dao.DAO;
import com.alvirio.nextprot.datamodel.cv.CvPropertyName;
import com.alvirio.nextprot.datamodel.cv.CvPropertyValue;

public interface CvPropertyValueDAO extends DAO<CvPropertyValue, Long> {

    CvPropertyValue findByValueAndProperty(String cvValue, CvPropertyName propertyName);

}
