package com.alvirio.nextprot.dao.partnership;

import com.alvirio.nextprot.dao.DAO;
import com.alvirio.nextprot.datamodel.partnership.Partnership;
import com.alvirio.nextprot.datamodel.partnership.PartnershipDTO;

import java.util.List;
import java.util.SortedSet;

public interface PartnershipDAO extends DAO<Partnership, Long> {

	/**
	 * Retrieves an existing Partnership entity by its md5 & its datasource cv_name
	 *
	 * @param md5
	 * @param datasource
	 * @return
	 * @throws ObjectRetrievalFailureException
	 */
	Partnership findByMd5AndDatasource(String md5, String datasource);

	/**
	 * Throws DataRetrievalFailureException instead of returning an empty list.
	 */
	List<Long> findAllIdsByDatasource(String datasource);

	SortedSet<PartnershipDTO> findProteinsInteractingWithMaster(Long masterId);

}
