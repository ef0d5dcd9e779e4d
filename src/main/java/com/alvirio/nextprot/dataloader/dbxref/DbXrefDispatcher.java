/*
 * Loads cross-reference files: wrappers are read with XStreamReader one at a time, stamped with
 * the NextProt datasource, full attribute update and a db-name scope, and handed to
 * dbReferenceLoader. A synonyms variant follows the same loop with synonymsLoader and no stamping.
 * Both count wrappers read against wrappers loaded, print the totals, and then load the data
 * release file, passing whether the two counts match.
 */
package com.alvirio.nextprot.dataloader.dbxref;

import com.alvirio.nextprot.dataloader.AbstractDispatcher;
import com.alvirio.nextprot.dataloader.Loader;
import com.alvirio.nextprot.dataloader.XStreamReader;
import com.alvirio.nextprot.dataloader.dto.DbReference;
import com.alvirio.nextprot.dataloader.synonym.SynonymsWrapper;
import com.alvirio.nextprot.dataloader.tracking.DataReleaseWrapper;
import com.alvirio.nextprot.datamodel.identifier.MasterIdentifier;
import com.alvirio.nextprot.datamodel.tracking.DataRelease;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service("dbXrefDispatcher")
public class DbXrefDispatcher extends AbstractDispatcher {

	/**
	 * One wrapper per batch, so each entry is loaded separately and counted on its own.
	 */
	private final Integer BATCH_SIZE = 1;

	@Resource(name = "dbReferenceLoader")
	private Loader<MasterIdentifier, DbReferenceListWrapper> selectedXrefLoader;

	@Resource(name = "synonymsLoader")
	private Loader<MasterIdentifier, SynonymsWrapper> synonymsLoader;

	@Resource(name = "dataReleaseLoader")
	private Loader<DataRelease, DataReleaseWrapper> dataReleaseLoader;

	@Override
	protected Integer getBatchSize() {

		return BATCH_SIZE;
	}

	public void dispatch(String fileName, String dataReleaseFileName) {

		File file = getFile(fileName);
		dispatchLoad(file, dataReleaseFileName);

	}

	private void dispatchLoad(File file, String dataReleaseFileName) {

		XStreamReader<DbReferenceListWrapper> reader = getNewReader(file);

		int count = 0;
		int loadedCount = 0;
		
		while (reader.hasNext()) {

			List<DbReferenceListWrapper> wrappers = reader.readCollection(getBatchSize());
			updateDatasource(wrappers);

			// Prints a 1-based range; with 3 already read and a batch of 1, it logs "4 - 4".
			logger.debug("Loading from: " + (count + 1) + " - " + (count + wrappers.size()));

			List<MasterIdentifier> loaded = loadDataInBatch(wrappers, selectedXrefLoader);

			count += wrappers.size();
			loadedCount += loaded.size();

		}

		System.err.println("File (" + file.getName() + ") loaded: " + loadedCount + "/" + count);

		// True only when every wrapper read was also loaded.
		loadDataRelease(dataReleaseFileName, dataReleaseLoader, (count == loadedCount));
	}

	public void dispatchSynonyms(String fileName, String dataReleaseFileName) {

		File file = getFile(fileName);
		dispatchLoadSynonyms(file, dataReleaseFileName);

	}

	private void dispatchLoadSynonyms(File file, String dataReleaseFileName) {

		XStreamReader<SynonymsWrapper> reader = getNewReader(file);

		int count = 0;
		int loadedCount = 0;
		
		while (reader.hasNext()) {

			List<SynonymsWrapper> wrappers = reader.readCollection(getBatchSize());

			logger.debug("Loading from: " + (count + 1) + " - " + (count + wrappers.size()));

			List<MasterIdentifier> loaded = loadDataInBatch(wrappers, synonymsLoader);

			count += wrappers.size();
			loadedCount += loaded.size();

		}

		System.err.println("File (" + file.getName() + ") loaded: " + loadedCount + "/" + count);

		loadDataRelease(dataReleaseFileName, dataReleaseLoader, (count == loadedCount));
	}

	/**
	 * Only the first reference's type enters the deletion scope, and a wrapper with an empty
	 * reference list makes get(0) throw IndexOutOfBoundsException.
	 */
	private void updateDatasource(List<DbReferenceListWrapper> wrappers) {

		for (DbReferenceListWrapper wrapper : wrappers) {
			wrapper.setDatasource("NextProt");
			wrapper.setUpdateAllAttributes(true);
			wrapper.setDbNamesToUpdate(Arrays.asList(wrapper.getWrappedBean().get(0).getType()));
		}
	}
}
