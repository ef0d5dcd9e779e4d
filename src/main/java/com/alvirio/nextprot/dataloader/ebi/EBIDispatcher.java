/*
 * Streams GOA entries and PIR publication cross-reference lists out of XStream files and hands
 * each entry to its own injected loader, then records the data release. Each load method reads the
 * file in batches from the reader, dispatches every wrapper on its own, and calls loadDataRelease
 * only once the reader is exhausted. The per-entry dispatch methods time the load, clear the
 * shared resource factory's cache first, and catch every exception, so one bad entry is reported
 * and the loop moves on to the next.
 */
package com.alvirio.nextprot.dataloader.ebi;

import com.alvirio.nextprot.dataloader.AbstractDispatcher;
import com.alvirio.nextprot.dataloader.Loader;
import com.alvirio.nextprot.dataloader.XStreamReader;
import com.alvirio.nextprot.dataloader.goa.GoaEntryWrapper;
import com.alvirio.nextprot.dataloader.swissprot.BeanFactory;
import com.alvirio.nextprot.dataloader.swissprot.PublicationReferenceListWrapper;
import com.alvirio.nextprot.dataloader.tracking.DataReleaseWrapper;
import com.alvirio.nextprot.datamodel.identifier.MasterIdentifier;
import com.alvirio.nextprot.datamodel.resource.DbXref;
import com.alvirio.nextprot.datamodel.tracking.DataRelease;
import com.alvirio.nextprot.exception.LoaderException;

import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang.time.StopWatch;
import org.springframework.stereotype.Service;

@Service("ebiDispatcher")
public class EBIDispatcher extends AbstractDispatcher {
	
	/**
	 * Handed to readCollection, so each pass of the read loops in this class asks the reader for
	 * one entry at a time.
	 */
	private final Integer BATCH_SIZE = 1;
	
	@Resource(name = "goaEntryLoader")
	private Loader<MasterIdentifier, GoaEntryWrapper> goaEntryLoader;

	@Resource(name = "publicationXrefLoader")
	private Loader<MasterIdentifier, PublicationReferenceListWrapper> publicationXrefLoader;

	@Resource(name = "resourceFactory")
	protected BeanFactory<com.alvirio.nextprot.datamodel.resource.Resource, DbXref> resourceFactory;
	
	@Resource(name = "dataReleaseLoader")
	private Loader<DataRelease, DataReleaseWrapper> dataReleaseLoader;
	

	@Override
	protected Integer getBatchSize() {
		return BATCH_SIZE;
	}
	
	public void dispatchGOALoad(String fileName, String dataReleaseFileName) {
		XStreamReader<GoaEntryWrapper> reader = getNewReader(getFile(fileName));
		List<GoaEntryWrapper> wrappers;
		while (reader.hasNext()) {
			wrappers = reader.readCollection(getBatchSize());
			logger.debug("SIZE: " + wrappers.size());
			for (GoaEntryWrapper wrapper : wrappers) {
				dispatchGOA(wrapper);
			}
		}		
		// Runs only after every GOA entry has been dispatched, because the loop above consumes the
		// whole reader first.
		loadDataRelease(dataReleaseFileName, dataReleaseLoader, true);
	}

	public void dispatchAddrefLoad(String fileName, String dataReleaseFileName) {
		XStreamReader<PublicationReferenceListWrapper> reader = getNewReader(getFile(fileName));
		List<PublicationReferenceListWrapper> wrappers;
		while (reader.hasNext()) {
			wrappers = reader.readCollection(getBatchSize());
			// Runs before any wrapper in the batch is dispatched, so every publication list
			// already carries its datasource when publicationXrefLoader sees it.
			propagateAddrefDatasource(wrappers);
			logger.debug("SIZE: " + wrappers.size());
			for (PublicationReferenceListWrapper wrapper : wrappers) {
				dispatchAddref(wrapper);
			}
		}		
		loadDataRelease(dataReleaseFileName, dataReleaseLoader, true);
	}
	
	/**
	 * Loads one GOA entry and reports the result on both stdout and stderr, with the elapsed
	 * milliseconds from the StopWatch. LoaderException and any other Exception are logged under
	 * different messages, but both end with the same NOT LOADED line and return normally, so the
	 * caller's loop carries on.
	 */
	protected void dispatchGOA(GoaEntryWrapper wrapper) {
		try {
			StopWatch watch = new StopWatch();
			watch.start();
			// Empties the resource factory's cache before each entry, so every load starts with an
			// empty cache instead of one filled by the previous entry.
			resourceFactory.clearCache();
			goaEntryLoader.load(wrapper);
			watch.stop();
			StringBuilder message = new StringBuilder();
			message.append("LOADED: ").append(wrapper.getAccessionCode()).append(" in [").append(watch.getTime()).append("] ms");
			System.out.println(message.toString());
			System.err.println(message.toString());
		} catch (LoaderException e) {
			logger.error("Entry not loaded: " + wrapper.getAccessionCode() + "\n" + e.getMessage());
			e.printStackTrace();
			System.err.println("NOT LOADED: " + wrapper.getAccessionCode());
		} catch (Exception e) {
			logger.error("Entry failure: " + wrapper.getAccessionCode() + "\n" + e.getMessage());
			e.printStackTrace();
			System.err.println("NOT LOADED: " + wrapper.getAccessionCode());
		}
	}

	/**
	 * Works like dispatchGOA, but for a publication cross-reference list keyed by getAc and loaded
	 * through publicationXrefLoader.
	 */
	protected void dispatchAddref(PublicationReferenceListWrapper wrapper) {
		try {
			StopWatch watch = new StopWatch();
			watch.start();
			resourceFactory.clearCache();
			publicationXrefLoader.load(wrapper);
			watch.stop();
			StringBuilder message = new StringBuilder();
			message.append("LOADED: ").append(wrapper.getAc()).append(" in [").append(watch.getTime()).append("] ms");
			System.out.println(message.toString());
			System.err.println(message.toString());
		} catch (LoaderException e) {
			logger.error("Entry not loaded: " + wrapper.getAc() + "\n" + e.getMessage());
			e.printStackTrace();
			System.err.println("NOT LOADED: " + wrapper.getAc());
		} catch (Exception e) {
			logger.error("Entry failure: " + wrapper.getAc() + "\n" + e.getMessage());
			e.printStackTrace();
			System.err.println("NOT LOADED: " + wrapper.getAc());
		}
	}

	/**
	 * Tags every wrapper in the batch with the fixed datasource name; a null or empty batch is
	 * left untouched.
	 */
	private void propagateAddrefDatasource(List<PublicationReferenceListWrapper> wrappers) {
		if (wrappers == null || wrappers.isEmpty()) {
			return;
		}
		for (PublicationReferenceListWrapper wrapper : wrappers) {
			wrapper.setDatasource("PIR");
		}
	}
	
}
