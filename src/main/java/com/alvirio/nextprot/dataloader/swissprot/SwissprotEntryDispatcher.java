/*
 * Drives the loading of Swiss-Prot entries from an XML stream, one entry per batch. dispatchLoad
 * tags each entry with the "Uniprot" datasource and asks the tracker whether it changed, unless an
 * update is forced. Changed entries have their isoforms aligned to a gene and go to the entry
 * loader, and the data release file is loaded once the stream is exhausted. dispatchLoadEntryPart
 * passes every entry to the part loader with a given data type, aligning isoforms only for
 * "MAPPING". A failing entry is logged and set to FAILED, and reading goes on.
 */
package com.alvirio.nextprot.dataloader.swissprot;

import com.alvirio.nextprot.dataloader.AbstractDispatcher;
import com.alvirio.nextprot.dataloader.Loader;
import com.alvirio.nextprot.dataloader.StatusSetter;
import com.alvirio.nextprot.dataloader.Tracker;
import com.alvirio.nextprot.dataloader.XStreamReader;
import com.alvirio.nextprot.dataloader.processor.DataPostprocessor;
import com.alvirio.nextprot.dataloader.processor.UniqueNamesGetter;
import com.alvirio.nextprot.dataloader.swissprot.align.ProteinIsoformToGeneAligner;
import com.alvirio.nextprot.dataloader.tracking.DataReleaseWrapper;
import com.alvirio.nextprot.datamodel.identifier.MasterIdentifier;
import com.alvirio.nextprot.datamodel.identifier.SequenceIdentifier;
import com.alvirio.nextprot.datamodel.tracking.DataRelease;
import com.alvirio.nextprot.datamodel.type.cv.Status;
import com.alvirio.nextprot.exception.AlignementException;
import com.alvirio.nextprot.exception.LoaderException;

