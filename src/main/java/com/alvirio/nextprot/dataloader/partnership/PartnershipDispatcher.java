/*
 * Reads partnership wrappers from a file in batches, loads each batch through the partnership
 * loader, and collects the ids of the loaded partnerships. Once the whole file is read, the
 * obsolete processor receives the datasource from the first non-empty batch together with the
 * collected ids. Stored partnerships of that datasource that are missing from this file are then
 * marked obsolete. The data-release record is loaded last.
 */
package com.alvirio.nextprot.dataloader.partnership;

import com.alvirio.nextprot.dataloader.AbstractDispatcher;
import com.alvirio.nextprot.dataloader.Loader;
import com.alvirio.nextprot.dataloader.XStreamReader;
import com.alvirio.nextprot.dataloader.processor.DataPostprocessor;
import com.alvirio.nextprot.dataloader.tracking.DataReleaseWrapper;
import com.alvirio.nextprot.datamodel.partnership.Partnership;
import com.alvirio.nextprot.datamodel.tracking.DataRelease;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service("partnershipDispatcher")
public class PartnershipDispatcher extends AbstractDispatcher {

  private final Integer BATCH_SIZE = 1;

  // Loaders
  @Resource(name = "partnershipLoader")
  private Loader<Partnership, PartnershipWrapper> loader;

  @Resource(name = "dataReleaseLoader")
  private Loader<DataRelease, DataReleaseWrapper> dataReleaseLoader;


  @Resource(name = "obsoletePartnershipProcessor")  
  private DataPostprocessor<Set<Long>> processor;

  @Override
  protected Integer getBatchSize() {
    return BATCH_SIZE;
  }


  public void dispatch(String fileName, String dataReleaseFileName) {
    File file = getFile(fileName);
    dispatchLoad(file, dataReleaseFileName);
  }


  private void dispatchLoad(File file, String dataReleaseFileName) {
    XStreamReader<PartnershipWrapper> reader = getNewReader(file);

    int count = 0;
    int loadedCount = 0;
    Set<Long> loadedPartnershipIds = new HashSet<Long>();
    String datasource = null;
    while (reader.hasNext()) {
      List<PartnershipWrapper> wrappers = reader.readCollection(getBatchSize());
      
      // Only the first wrapper of the first non-empty batch sets the datasource, and the
      // datasource of any later wrapper is not read.
      if (datasource == null && wrappers.size() > 0) {
        datasource = wrappers.get(0).getDatasource();
      }

      logger.debug("Loading from: " + (count + 1) + " - " + (count + wrappers.size()));
      List<Partnership> loaded = loadDataInBatch(wrappers, loader);      
      for (Partnership partnership : loaded) {
        System.err.println("LOADED:" + partnership.getMd5());
        loadedPartnershipIds.add(partnership.getId());
      }

      // The count of wrappers read gives the debug range. With a batch size of 1, the third
      // wrapper logs "Loading from: 3 - 3".
      count += wrappers.size();
      loadedCount += loaded.size();
    }
    
    // If the file yields no wrappers, datasource is still null when it is passed here.
    processor.setDatasource(datasource);
    processor.processBean(loadedPartnershipIds);

    loadDataRelease(dataReleaseFileName, dataReleaseLoader, true);
  }

}
