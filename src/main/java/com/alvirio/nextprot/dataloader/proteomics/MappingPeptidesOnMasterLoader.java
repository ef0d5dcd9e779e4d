/*
 * Loads peptide mappings onto a master. For each wrapper the master is fetched by unique name, and
 * its current peptide set is compared with the peptides named in the wrapper, by database id or by
 * MD5. Every peptide that is new or already linked is propagated onto the master in PROTEOMICS
 * mode, and all peptide mappings are then stamped with the NextProt datasource. Unless PTM
 * propagation is switched off, the peptide feature postprocessor then runs once for each distinct
 * datasource on the master's peptides whose name does not contain "Atlas". The NextProt datasource
 * is looked up once per thread and cached.
 */
package com.alvirio.nextprot.dataloader.proteomics;

import com.alvirio.nextprot.dao.identifier.MasterIdentifierDAO;
import com.alvirio.nextprot.dao.identifier.PeptideIdentifierDAO;
import com.alvirio.nextprot.dataloader.AbstractBaseLoader;
import com.alvirio.nextprot.dataloader.CollectionComparator;
import com.alvirio.nextprot.dataloader.processor.DataPostprocessor;
import com.alvirio.nextprot.dataloader.processor.MappingSequenceOnMasterPropagator;
import com.alvirio.nextprot.dataloader.processor.PeptidePropagatorMode;
import com.alvirio.nextprot.datamodel.annotation.MappingAnnotation;
import com.alvirio.nextprot.datamodel.cv.CvDatasource;
import com.alvirio.nextprot.datamodel.identifier.IdentifierResourceAssoc;
import com.alvirio.nextprot.datamodel.identifier.MasterIdentifier;
import com.alvirio.nextprot.datamodel.identifier.PeptideIdentifier;
import com.alvirio.nextprot.datamodel.identifier.SequenceIdentifier;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.orm.ObjectRetrievalFailureException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("mappingPeptidesOnMasterLoader")
public class MappingPeptidesOnMasterLoader extends AbstractBaseLoader<SequenceIdentifier, MappingPeptidesOnMasterWrapper> {

    /**
     * Filled on first use by getNextProtDatasource and reused by later calls on the same thread.
     */
    ThreadLocal<CvDatasource> nextProtDatasource = new ThreadLocal<CvDatasource>();
    
	@Autowired
	protected MasterIdentifierDAO masterIdentifierDAO;
	
	@Autowired
	protected PeptideIdentifierDAO peptideIdentifierDAO;
	
	@Resource(name = "mappingSequenceOnMasterPropagator")
	protected MappingSequenceOnMasterPropagator<PeptideIdentifier> sequenceOnMasterPropagator;
	
	@Resource(name="peptideFeaturePostprocessor")
	protected DataPostprocessor<MasterIdentifier> peptideFeaturePostprocessor;
	

	@Override
	protected SequenceIdentifier processLoad(MappingPeptidesOnMasterWrapper wrapper) {	
		// The master is reloaded through the DAO by the wrapped bean's unique name, so the changes
		// below are made on the stored entity rather than on the wrapper's object.
		MasterIdentifier master = masterIdentifierDAO.findByUniqueName(wrapper.getBeanId());
		processBean(master, wrapper);
		return master;
	}

	@Transactional
	public MasterIdentifier processBean(MasterIdentifier master, MappingPeptidesOnMasterWrapper wrapper) {
		System.err.println("LOAD MAPPINGS: " + master.getUniqueName());		
		processAssociationWithPeptides(master, wrapper);
		// PTMs are propagated unless explicitly disabled; Atlas datasources are skipped
		if (wrapper.isPtmPropagation() == null || wrapper.isPtmPropagation()) {
			// A HashSet, so a datasource shared by several peptides triggers the feature
			// postprocessor once; e.g. peptides from sources X, X and Y give two runs, provided
			// CvDatasource equality matches them.
			Set<CvDatasource> datasources = new HashSet<CvDatasource>(); 	
			for (PeptideIdentifier peptide : master.getPeptides()) {
				for (IdentifierResourceAssoc assoc : peptide.getIdentifierResourceAssocs()) {
					// The test is a case-sensitive substring match on the CV name, so any name
					// containing "Atlas" is excluded.
					if (assoc.getDatasource().getCvName().contains("Atlas")) continue;
					datasources.add(assoc.getDatasource());	
				}
			}
			for (CvDatasource datasource : datasources) {
				// The postprocessor's datasource is overwritten on each pass, so each set call
				// must stay directly before its processBean call; after the loop the postprocessor
				// holds the last datasource.
				peptideFeaturePostprocessor.setDatasource(datasource.getCvName());
				peptideFeaturePostprocessor.processBean(master);
			}
		}
		return master;
	}
	