import java.util.List;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.lang.time.StopWatch;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("swissprotEntryDispatcher")
public class SwissprotEntryDispatcher
    extends AbstractDispatcher {

  /**
   * Each readCollection call asks for one entry.
   */
  private final Integer BATCH_SIZE = 1;

  /**
   * Decides per entry whether it changed since the last load.
   */
  @Resource(name = "masterIdentifierTracker")
  private Tracker<SwissprotEntryWrapper> masterIdentifierTracker;
  @Resource(name = "identifierStatusSetter")
  private StatusSetter<SequenceIdentifier> statusSetter;
  @Autowired
  private ProteinIsoformToGeneAligner aligner;
  @Autowired
  private SwissprotEntryLoader swissprotEntryLoader;
  @Autowired
  private SwissprotPartLoader swissprotPartLoader;
  @Resource(name = "masterUniqueNamesGetter")
  private UniqueNamesGetter<MasterIdentifier> namesGetter;
  @Resource(name = "isoformPrecursorStatusPostprocessor")
  private DataPostprocessor<MasterIdentifier> isoformPrecursorStatusPostprocessor;
  @Resource(name = "dataReleaseLoader")
  private Loader<DataRelease, DataReleaseWrapper> dataReleaseLoader;

  @Override
  protected Integer getBatchSize() {
    return this.BATCH_SIZE;
  }

  /**
   * @param fileName            file with the swissprot entries
   * @param dataReleaseFileName file with the data release to load afterwards
   * @param forceUpdate         if true, entries are loaded without checking whether they were updated
   */
  public void dispatchLoad(String fileName, String dataReleaseFileName, Boolean ... forceUpdate) {
    // Only the first optional flag is read; when none is given, updates are not forced.
    boolean forceUpdateValue = forceUpdate.length > 0 ? forceUpdate[0] : false;
    logger.info("reading swissprot entries from " + fileName);
    XStreamReader<SwissprotEntryWrapper> reader = getNewReader(getFile(fileName));

    while (reader.hasNext()) {
      List<SwissprotEntryWrapper> wrappers = reader.readCollection(getBatchSize());
      logger.debug("SIZE: " + wrappers.size());
      for (SwissprotEntryWrapper wrapper : wrappers) {
        wrapper.setDatasource("Uniprot");
        // When forced, the tracker is not called for the entry.
        boolean update = forceUpdateValue ? forceUpdateValue : masterIdentifierTracker.updateBean(wrapper);
        if (update) {
          dispatch(wrapper);
        } else {
          logger.info("Entry has not been updated by Swissprot: " + wrapper.getAc() + "\n");
        }
      }
    }
    // Runs once, after every entry in the file has been dispatched, even if none was loaded.
    loadDataRelease(dataReleaseFileName, dataReleaseLoader, true);
  }

  /**
   * Alignment runs first so that the header already holds its Ensembl gene id when the entry
   * loader sees it. Every exception is caught here, so a bad entry marks its accession FAILED
   * without stopping the read loop.
   */
  protected void dispatch(SwissprotEntryWrapper wrapper) {
    try {
      StopWatch watch = new StopWatch();
      watch.start();
      isoformAligner(wrapper, false);
      swissprotEntryLoader.loadSwissProtEntry(wrapper);

      watch.stop();
      StringBuilder message = new StringBuilder();
      message.append("LOADED: ").append(wrapper.getAc()).append(" in [").append(watch.getTime())
          .append("] ms");

      System.out.println(message.toString());
      System.err.println(message.toString());
    } catch (AlignementException e) {
      logger.error("Entry not aligned: " + wrapper.getAc() + "\n" + e.getMessage());
      System.err.println("NOT ALIGNED: " + wrapper.getAc());
      e.printStackTrace();
      statusSetter.setStatusByAccession(wrapper.getAc(), Status.FAILED);
    } catch (LoaderException e) {
      logger.error("Entry not loaded: " + wrapper.getAc() + "\n" + e.getMessage());
      e.printStackTrace();
      System.err.println("NOT LOADED: " + wrapper.getAc());
      statusSetter.setStatusByAccession(wrapper.getAc(), Status.FAILED);
    } catch (Exception e) {
      logger.error("Entry failure: " + wrapper.getAc() + "\n" + e.getMessage());
      e.printStackTrace();
      System.err.println("NOT LOADED: " + wrapper.getAc());
      statusSetter.setStatusByAccession(wrapper.getAc(), Status.FAILED);
    }
  }

  /**
   * Does nothing for entries without isoforms. Otherwise the aligner picks a gene id from the
   * header, and if it returns null the first id from the set's iterator is used instead. The
   * chosen id is stored as the Ensembl gene id and removed from the set: with {A, B} and A chosen,
   * only B stays. If there is no id, null is stored.
   */
  protected void isoformAligner(SwissprotEntryWrapper wrapper, boolean forceMasterReferentialOnGene) {
    String ensemblGeneId = null;
    if (wrapper.getIsoforms() != null && !wrapper.getIsoforms().isEmpty()) {
      ensemblGeneId =
          aligner.align(wrapper.getHeader().getGeneIds(), wrapper.getIsoforms(), forceMasterReferentialOnGene);

      // fall back to the first gene identifier when alignment gives none
      if (ensemblGeneId == null) {
        Set<String> geneIds = wrapper.getHeader().getGeneIds();
        if (geneIds != null && geneIds.size() > 0) {
          ensemblGeneId = geneIds.iterator().next();
        }
      }

      // store ensembl gene and remove from gene identifiers list
      wrapper.getHeader().setEnsemblGeneId(ensemblGeneId);
      if (ensemblGeneId != null) {
        wrapper.getHeader().getGeneIds().remove(ensemblGeneId);
      }
    }
  }

  /**
   * @param fileName file with the swissprot entries
   * @param dataType data type of the entry part to load
   */
  public void dispatchLoadEntryPart(String fileName, String dataType) {
    // Unlike dispatchLoad, this makes no tracker check and loads no data release; every entry read
    // goes to the part loader.
    logger.info("reading swissprot entries from " + fileName);
    XStreamReader<SwissprotEntryWrapper> reader = getNewReader(getFile(fileName));

    while (reader.hasNext()) {
      List<SwissprotEntryWrapper> wrappers = reader.readCollection(getBatchSize());
      logger.debug("SIZE: " + wrappers.size());
      for (SwissprotEntryWrapper wrapper : wrappers) {
        wrapper.setDatasource("Uniprot");
        wrapper.setDatatype(dataType);
        dispatchPartLoader(wrapper);
      }
    }
  }

  protected void dispatchPartLoader(SwissprotEntryWrapper wrapper) {
    try {
      StopWatch watch = new StopWatch();
      watch.start();
      // Only "MAPPING" realigns, with the master-referential flag set to true; other parts leave
      // the gene ids untouched.
      if (wrapper.getDatatype().equals("MAPPING")) {
        isoformAligner(wrapper, true);
      }
      swissprotPartLoader.loadSwissProtEntry(wrapper);
      watch.stop();
      StringBuilder message = new StringBuilder();
      message.append("LOADED: ").append(wrapper.getAc()).append(" in [").append(watch.getTime())
          .append("] ms");

      System.out.println(message.toString());
      System.err.println(message.toString());
    } catch (AlignementException e) {
      logger.error("Entry not aligned: " + wrapper.getAc() + "\n" + e.getMessage());
      System.err.println("NOT ALIGNED: " + wrapper.getAc());
      e.printStackTrace();
      statusSetter.setStatusByAccession(wrapper.getAc(), Status.FAILED);
    } catch (LoaderException e) {
      logger.error("Entry not loaded: " + wrapper.getAc() + "\n" + e.getMessage());
      e.printStackTrace();
      System.err.println("NOT LOADED: " + wrapper.getAc());
      statusSetter.setStatusByAccession(wrapper.getAc(), Status.FAILED);
    } catch (Exception e) {
      logger.error("Entry failure: " + wrapper.getAc() + "\n" + e.getMessage());
      e.printStackTrace();
      System.err.println("NOT LOADED: " + wrapper.getAc());
      statusSetter.setStatusByAccession(wrapper.getAc(), Status.FAILED);
    }
  }

  /**
   * Delegates to the base postprocess with the isoform precursor status postprocessor and the
   * given arguments.
   */
  public void dispatchPostprocessing(String... accessionCodeFile) {
    postprocess(isoformPrecursorStatusPostprocessor, accessionCodeFile);
  }

  /**
   * Supplies all unique master names from the names getter as the beans to process.
   */
  @Override
  public List<String> getUniqueNameOfBeansToProcess() {
    return namesGetter.getAllUniqueNames();
  }

}
