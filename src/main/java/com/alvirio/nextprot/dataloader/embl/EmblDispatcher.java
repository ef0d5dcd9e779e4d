/*
 * Reads EMBL entries from an XStream file, stamps each batch with the EMBL-EBI datasource, and
 * passes the batch to the inherited loadDataInBatch with the EMBL entry loader. It records the
 * data release once the reader has no more entries.
 */
package com.alvirio.nextprot.dataloader.embl;

import com.alvirio.nextprot.dataloader.AbstractDispatcher;
import com.alvirio.nextprot.dataloader.Loader;
import com.alvirio.nextprot.dataloader.XStreamReader;
import com.alvirio.nextprot.dataloader.tracking.DataReleaseWrapper;
import com.alvirio.nextprot.datamodel.identifier.TranscriptIdentifier;
import com.alvirio.nextprot.datamodel.tracking.DataRelease;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service("emblDispatcher")
public class EmblDispatcher extends AbstractDispatcher {

	/**
	 * Passed to readCollection, so each batch holds at most the single entry this value asks for.
	 */
	private final Integer BATCH_SIZE = 1;
	
	@Resource(name = "emblEntryLoader")
	private Loader<TranscriptIdentifier, EmblEntryWrapper> emblEntryLoader;
	
	@Resource(name = "dataReleaseLoader")
	private Loader<DataRelease, DataReleaseWrapper> dataReleaseLoader;
	
	private static final String DATASOURCE = "EMBL-EBI";
	
	@Override
	protected Integer getBatchSize() {
		return BATCH_SIZE;
	}
	
	public void dispatchLoad(String fileName, String dataReleaseFileName) {
		XStreamReader<EmblEntryWrapper> reader = getNewReader(getFile(fileName));
		List<EmblEntryWrapper> wrappers;
		while (reader.hasNext()) {
			wrappers = reader.readCollection(getBatchSize());
			// Runs before loadDataInBatch so every wrapper already names its datasource when the
			// loader receives it.
			propagateDatasource(wrappers);
			loadDataInBatch(wrappers, emblEntryLoader);
		}
		loadDataRelease(dataReleaseFileName, dataReleaseLoader, true);
	}

	/**
	 * Overwrites each wrapper's datasource with the EMBL-EBI constant; a null or empty list
	 * returns at once.
	 */
	private void propagateDatasource(List<EmblEntryWrapper> wrappers) {
		if (wrappers == null || wrappers.isEmpty()) {
			return;
		}
		for (EmblEntryWrapper wrapper : wrappers) {
			wrapper.setDatasource(DATASOURCE);
		}
	}
}
