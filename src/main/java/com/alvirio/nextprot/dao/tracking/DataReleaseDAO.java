package com.alvirio.nextprot.dao.tracking;

import com.alvirio.nextprot.dao.DAO;
import com.alvirio.nextprot.datamodel.cv.CvDataRelease;
import com.alvirio.nextprot.datamodel.tracking.DataRelease;
import com.alvirio.nextprot.datamodel.type.cv.Status;

import java.util.Date;
import java.util.List;

/**
 * Lookups of data releases by their cv data release, its name, version or status, plus the latest
 * update date.
 */
public interface DataReleaseDAO extends DAO<DataRelease, Long> { 

	/**
	 * Find a data by its data release object and version
	 * @param cvDataRelease
	 * @param version
	 * @return DataRelease the DataRelease
	 */
	public DataRelease findByDataAndVersion(CvDataRelease cvDataRelease, String version ); 
	
	/**
	 * Find the data with the specified cv data name and version
	 * @return DataRelease the DataRelease
	 */
	public DataRelease findByDataNameAndVersion(String cvDataReleaseName, String version ); 


	/**
	 * Find all release with this data, whatever the version is
	 * @param cvDataRelease
	 * @return List of Data release entries
	 */
	public List<DataRelease> findByData(CvDataRelease cvDataRelease);
	
	
	
	/**
	 * Retrieves the release entries matching the specified name, ignoring case
	 * @param cvDataReleaseName
	 * @return the List of DataRelease entries
	 */
	public List<DataRelease> findByDataName(String cvDataReleaseName);
	

	/**
	 * Retrieves the data releases for the specified cv data release and matching the specified status
	 * @param cvDataRelease
	 * @param status
	 * @return the List of DataRelease entries
	 */
	public List<DataRelease> findByDataAndStatus(CvDataRelease cvDataRelease, Status status);
	
	/**
	 * The name is matched exactly but ignoring case, and the status is matched exactly.
	 */
	public List<DataRelease> findByDataNameAndStatus(String cvDataReleaseName, Status status);

	/**
	 * Matches releases whose name contains the given text, ignoring case, with the newest created
	 * first.
	 */
	public List<DataRelease> findByDataNameLikeAndStatus(String cvDataReleaseName, Status status);

	
	/**
	 * Latest internal update date among releases with status id 1. It is null when no release
	 * matches.
	 */
	public Date getNextprotLastUpdateDate();
		
}
