/*
 * Loads publications from an XML file for a datasource that the calling thread must set first. The
 * datasource name is copied onto each wrapper before the wrapper reaches the publication loader,
 * and the data release is loaded once the whole file is read.
 */
package com.alvirio.nextprot.dataloader.publication;

import com.alvirio.nextprot.dataloader.AbstractDispatcher;
import com.alvirio.nextprot.dataloader.Loader;
import com.alvirio.nextprot.dataloader.XStreamReader;
import com.alvirio.nextprot.dataloader.tracking.DataReleaseWrapper;
import com.alvirio.nextprot.datamodel.resource.Publication;
import com.alvirio.nextprot.datamodel.tracking.DataRelease;
import com.alvirio.nextprot.exception.LoaderException;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service("publicationDispatcher")
public class PublicationDispatcher extends AbstractDispatcher {

	private final Integer BATCH_SIZE = 1;

	/**
	 * Thread-local, so each thread running a load sees only the datasource it set itself.
	 */
	private ThreadLocal<String> datasource = new ThreadLocal<String>();

	@Resource(name = "publicationLoader")
	private Loader<Publication, PublicationWrapper> publicationLoader;

	@Resource(name = "dataReleaseLoader")
	private Loader<DataRelease, DataReleaseWrapper> dataReleaseLoader;

	@Override
	protected Integer getBatchSize() {
		return this.BATCH_SIZE;
	}

	public void setDatasource(String datasource) {
		this.datasource.set(datasource);
	}

	public String getDatasource() {
		return this.datasource.get();
	}

	public void dispatchPublicationLoad(String fileName,
			String dataReleaseFileName) {

		// Checked on the calling thread; a null value stops the run before the file is opened.
		if (this.datasource.get() == null) {
			throw new LoaderException(
					"Specify datasource before dispatch!!!");
		}

		XStreamReader<PublicationWrapper> reader = this
				.getNewReader(this.getFile(fileName));

		while (reader.hasNext()) {
			List<PublicationWrapper> wrappers = reader.readCollection(this
					.getBatchSize());
			this.propagateDatasource(wrappers);
			this.loadDataInBatch(wrappers, this.publicationLoader);
		}

		// Passes true unconditionally, whatever the loader did with each batch.
		this.loadDataRelease(dataReleaseFileName, this.dataReleaseLoader, true);
	}

	/**
	 * The loader reads the datasource from each wrapper, not from this dispatcher, so every
	 * wrapper needs it set before loading.
	 */
	private void propagateDatasource(List<PublicationWrapper> wrappers) {
		if (wrappers == null || wrappers.isEmpty()) {
			return;
		}
		for (PublicationWrapper wrapper : wrappers) {
			wrapper.setDatasource(this.datasource.get());
		}
	}

}
