/*
 * Postprocessor that repairs peptide mappings on a master already linked to its peptides. Every
 * linked peptide with no isoform mapping for this master is propagated again in PROTEOMICS mode.
 * The peptide feature postprocessor then runs once for each distinct datasource found on the
 * master's peptides. Unlike MappingPeptidesOnMasterLoader, it reads no wrapper, adds no peptides,
 * skips no "Atlas" datasources and has no PTM switch.
 */
package com.alvirio.nextprot.dataloader.proteomics;

import com.alvirio.nextprot.dao.identifier.MasterIdentifierDAO;
import com.alvirio.nextprot.dao.identifier.PeptideIdentifierDAO;
import com.alvirio.nextprot.dataloader.processor.AbstractSequenceIdentifierPostprocessor;
import com.alvirio.nextprot.dataloader.processor.DataPostprocessor;
import com.alvirio.nextprot.dataloader.processor.MappingSequenceOnMasterPropagator;
import com.alvirio.nextprot.dataloader.processor.PeptidePropagatorMode;
import com.alvirio.nextprot.datamodel.cv.CvDatasource;
import com.alvirio.nextprot.datamodel.identifier.IdentifierResourceAssoc;
import com.alvirio.nextprot.datamodel.identifier.MasterIdentifier;
import com.alvirio.nextprot.datamodel.identifier.PeptideIdentifier;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("mappingPeptidesOnMasterProcessor")
public class MappingPeptidesOnMasterProcessor extends
													AbstractSequenceIdentifierPostprocessor<MasterIdentifier>{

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
	@Transactional
	public MasterIdentifier processBean(MasterIdentifier master) {
		
		System.err.println("POSTPROCESS: " + master.getUniqueName());		
		processAssociationWithPeptides(master);
		
		// Collected after reprocessing and deduplicated by the HashSet, so each datasource reaches
		// the feature postprocessor once.
		Set<CvDatasource> datasources = new HashSet<CvDatasource>(); 	
		for (PeptideIdentifier peptide : master.getPeptides()) {
			for (IdentifierResourceAssoc assoc : peptide.getIdentifierResourceAssocs())
				datasources.add(assoc.getDatasource());
		}
				
		for (CvDatasource datasource : datasources) {
				// Each set call must stay directly before its processBean call, because the next
				// pass overwrites the datasource.
				peptideFeaturePostprocessor.setDatasource(datasource.getCvName());
				peptideFeaturePostprocessor.processBean(master);
		}
		return master;
	}
	
	
	protected boolean processAssociationWithPeptides(MasterIdentifier master) {
		
		Set<PeptideIdentifier> peptides = master.getPeptides();
		boolean modified = false;
		for (PeptideIdentifier peptide : peptides) {
			// A peptide that already returns at least one isoform for this master (rank argument
			// null) counts as mapped and is skipped; e.g. one with 2 isoforms is left alone.
			if (peptide.getIsoformsByMasterAndRank(master, null).size() > 0) continue;
			System.err.println(String.format("DEBUG REPROCESS [%s] => [%s]", master.getUniqueName(), peptide.getUniqueName()));
			sequenceOnMasterPropagator.processBean(peptide, master, PeptidePropagatorMode.PROTEOMICS);
			// Logs the isoform count again after propagation, so the log shows the result for each
			// reprocessed peptide.
			System.err.println(String.format("DEBUG REPROCESS [%s] => [%s:%d]", master.getUniqueName(), peptide.getUniqueName(), peptide.getIsoformsByMasterAndRank(master, null).size()));			
			modified = true;
		}
		// True if any peptide was reprocessed; processBean does not use this value.
		return modified;		
	}

	
	/**
	 * Looks up the NextProt datasource once per thread and caches it in nextProtDatasource.
	 */
	private CvDatasource getNextProtDatasource(){
		if (nextProtDatasource.get() == null)
			nextProtDatasource.set(getCvDatasourceFromDb("NextProt"));
		return nextProtDatasource.get();
	}		
}
