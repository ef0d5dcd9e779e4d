/*
 * Streams experimental contexts out of a named file and hands them to the
 * experimentalContextLoader bean. The reader yields wrappers in batches of getBatchSize() until
 * hasNext is false, and each batch goes through loadDataInBatch.
 */
package com.alvirio.nextprot.dataloader.context;

import com.alvirio.nextprot.dataloader.AbstractDispatcher;
import com.alvirio.nextprot.dataloader.Loader;
import com.alvirio.nextprot.dataloader.XStreamReader;
import com.alvirio.nextprot.datamodel.resource.ExperimentalContext;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service("contextDispatcher")
public class ContextDispatcher extends AbstractDispatcher {

	/**
	 * One wrapper per batch, so each loadDataInBatch call carries a single context.
	 */
	private final Integer BATCH_SIZE = 1;
	
	@Resource(name = "experimentalContextLoader")
	private Loader<ExperimentalContext, ExperimentalContextWrapper> loader;

	@Override
	protected Integer getBatchSize() {
		return BATCH_SIZE;
	}

	public void dispatchContextLoad(String fileName) {
		XStreamReader<ExperimentalContextWrapper> reader = getNewReader(getFile(fileName));
		while (reader.hasNext()) {
			List<ExperimentalContextWrapper> wrappers = reader.readCollection(getBatchSize());
			loadDataInBatch(wrappers, loader);
		}
	}

}
