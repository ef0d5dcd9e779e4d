/*
 * Reads peptide entries from an XML file, clears some experimental contexts on them, and loads
 * them through the peptide identifier loader. It then links the loaded peptide ids to the file's
 * datasource, unless that datasource is one of the big peptide sources, and finally loads the data
 * release. A second entry point reads peptide-to-master mappings in the same batch loop and logs
 * each loaded master with the time its batch took.
 */
package com.alvirio.nextprot.dataloader.proteomics;

import com.alvirio.nextprot.dataloader.AbstractDispatcher;
import com.alvirio.nextprot.dataloader.Loader;
import com.alvirio.nextprot.dataloader.XStreamReader;
import com.alvirio.nextprot.dataloader.dto.RawAnnotation;
import com.alvirio.nextprot.dataloader.processor.AssociationProcessor;
import com.alvirio.nextprot.dataloader.tracking.DataReleaseWrapper;
import com.alvirio.nextprot.datamodel.annotation.AnnotationResourceAssoc;
import com.alvirio.nextprot.datamodel.cv.CvDatasource;
import com.alvirio.nextprot.datamodel.identifier.PeptideIdentifier;
import com.alvirio.nextprot.datamodel.identifier.SequenceIdentifier;
import com.alvirio.nextprot.datamodel.resource.ExperimentalContextSynonym;
import com.alvirio.nextprot.datamodel.tracking.DataRelease;
import com.alvirio.nextprot.datamodel.util.DatasourceNames;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.lang.time.StopWatch;
import org.springframework.stereotype.Service;

@Service("proteomicsDispatcher")
public class ProteomicsDispatcher extends AbstractDispatcher {

	/**
	 * One wrapper is requested per read, so each load call and each timing in the mapping pass
	 * covers a single entry.
	 */
	private final Integer BATCH_SIZE = 1;

	@Resource(name = "peptideIdentifierLoader")
	private Loader<PeptideIdentifier, PeptideEntryWrapper> loader;

	@Resource(name = "dataReleaseLoader")
	private Loader<DataRelease, DataReleaseWrapper> dataReleaseLoader;

	@Resource(name = "dbXrefPeptidesProcessor")
	protected AssociationProcessor<CvDatasource, Long> processor;

	@Resource(name = "mappingPeptidesOnMasterLoader")
	private Loader<SequenceIdentifier, MappingPeptidesOnMasterWrapper> mappingLoader;

	@Override
	protected Integer getBatchSize() {
		return this.BATCH_SIZE;
	}

	/**
	 * Resolves the file name through the base class, then runs the peptide load followed by the
	 * data release load.
	 */
	public void dispatch(String fileName, String dataReleaseFileName) {
		File file = getFile(fileName);
		this.dispatchLoad(file, dataReleaseFileName);
	}

	/**
	 * Retrieves peptide identifiers in a Xml file and loads them in the
	 * database.
	 *
	 * @param file
	 *			  the input Xml file
	 * @param dataReleaseFileName
	 *			  the name of the data release Xml associated with input file.
	 */
	private void dispatchLoad(File file, String dataReleaseFileName) {

		XStreamReader<PeptideEntryWrapper> reader = this.getNewReader(file);
		int count = 0;
		int loadedCount = 0;
		// Ids of every peptide loaded in this run, gathered across batches for the single
		// association call made after the loop.
		Set<Long> loadedPeptideIds = new HashSet<Long>();
		String datasource = null;

		while (reader.hasNext()) {
			List<PeptideEntryWrapper> wrappers = reader
					.readCollection(this.getBatchSize());

			// Only the first entry of the first non-empty batch sets the datasource; later entries
			// are not checked against it.
			if (datasource == null && wrappers.size() > 0) {
				datasource = wrappers.get(0).getDatasource();
			}
			this.wrapperPreProcessing(wrappers);
			// With count 4 and a batch of one entry, this logs "Loading from: 5 - 5".
			logger.debug("Loading from: " + (count + 1) + " - "
					+ (count + wrappers.size()));

			List<PeptideIdentifier> loaded = this.loadDataInBatch(wrappers,
					this.loader);
			for (PeptideIdentifier peptide : loaded) {
				System.err.println("LOADED:" + peptide.getId());
				loadedPeptideIds.add(peptide.getId());
			}

			// count tracks entries read and loadedCount tracks identifiers returned, so the two
			// differ whenever the loader returns fewer than it was given.
			count += wrappers.size();
			loadedCount += loaded.size();
		}

		// The name is lowercased before the membership check; an empty file leaves datasource null
		// and skips the association.
		if (datasource != null && !DatasourceNames.bigPeptideSources().contains(
				datasource.toLowerCase())) {
			this.processor.processAssociation(new CvDatasource(datasource),
					loadedPeptideIds, null, null);
		}

		// The flag is true only when every read entry came back loaded: 10 read and 10 loaded
		// gives true, 10 read and 9 loaded gives false.
		this.loadDataRelease(dataReleaseFileName, this.dataReleaseLoader, count == loadedCount);
	}

	/**
	 * Edits the wrappers in place before loading. For each resource association that has an
	 * experimental context, it removes the context when the context's first synonym starts with
	 * "MDATA". Wrappers without features are skipped, and next() is called unchecked, so each
	 * context must have at least one synonym.
	 */
	protected void wrapperPreProcessing(List<PeptideEntryWrapper> wrappers) {
		for (PeptideEntryWrapper wrapper : wrappers) {
			if (wrapper.getFeatures() == null) {
				continue;
			}

			for (RawAnnotation annot : wrapper.getFeatures().getWrappedBean()) {
				for (AnnotationResourceAssoc assoc : annot.getResourceAssocs()) {
					if (assoc.getExperimentalContext() != null) {
						ExperimentalContextSynonym contextName = (ExperimentalContextSynonym) assoc
								.getExperimentalContext().getContextSynonyms()
								.iterator().next();

						if (contextName.getSynonymName().startsWith("MDATA")) {
							assoc.setExperimentalContext(null);
						}
					}
				}
			}
		}
		return;
	}

	/**
	 * Entry point for the mapping pass; unlike dispatch, it loads no data release.
	 */
	public void dispatchMappings(String fileName, String dataReleaseFileName) {
		File file = getFile(fileName);
		this.dispatchLoadMappings(file, dataReleaseFileName);
	}

	/**
	 * Retrieves mappings between peptides and master proteins in a Xml file and
	 * loads them in the database.
	 *
	 * @param file
	 *			  the input Xml file
	 * @param dataReleaseFileName
	 *			  the name of the data release Xml associated with input file.
	 */
	private void dispatchLoadMappings(File file, String dataReleaseFileName) {

		XStreamReader<MappingPeptidesOnMasterWrapper> reader = this
				.getNewReader(file);
		String datasource = null;
		StopWatch watch = new StopWatch();

		while (reader.hasNext()) {

			List<MappingPeptidesOnMasterWrapper> wrappers = reader
					.readCollection(this.getBatchSize());

			if (datasource == null && wrappers.size() > 0) {
				datasource = wrappers.get(0).getDatasource();
			}

			// One watch is reused: it is started and stopped around the load, then reset at the
			// end of the loop, so each logged time covers only that batch.
			watch.start();

			List<SequenceIdentifier> loaded = this.loadDataInBatch(wrappers,
					this.mappingLoader);

			watch.stop();

			for (SequenceIdentifier master : loaded) {
				System.err.println("LOADED:" + master.getUniqueName() + " in ["
						+ watch.getTime() + "] ms");
			}

			watch.reset();
		}
	}
}
