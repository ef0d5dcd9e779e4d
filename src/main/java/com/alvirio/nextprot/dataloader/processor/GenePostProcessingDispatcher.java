package com.alvirio.nextprot.dataloader.processor;

import com.alvirio.nextprot.dataloader.AbstractDispatcher;
import com.alvirio.nextprot.dataloader.StatusSetter;
import com.alvirio.nextprot.datamodel.identifier.GeneIdentifier;
import com.alvirio.nextprot.datamodel.identifier.SequenceIdentifier;
import com.alvirio.nextprot.datamodel.type.cv.Status;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service("genePostprocessingDispatcher")
public class GenePostProcessingDispatcher extends AbstractDispatcher {

	@Resource(name = "annotationIntegrationProcessor") private DataPostprocessor<GeneIdentifier> annotIntegrationProcessor;
	@Resource(name = "identifierAnnotQualityQualifierProcessor") private DataPostprocessor<GeneIdentifier> annotQualityQualifierProcessor;
	@Resource(name = "identifierStatusSetter") private StatusSetter<SequenceIdentifier> statusSetter;
	@Resource(name = "geneUniqueNamesGetter") private UniqueNamesGetter<GeneIdentifier> namesGetter;

	/**
	 * Dispatch annotation integration processing on a list of protein accession codes located in the given file
	 */
	public void dispatchAnnotIntegrationPostprocessing(String... accessionCodesFile) {
		// The file arguments are passed unchanged to postprocess.
		postprocess(annotIntegrationProcessor, accessionCodesFile);
	}

	/**
	 * Dispatch annotation quality qualifier processing on a list of protein accession codes located in the given file
	 */
	public void dispatchAnnotQualityQualifierProteinProcessing(String... accessionCodesFile) {
		postprocess(annotQualityQualifierProcessor, accessionCodesFile);
	}

        
	/**
	 * Set obsolete the genes which are present in database but not the given file.
         * We assume that the file is the latest release and it is up-to-date.
	 */
	public void dispatchObsoleteGenePostprocessing(String accessionCodeFile) {

              // Obsolete means stored in the DB but absent from the file. Example: DB {A, B, C}
              // and file {A, C} mark only B as OBSOLETE.
              List<String> dbMainAccessions = getMainAccessionOfBeansToProcess();
              List<String> accessions = parseAccessionFile(accessionCodeFile);
              List<String> obsoleteAccessions = new ArrayList<String>();
              for (String acc : dbMainAccessions) {
                  if (! accessions.contains(acc)) {
                      obsoleteAccessions.add(acc);
                  }
              }
              // Every obsolete accession is given to the status setter with Status.OBSOLETE.
              postprocess(statusSetter, obsoleteAccessions, Status.OBSOLETE);
	}

	@Override
	public List<String> getUniqueNameOfBeansToProcess() {
		return namesGetter.getAllUniqueNames();
	}

	/**
	 * Retrieve the main accession codes of all the gene identifiers stored in DB.
	 */
        @Override
	public List<String> getMainAccessionOfBeansToProcess() {
		// Unlike getUniqueNameOfBeansToProcess, this returns main accessions, which the obsolete
		// check compares against the file.
		return namesGetter.getAllMainAccessions();
	}

	@Override
	protected Integer getBatchSize() {
		// Each batch holds a single bean.
		return 1;
	}
}
