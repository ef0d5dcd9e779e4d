/*
 * Reads Bgee annotation wrappers from a data file and hands each one to the Bgee annotations
 * loader, timing and logging every load. The data release is recorded only after the whole file
 * has been processed. dispatchLoad drives the run: it pulls wrappers in batches of getBatchSize(),
 * passes each to dispatch, and then calls loadDataRelease. dispatch catches any exception from a
 * single load, so one failing wrapper is reported and skipped while the run goes on.
 * getUniqueNameOfBeansToProcess takes its gene unique names from the injected names getter.
 */
package com.alvirio.nextprot.dataloader.expression;

import com.alvirio.nextprot.dataloader.AbstractDispatcher;
import com.alvirio.nextprot.dataloader.Loader;
import com.alvirio.nextprot.dataloader.XStreamReader;
import com.alvirio.nextprot.dataloader.processor.UniqueNamesGetter;
import com.alvirio.nextprot.dataloader.tracking.DataReleaseWrapper;
import com.alvirio.nextprot.datamodel.identifier.GeneIdentifier;
import com.alvirio.nextprot.datamodel.identifier.MasterIdentifier;
import com.alvirio.nextprot.datamodel.tracking.DataRelease;

import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang.time.StopWatch;
import org.springframework.stereotype.Service;

@Service("bgeeDispatcher")
public class BgeeDispatcher extends AbstractDispatcher {

	/**
	 * With a value of one, every readCollection call asks the reader for a single wrapper, so each
	 * loop pass loads one wrapper.
	 */
	private final Integer BATCH_SIZE = 1;  

	@Resource(name="geneUniqueNamesGetter")
	private UniqueNamesGetter<GeneIdentifier> namesGetter;
	
	@Resource(name="dataReleaseLoader")
	private Loader<DataRelease, DataReleaseWrapper> dataReleaseLoader;
	
	@Resource(name="bgeeAnnotationsLoader")
	private Loader<MasterIdentifier, BgeeAnnotationsWrapper> bgeeAnnotationsLoader;
	
	@Override
    protected Integer getBatchSize(){
        return BATCH_SIZE;
    }

	/**
	 * The loop stops when the reader reports no next item. Load failures are caught inside
	 * dispatch, but an exception thrown by the reader itself leaves this method before the data
	 * release is loaded.
	 */
	public void dispatchLoad(String dataFileName, String dataReleaseFileName) {
        XStreamReader<BgeeAnnotationsWrapper> reader = getNewReader(getFile(dataFileName));
        while (reader.hasNext()){
        	// Read batch
        	List<BgeeAnnotationsWrapper> bgeeWrappers = reader.readCollection(getBatchSize());
        	for(BgeeAnnotationsWrapper wrapper:bgeeWrappers)
        		dispatch(wrapper);
        }
        loadDataRelease(dataReleaseFileName, dataReleaseLoader, true);
	}
	
	/**
	 * Times one load and logs "LOADED: <beanId> in [<ms>] ms", for example "LOADED: X in [12] ms".
	 * Any Exception is caught, logged and printed here, so the caller never sees it and just moves
	 * on to the next wrapper.
	 */
	protected void dispatch(BgeeAnnotationsWrapper wrapper) {
		try{
			StopWatch watch = new StopWatch();
			watch.start();
			bgeeAnnotationsLoader.load(wrapper);
			watch.stop();
			StringBuilder message = new StringBuilder();
			message.append("LOADED: ").append(wrapper.getBeanId()).append(" in [").append(watch.getTime()).append("] ms");
			System.out.println(message.toString());
			logger.info(message.toString());			
		}catch(Exception e){
			// If the exception has no message, the string concatenation writes "null" after the
			// bean id.
			String message = "NOT LOADED ["+wrapper.getBeanId()+"]\n"+e.getMessage();
			logger.error(message); 
			e.printStackTrace();
			System.err.println(message);
		}
	}

	@Override
	public List<String> getUniqueNameOfBeansToProcess() {
		return namesGetter.getAllUniqueNames();
	}
}
