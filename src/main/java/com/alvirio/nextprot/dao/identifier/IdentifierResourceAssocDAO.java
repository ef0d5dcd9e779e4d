/*
 * Fetches identifier-resource associations by datasource name, alongside the generic DAO
 * operations keyed by Long.
 */
package com.alvirio.nextprot.dao.identifier;

import com.alvirio.nextprot.dao.DAO;
import com.alvirio.nextprot.datamodel.identifier.IdentifierResourceAssoc;

import java.util.List;

public interface IdentifierResourceAssocDAO extends DAO<IdentifierResourceAssoc, Long>{

	List<IdentifierResourceAssoc> findResourceAssocsByDatasource(String datasource);
	
}
