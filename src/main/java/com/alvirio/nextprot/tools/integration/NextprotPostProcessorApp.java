/*
 * Command-line entry point that hands its arguments to the base constructor and then calls `run`.
 * `execute` checks a fixed sequence of inherited flags and fields. For each one that is set, it
 * stores the repository path on the matching dispatcher (`masterDispatcher`, `geneDispatcher` or
 * `peptideDispatcher`) and then calls that dispatcher's step with `fileName`. Several steps can
 * run in one call, always in the order written.
 */
package com.alvirio.nextprot.tools.integration;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.commons.cli.MissingOptionException;
import org.apache.commons.cli.ParseException;

public class NextprotPostProcessorApp extends NextprotPostProcessorAppBase {

	public NextprotPostProcessorApp(String [] args) throws FileNotFoundException, IOException, ParseException {
		super(args);
	}
	
	public static void main(String[] args) throws ParseException,
			FileNotFoundException, IOException {

		NextprotPostProcessorApp app = new NextprotPostProcessorApp(args);
		app.run();

	}

	@Override
	public void execute() throws MissingOptionException {
		
		// Each block sets the repository path just before dispatching, since the dispatcher keeps
		// it as state for the call that follows.
		if (maturatorPostprocessing) {

			masterDispatcher.setRepositoryPath(getRepositoryPath());
			// The conditional yields `fileName` itself, so a null file name is passed through
			// unchanged.
			masterDispatcher.dispatchMatureProteinPostprocessing(fileName != null ? fileName : null);
		}
		
		if (masterAnnotProcessing) {

			masterDispatcher.setRepositoryPath(getRepositoryPath());
			masterDispatcher.dispatchMasterAnnotationsPostprocessing(fileName != null ? fileName : null);
		}		
		
		if (geneAnnotIntegration) {

			geneDispatcher.setRepositoryPath(getRepositoryPath());
			geneDispatcher.dispatchAnnotIntegrationPostprocessing(fileName != null ? fileName : null);
		}
		
		if (masterAnnotIntegration) {

			masterDispatcher.setRepositoryPath(getRepositoryPath());
			masterDispatcher.dispatchAnnotIntegrationPostprocessing(fileName != null ? fileName : null);
		}		

		if (evidenceScopeProcessing) {

			masterDispatcher.setRepositoryPath(getRepositoryPath());
			masterDispatcher.dispatchEvidenceScopePostprocessing(fileName != null ? fileName : null);
		}
		
		if (obsoleteMaster) {

			masterDispatcher.setRepositoryPath(getRepositoryPath());
			masterDispatcher.dispatchObsoleteMasterPostprocessing(fileName);
		}
		
		// Triggered by a non-null value rather than a flag. The value is passed along with the
		// file name.
		if (statusMaster != null) {

			masterDispatcher.setRepositoryPath(getRepositoryPath());
			masterDispatcher.dispatchStatusMasterSetting(fileName, statusMaster);
		}
		
		if (obsoleteGene) { 

			geneDispatcher.setRepositoryPath(getRepositoryPath());			
			geneDispatcher.dispatchObsoleteGenePostprocessing(fileName);
		}		
		
		if (masterAnnotQuality) { 

			masterDispatcher.setRepositoryPath(getRepositoryPath());
			masterDispatcher.dispatchAnnotQualityQualifierProteinProcessing(fileName);
		}			
		
		if (geneAnnotQuality) { 

			geneDispatcher.setRepositoryPath(getRepositoryPath());			
			geneDispatcher.dispatchAnnotQualityQualifierProteinProcessing(fileName);
		}						

		// Any earlier steps selected in this call have already run by the time this check can
		// throw.
		if (geneVariantProcessor) { 

			if (datasource == null) {
				// Thrown before the dispatcher's datasource or path is changed for this step, and
				// no later step runs.
				throw new MissingOptionException("Gene variant post processing: a datasource must be defined (ensembl/cosmic)");
			}
			masterDispatcher.setDatasource(datasource);
			masterDispatcher.setRepositoryPath(getRepositoryPath());
			masterDispatcher.dispatchGeneVariantProcessing(fileName);
		}	
		
		if (proteomicsPostprocessing) {

			masterDispatcher.setRepositoryPath(getRepositoryPath());
			// Only non-null values are copied, so otherwise the dispatcher keeps whatever
			// datasource or datatype it already holds, such as one set by the gene variant step
			// above.
			if (datasource != null) {masterDispatcher.setDatasource(datasource);}
			if (datatype != null) {masterDispatcher.setDatatype(datatype);}
			masterDispatcher.dispatchProteomicsPostprocessing(fileName);
		}	
		
		if (mappingProcessing) {

			masterDispatcher.setRepositoryPath(getRepositoryPath());
			// Same rule as the proteomics step: a null datasource or datatype leaves the
			// dispatcher's current value in place.
			if (datasource != null) {masterDispatcher.setDatasource(datasource);}
			if (datatype != null) {masterDispatcher.setDatatype(datatype);}
			masterDispatcher.dispatchMappingPostprocessing(fileName);
		}						
		
		if (peptidePropertiesProcessing) {

			// Uses the peptide dispatcher, so its repository path is set separately from the
			// master and gene dispatchers.
			peptideDispatcher.setRepositoryPath(getRepositoryPath());
			peptideDispatcher.dispatchPropertiesPostprocessing(fileName);
		}
		
		if (mappingPatch) {

			masterDispatcher.setRepositoryPath(getRepositoryPath());
			masterDispatcher.dispatchMappingPatch(fileName);
		}
	}
}