	/**
	 * returns false if no changes (otherwise considered as a mappings modification)
	 */
	protected boolean processAssociationWithPeptides(MasterIdentifier master, MappingPeptidesOnMasterWrapper wrapper) {
		System.err.println(String.format("DEBUG %s NB PEPTIDES => %d", master.getUniqueName(),
				wrapper.getPeptidesMd5() == null ? 0 : wrapper.getPeptidesMd5().size()));						
		// Database ids take precedence: MD5s are used only when the id list is null, so an empty
		// id list yields no peptides even when MD5s are given.
		Set<PeptideIdentifier> peptides = wrapper.getPeptideIds() != null ? 
								getPeptidesFromDbIds(master, wrapper.getPeptideIds()) : 
								getPeptidesFromDbMd5(master, wrapper.getPeptidesMd5());
		
		// Becomes true if the wrapper named at least one peptide that is new or already linked;
		// peptides linked to the master but missing from the wrapper are not processed here.
		boolean modified = false;
		
		CollectionComparator<PeptideIdentifier> comparator = new CollectionComparator<PeptideIdentifier>(master.getPeptides(), peptides);
		for (PeptideIdentifier peptide : comparator.getOnlyInSecondCollection()) {
			sequenceOnMasterPropagator.processBean(peptide, master, PeptidePropagatorMode.PROTEOMICS);
			modified = true;
		}

		// Peptides already associated are all reprocessed
		for (PeptideIdentifier peptide : comparator.getCommonElements().keySet()) {
			sequenceOnMasterPropagator.processBean(peptide, master, PeptidePropagatorMode.PROTEOMICS);
			modified = true;
		}
		// Every peptide mapping of the master, including mappings not touched above, gets the
		// NextProt datasource.
		for (MappingAnnotation mapping : master.getPeptidesMapping()) {
			mapping.setDatasource(getNextProtDatasource());
		}
		return modified;		
	}
	
	
	protected Set<PeptideIdentifier> getPeptidesFromDbIds(MasterIdentifier master, List<Long> ids) {
		
		Set<PeptideIdentifier> peptides = new HashSet<PeptideIdentifier>();
		// A null list gives an empty set, so the comparison then finds nothing to propagate.
		if (ids == null) return peptides;
		
		for (Long id: ids) {
			// A peptide id that is not found is logged and skipped, so one missing peptide does
			// not abort the whole master.
			try {
				peptides.add(peptideIdentifierDAO.getById(id));
			} catch (ObjectRetrievalFailureException ofe) {
				System.err.println("WARNING: peptide entry " + id + " not found (" + master.getUniqueName() + " mapping peptides on master)");				
			}
		}
		return peptides;
	}	
	
	protected Set<PeptideIdentifier> getPeptidesFromDbMd5(MasterIdentifier master, List<String> md5s) {
		
		Set<PeptideIdentifier> peptides = new HashSet<PeptideIdentifier>();
		if (md5s == null) return peptides;
		
		for (String md5: md5s) {
			try {
				// Same skip-and-warn rule as for ids: an MD5 that is not found is logged and
				// processing continues.
				peptides.add(peptideIdentifierDAO.findByMd5(md5));
			} catch (ObjectRetrievalFailureException ofe) {
				System.err.println("WARNING: peptide entry " + md5 + " not found (" + master.getUniqueName() + " mapping peptides on master)");				
			}
		}
		return peptides;
	}
	
	private CvDatasource getNextProtDatasource(){
		// Fetched from the database on the first call in each thread; if that lookup returns null,
		// it is tried again on the next call.
		if (nextProtDatasource.get() == null)
			nextProtDatasource.set(getCvDatasourceFromDb("NextProt"));
		return nextProtDatasource.get();
	}	
}
