package com.alvirio.nextprot.dataloader.swissprot;

import com.alvirio.nextprot.dao.resource.DbXrefDAO;
import com.alvirio.nextprot.dataloader.Tracker;
import com.alvirio.nextprot.datamodel.resource.DbXref;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataRetrievalFailureException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Decides whether a Swiss-Prot entry replaces stored data: true when nothing is stored or the
 * incoming version is numerically higher. Stored 12, incoming 13 gives an update; 13 against 13
 * keeps the stored data.
 */
@Service("masterIdentifierTracker")
public class MasterIdentifierTracker implements Tracker<SwissprotEntryWrapper>{

	@Autowired
	DbXrefDAO dbXrefDAO;

	/*
	 * Always save the database on swissprot 
	 * except if the version saved in database is the same or newer
	 * Otherwise we retain all the info on the DB file
	 */
	
	@Transactional
    public boolean updateBean(SwissprotEntryWrapper wrapper) {
		
		//Retrieve the server DB Version
	    DbXref xref = wrapper.getHeader().getWrappedBean().getDbXref();
	    DbXref dbXref = getXrefFromDb(xref.getAccession(), wrapper.getDatasource());
	    
	    //Always update if dbVersion is absent
	    if(dbXref == null || dbXref.getVersion() == null)
    		return true;
	    
	    //Update only if the new version is higher than the database version
	    return (Integer.valueOf(dbXref.getVersion()) < Integer.valueOf(xref.getVersion()));		
	}
   
    private DbXref getXrefFromDb(String accession, String dbName) {
    	try {
    		return dbXrefDAO.findByAccessionAndDatabase(accession, dbName);
    	}
    	catch (DataRetrievalFailureException e) {
    		// A failed lookup is treated as no stored record, so the entry is loaded.
    		return null;
    	}
    }
	

}
