/*
 * Adds a lookup by name and a full listing to the generic CvDatasource DAO.
 */
package com.alvirio.nextprot.dao.cv;

import com.alvirio.nextprot.dao.DAO;
import com.alvirio.nextprot.datamodel.cv.CvDatasource;

import java.util.List;

public interface CvDatasourceDAO extends DAO<CvDatasource, Long> {

    CvDatasource findByName(String datasourceName);

    List<CvDatasource> findAll();

}
