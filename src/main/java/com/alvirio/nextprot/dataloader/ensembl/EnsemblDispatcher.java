/*
 * Drives three Ensembl loads, each reading its XStream file one entry at a time and recording the
 * data release when the file is done. Gene entries go to the gene entry loader, and each gene's
 * status is then set through the status setter: VALID on success, FAILED on any exception. Variant
 * lists and chips-reference transcripts are first tagged with the "Ensembl" datasource (and
 * variants with the VARIANT category), then loaded by their own loaders. Each entry's failure is
 * logged and skipped, so one bad entry does not stop the rest of the file.
 */
package com.alvirio.nextprot.dataloader.ensembl;

import com.alvirio.nextprot.dataloader.AbstractDispatcher;
import com.alvirio.nextprot.dataloader.Loader;
import com.alvirio.nextprot.dataloader.StatusSetter;
import com.alvirio.nextprot.dataloader.XStreamReader;
import com.alvirio.nextprot.dataloader.swissprot.AnnotationListWrapper;
import com.alvirio.nextprot.dataloader.tracking.DataReleaseWrapper;
import com.alvirio.nextprot.datamodel.identifier.GeneIdentifier;
import com.alvirio.nextprot.datamodel.identifier.SequenceIdentifier;
import com.alvirio.nextprot.datamodel.identifier.TranscriptIdentifier;
import com.alvirio.nextprot.datamodel.tracking.DataRelease;
import com.alvirio.nextprot.datamodel.type.annotation.AnnotationCategory;
import com.alvirio.nextprot.datamodel.type.cv.Status;

import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang.time.StopWatch;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("ensemblDispatcher")
public class EnsemblDispatcher extends AbstractDispatcher {

	private final Integer BATCH_SIZE = 1;

	@Autowired
	private EnsemblGeneEntryLoader ensemblGeneEntryLoader;

	@Resource(name = "variantLoader")
	private Loader<GeneIdentifier, AnnotationListWrapper> variantLoader;

	@Resource(name = "chipsReferencesLoader")
	private Loader<TranscriptIdentifier, TranscriptWrapper> chipsLoader;

	@Resource(name = "identifierStatusSetter")
	private StatusSetter<SequenceIdentifier> statusSetter;

	@Resource(name = "dataReleaseLoader")
	private Loader<DataRelease, DataReleaseWrapper> dataReleaseLoader;

	@Override
	protected Integer getBatchSize() {
		return BATCH_SIZE;
	}

	public void dispatchLoad(String geneFileName, String dataReleaseFilename) {
		XStreamReader<GeneWrapper> reader = getNewReader(getFile(geneFileName));
		List<GeneWrapper> geneWrappers;
		while (reader.hasNext()) {
			geneWrappers = reader.readCollection(getBatchSize());
			for (GeneWrapper geneWrapper : geneWrappers) {
				dispatch(geneWrapper);
			}
		}
		loadDataRelease(dataReleaseFilename, dataReleaseLoader, true);
	}

	/**
	 * Loads one gene, reports the main accession's synonym name and the elapsed time, then marks
	 * the accession VALID. Every step, including the VALID update, sits inside the try. Any
	 * exception there, such as a null returned gene, routes to the FAILED update. An exception
	 * thrown by that FAILED update is not caught and leaves this method.
	 */
	protected void dispatch(GeneWrapper wrapper) {
		try {
			StopWatch watch = new StopWatch();
			watch.start();
			GeneIdentifier dbGene = ensemblGeneEntryLoader.loadEnsemblGeneEntry(wrapper);
			watch.stop();
			StringBuilder message = new StringBuilder();
			// Dereferences the returned gene's main accession, so a null gene or accession throws
			// and is handled as a failed load.
			message.append("LOADED: ").append(dbGene.getMainAccessionCode().getSynonymName()).append(" in [").append(watch.getTime()).append("] ms");
			System.out.println(message.toString());
			logger.info(message.toString());
			// Set gene to VALID
			statusSetter.setStatusByAccession(wrapper.getBeanId(), Status.VALID);
		} catch (Exception exception) {
			String message = "NOT LOADED [" + wrapper.getBeanId() + "]\n" + exception.getMessage();
			logger.error(message);
			exception.printStackTrace();
			System.err.println(message);
			// Set gene to FAILED
			statusSetter.setStatusByAccession(wrapper.getBeanId(), Status.FAILED);
		}
	}

	public void dispatchVariantLoad(String fileName, String dataReleaseFilename) {
		XStreamReader<AnnotationListWrapper> reader = getNewReader(getFile(fileName));
		List<AnnotationListWrapper> variantWrappers;
		while (reader.hasNext()) {
			variantWrappers = reader.readCollection(getBatchSize());
			for (AnnotationListWrapper variantWrapper : variantWrappers) {
				// Set before loading so the wrapper carries the datasource and the VARIANT
				// category that variantLoader receives.
				variantWrapper.setDatasource("Ensembl");
				variantWrapper.setAnnotationCategory(AnnotationCategory.VARIANT);
				try {
					StopWatch watch = new StopWatch();
					watch.start();
					variantLoader.load(variantWrapper);
					watch.stop();
					String message = new StringBuilder().append("LOADED [").append(variantWrapper.getBeanId()).append("] Ensembl variants").append(" in [")
							.append(watch.getTime()).append("] ms").toString();
					System.err.println(message);
				} catch (Exception exception) {
					String message = "NOT LOADED [" + variantWrapper.getBeanId() + "] Ensembl variants\n" + exception.getMessage();
					logger.error(message);
					exception.printStackTrace();
					System.err.println(message);
				}
			}
		}
		loadDataRelease(dataReleaseFilename, dataReleaseLoader, true);
	}

	/**
	 * Tags each transcript with the "Ensembl" datasource, which ChipsReferencesLoader uses to look
	 * up its CvDatasource. Each load is timed, and success and failure are reported on stderr.
	 */
	public void dispatchChipsReferencesLoad(String fileName, String dataReleaseFilename) {
		XStreamReader<TranscriptWrapper> reader = getNewReader(getFile(fileName));
		List<TranscriptWrapper> wrappers;
		while (reader.hasNext()) {
			wrappers = reader.readCollection(getBatchSize());
			for (TranscriptWrapper wrapper : wrappers) {
				wrapper.setDatasource("Ensembl");
				try {
					StopWatch watch = new StopWatch();
					watch.start();
					chipsLoader.load(wrapper);
					watch.stop();
					String message = new StringBuilder().append("LOADED [").append(wrapper.getBeanId()).append("] Ensembl chips reference").append(" in [")
							.append(watch.getTime()).append("] ms").toString();
					System.err.println(message);					
				} catch (Exception exception) {
					String message = "NOT LOADED [" + wrapper.getBeanId() + "] Ensembl chips references\n" + exception.getMessage();
					logger.error(message);
					exception.printStackTrace();
					System.err.println(message);
				}
			}
		}
		loadDataRelease(dataReleaseFilename, dataReleaseLoader, true);
	}

}
