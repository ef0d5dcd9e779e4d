/*
 * Adds to the generic CvTermRelationship DAO a listing of relationships restricted to one term
 * category and one relationship type.
 */
package com.alvirio.nextprot.dao.cv;

import com.alvirio.nextprot.dao.DAO;
import com.alvirio.nextprot.datamodel.cv.CvTermRelationship;
import com.alvirio.nextprot.datamodel.type.cv.CvTermCategory;
import com.alvirio.nextprot.datamodel.type.cv.CvTermRelationshipType;

import java.util.List;

public interface CvTermRelationshipDAO extends DAO<CvTermRelationship, Long> {

    List<CvTermRelationship> listAllRelationShip(CvTermCategory category,
                                                 CvTermRelationshipType relationshipType);

}
