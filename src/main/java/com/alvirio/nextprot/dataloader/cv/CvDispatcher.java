/*
 * Reads CV data files into wrappers, hands them in batches to the injected loaders, and then
 * records a data release whose flag says whether every entry read was also loaded. Term loading is
 * the fullest path. The file is parsed once into per-category lists. For each category, the status
 * setter is asked to mark the existing terms NP_LOAD before the batches load and OBSOLETE after
 * them. Relationships are loaded per category in batches, falling back to one wrapper at a time
 * when a batch throws, and ancestor relationships are built only when no single wrapper failed.
 * The batch size is a static field that is reset from a system property at the start of each term
 * load.
 */
package com.alvirio.nextprot.dataloader.cv;

import com.alvirio.nextprot.dataloader.AbstractDispatcher;
import com.alvirio.nextprot.dataloader.EntityXStream;
import com.alvirio.nextprot.dataloader.Loader;
import com.alvirio.nextprot.dataloader.XStreamReader;
import com.alvirio.nextprot.dataloader.tracking.DataReleaseWrapper;
import com.alvirio.nextprot.datamodel.cv.CvDataRelease;
import com.alvirio.nextprot.datamodel.cv.CvDatabase;
import com.alvirio.nextprot.datamodel.cv.CvDatasource;
import com.alvirio.nextprot.datamodel.cv.CvJournal;
import com.alvirio.nextprot.datamodel.cv.CvTerm;
import com.alvirio.nextprot.datamodel.tracking.DataRelease;
import com.alvirio.nextprot.datamodel.type.cv.CvTermCategory;
import com.alvirio.nextprot.datamodel.type.cv.Status;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.stat.Statistics;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("cvDispatcher")
public class CvDispatcher extends AbstractDispatcher {

    /**
     * Static, so a value set by setBatchSize during one term load stays in force for every later
     * dispatch on any instance until the next term load resets it.
     */
    private static int batchSize = 100;

    /**
     * Supplies the shared static batch size both to the superclass and to the slicing loops in the
     * term and relationship methods below.
     */
    @Override
    protected Integer getBatchSize() {
        return batchSize;
    }

    @Resource(name = "cvDatabaseLoader")
    private Loader<CvDatabase, CvDatabaseWrapper> cvDatabaseLoader;
    @Resource(name = "cvJournalLoader")
    private Loader<CvJournal, CvJournalWrapper> cvJournalLoader;
    @Resource(name = "cvDataReleaseLoader")
    private Loader<CvDataRelease, CvDataReleaseWrapper> cvDataReleaseLoader;
    @Resource(name = "cvDatasourceLoader")
    private Loader<CvDatasource, CvDatasourceWrapper> cvDatasourceLoader;
    @Resource(name = "cvTermLoader")
    private Loader<CvTerm, CvTermWrapper> cvTermLoader;
    @Resource(name = "cvRelationshipFactory")
    private CvRelationshipFactory factory;
    @Resource(name = "cvTermStatusSetter")
    private CvTermStatusSetter statusSetter;
    @Resource(name = "dataReleaseLoader")
    private Loader<DataRelease, DataReleaseWrapper> dataReleaseLoader;

    private SessionFactory sessionFactory;

    /**
     * Statistics are switched on as soon as the factory is injected, so the cache-region and
     * Hibernate statistics logged at the end of the term load have data behind them.
     */
    @Autowired
    public void setSessionFactory(SessionFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
        Statistics s = this.sessionFactory.getStatistics();
        s.setStatisticsEnabled(true);
    }

    protected final Session getCurrentSession() {
        return sessionFactory.getCurrentSession();
    }


    /**
     * The three timings are cumulative milliseconds since startTime, so the BATCH figure includes
     * reading and the RELEASE figure includes everything.
     */
    public void dispatchCvDatabaseLoad(String fileName, String dataReleaseFileName) {
        long startTime = System.currentTimeMillis();
        List<CvDatabaseWrapper> wrappers = readFile(getFile(fileName));
        logger.info("\tREADING" + (System.currentTimeMillis() - startTime));
        List<CvDatabase> loadedCvs = loadDataInBatch(wrappers, cvDatabaseLoader);
        logger.info("\tBATCH" + (System.currentTimeMillis() - startTime));
        // The release flag is true only when the loaded count equals the read count; for example,
        // 250 wrappers read and 248 loaded gives false.
        loadDataRelease(dataReleaseFileName, dataReleaseLoader, wrappers.size() == loadedCvs.size());
        logger.info("\tRELEASE" + (System.currentTimeMillis() - startTime));
    }

    public void dispatchCvDatasourceLoad(String fileName, String dataReleaseFileName) {
        List<CvDatasourceWrapper> wrappers = readFile(getFile(fileName));
        List<CvDatasource> loadedDatasources = loadDataInBatch(wrappers, cvDatasourceLoader);
        loadDataRelease(dataReleaseFileName, dataReleaseLoader, wrappers.size() == loadedDatasources.size());
    }

    public void dispatchCvJournalLoad(String fileName, String dataReleaseFileName) {
        List<CvJournalWrapper> wrappers = readFile(getFile(fileName));
        List<CvJournal> loadedCvs = loadDataInBatch(wrappers, cvJournalLoader);
        loadDataRelease(dataReleaseFileName, dataReleaseLoader, wrappers.size() == loadedCvs.size());
    }

    /**
     * Loads data release entries in batches but records no data release for this load itself.
     */
    public void dispatchCvDataReleaseLoad(String fileName) {
        List<CvDataReleaseWrapper> wrappers = readFile(getFile(fileName));
        loadDataInBatch(wrappers, cvDataReleaseLoader);
    }

    /**
     * The load and buildRelationships flags pick the phases independently. Both phases share one
     * parsed CvTermFile, so the file is read once even when both run, and it is parsed even when
     * neither flag is set.
     */
    public void dispatchCvTermLoad(String fileName, String dataReleaseFileName, boolean load, boolean buildRelationships) {
        // Runs before any slicing, so a batchSize system property applies to both the load phase
        // and the relationship phase of this call.
        setBatchSize();
        long startTime = System.currentTimeMillis();
        Statistics s = sessionFactory.getStatistics();
        logger.info("Loading file:" + fileName);
        CvTermFile file = new CvTermFile(getFile(fileName));
        if (load) {
            long startProcess = System.currentTimeMillis();
            logger.info("loading cv terms started");
            dispatchCvTermLoad(file, dataReleaseFileName);
            logger.info("loading cv terms finished in " + (System.currentTimeMillis() - startProcess) / 1000 + " seconds");

            startProcess = System.currentTimeMillis();
            logger.info("setting obsolete values started");
            logger.info("setting obsolete values finished in " + (System.currentTimeMillis() - startProcess) / 1000 + " seconds");
        }
        if (buildRelationships) {
            logger.info("setting relationship started");
            long startProces = System.currentTimeMillis();
            dispatchBuildRelationshipsOfCvTerm(file);
            logger.info("setting relationship finished in " + (System.currentTimeMillis() - startProces) / 1000 + " seconds");
        }

        logger.info("Finished in " + (System.currentTimeMillis() - startTime) / 1000 + " seconds");
        // After all phases, dumps each second-level cache region name with its collection
        // statistics at debug level, using the statistics enabled in setSessionFactory.
        for (String name : s.getSecondLevelCacheRegionNames()) {
            logger.debug(name);
            logger.debug(s.getCollectionStatistics(name));
        }
        logger.debug("Hibernate stats:" + s);
    }

    /**
     * Totals read and loaded counts across every category, then records one data release whose
     * flag is true only if nothing was dropped anywhere in the file.
     */
    private void dispatchCvTermLoad(CvTermFile file, String dataReleaseFileName) {
        int count = 0;
        int loadedCount = 0;
        for (CvTermCategory category : file.getDistinctCategories()) {
            // The before-load and after-load status updates bracket each category's batches, so
            // the status changes for a category always surround the load of that same category.
            setUpdateCvNamesBeforeLoad(file, category);
            List<CvTermWrapper> wcs = file.getCvTermWrappersForCategory(category);
            logger.info("\tLoading " + wcs.size() + " cv terms from category " + category
                    + " in batch (" + getBatchSize() + ") ...");
            // Slices the category list into consecutive batches; with 250 wrappers and a batch
            // size of 100 the slices are 0 to 100, 100 to 200 and 200 to 250, and the ternary
            // clamps the last end to the list size.
            for (int i = 0; i < wcs.size(); i+= getBatchSize()) {
                List<CvTermWrapper> wrappers = new ArrayList<CvTermWrapper>();
                // subList is only a view of wcs, so copying it into a fresh list hands the loader
                // a list of its own.
                wrappers.addAll(wcs.subList(i,
                        i + getBatchSize() < wcs.size() ? i + getBatchSize() : wcs.size()));
                List<CvTerm> loadedCvs = loadDataInBatch(wrappers, cvTermLoader);
                count += wrappers.size();
                loadedCount += loadedCvs.size();

            }
            setUpdateCvNamesAfterLoad(file, category);
        }

        // A single release is recorded for the whole file; the warning below gives the two totals
        // whenever the flag is false.
        loadDataRelease(dataReleaseFileName, dataReleaseLoader, (count == loadedCount));
        if (count != loadedCount) {
            logger.warn("\tNumber of cv terms on files (" + count + ") is different than the loaded number of cv terms ("
                    + loadedCount + ")");
        }
    }

    /**
     * For every main accession of the category already in the database, asks the status setter to
     * set NP_LOAD before the category's terms are loaded.
     */
    private void setUpdateCvNamesBeforeLoad(CvTermFile file, CvTermCategory cvTermCategory) {

        // Together with the check in the after-load step, ENZYME terms get only one of the two
        // updates. A file whose name contains "classification" gets the NP_LOAD step only, and any
        // other file gets the OBSOLETE step only.
        if (cvTermCategory.equals(CvTermCategory.ENZYME) && !file.getFilename().contains("classification")) return;

        List<String> accessionsInDb = statusSetter.getAllMainAccessions(cvTermCategory);
        for(String accession : accessionsInDb) {
            statusSetter.setStatusByAccession(accession, cvTermCategory, Status.NP_LOAD);
        }
        String message = "\tNumber of cv terms in database for the category [" + cvTermCategory + "] : [" + accessionsInDb.size() + "]";
        logger.info(message);
    }

    private void setUpdateCvNamesAfterLoad(CvTermFile file, CvTermCategory cvTermCategory) {

        // The mirror image of the before-load check, skipping the OBSOLETE pass only for ENZYME
        // terms read from a file whose name contains "classification".
        if (cvTermCategory.equals(CvTermCategory.ENZYME) && file.getFilename().contains("classification")) return;

        List<String> accessionsInDb = statusSetter.getAllMainAccessions(cvTermCategory);
        int count = 0;
        for(String accession : accessionsInDb) {
            CvTerm cv = statusSetter.setStatusByAccession(accession, cvTermCategory, Status.OBSOLETE);
            // The logged count includes accessions for which the setter returned null as well as
            // those whose returned term now has OBSOLETE status.
            if (cv == null || cv.getStatus().equals(Status.OBSOLETE)) count++;
        }
        String message = "\tNumber of obsolete cv terms in database for the category [" + cvTermCategory + "] : [" + count + "]";
        logger.info(message);
    }

    private void setObsoleteCvTermStatus(CvTermFile file) {
        for (CvTermCategory cvCategory : file.getDistinctCategories()) {

            if (cvCategory.equals(CvTermCategory.ENZYME))  continue;

            int count = 0;
            List<String> accessionsInDb = statusSetter.getAllMainAccessions(cvCategory);
            for (String accession : accessionsInDb) {
                if (!file.getCvTermAccessionsForCategory(cvCategory).contains(accession)) {
                    statusSetter.setStatusByAccession(accession, cvCategory, Status.OBSOLETE);
                    count++;
                }
            }
            String message = "\tNumber of cv terms obsolete for the category [" + cvCategory + "] : [" + count + "]";
            logger.info(message);
        }
    }

    /**
     * Runs category by category in the same batch slicing as the load phase, and may build
     * ancestor relationships once each category's batches are done.
     */
    private void dispatchBuildRelationshipsOfCvTerm(CvTermFile file) {
        for (CvTermCategory category : file.getDistinctCategories()) {
            List<CvTermWrapper> wcs = file.getCvTermWrappersForCategory(category);
            boolean hasError = false;
            int count = 1;
            for (int i = 0; i < wcs.size(); i+= getBatchSize()) {
                List<CvTermWrapper> wrappers = new ArrayList<CvTermWrapper>();
                wrappers.addAll(wcs.subList(i,
                        i + getBatchSize() < wcs.size() ? i + getBatchSize() : wcs.size()));
                count+=wrappers.size();
                boolean hasBatchError = false;
                // A failed batch is not abandoned: the flag set in the catch makes the block below
                // retry each wrapper of that batch on its own.
                try {
                    factory.loadRelationships(wrappers);
                } catch (Exception e) {
                    hasBatchError = true;
                    System.err.println(e.getMessage());
                    logger.error("Failed to load with batch trying one by one " + e.getLocalizedMessage() + " " + count);
                }

                if (hasBatchError ){
                    // A failing wrapper only logs and sets hasError; the remaining wrappers of the
                    // batch are still tried.
                    for (CvTermWrapper wrapper : wrappers) {
                        try {
                            factory.loadRelationships(wrapper);
                        } catch (Exception e) {
                            logger.error("Failed to load single " + e.getLocalizedMessage() + " "
                                    + count + " " + wrapper.getWrappedBean().getCvName()
                                    + " ac:" + wrapper.getWrappedBean().getUniqueName());
                            hasError = true;
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Ancestor relationships are built only when the category has at least one wrapper and
            // no single-wrapper retry failed. A batch that failed but succeeded wrapper by wrapper
            // does not block this step.
            if (!hasError && file.getCvTermWrappersForCategory(category).size() > 0) {
                factory.buildAllAncestorRelashionship(category);
            }
        }
    }

    /**
     * Parses the whole term file in its constructor into per-category wrapper and accession lists,
     * with categories kept in first-seen order for the dispatcher's loops.
     */
    private static class CvTermFile {
        protected Log logger = LogFactory.getLog(CvTermFile.class);

        private String filename;
        private Map<CvTermCategory, List<String>> cvTermAccessions = null;
        private Map<CvTermCategory, List<CvTermWrapper>> cvTermWrappers = null;
        private List<CvTermCategory> distinctCategories = null;
        private int count = 0;

        CvTermFile(File file) {
            long now = System.currentTimeMillis();
            XStreamReader<CvTermWrapper> reader = new XStreamReader<CvTermWrapper>
                    (new EntityXStream<CvTermWrapper>(), file);
            // Hashtable rejects null keys, so every wrapper in the file must carry a non-null
            // category.
            cvTermWrappers = new Hashtable<CvTermCategory, List<CvTermWrapper>>();
            cvTermAccessions = new Hashtable<CvTermCategory, List<String>>();
            distinctCategories = new ArrayList<CvTermCategory>();
            List<CvTermWrapper> wrappers = reader.readCollection();
            for (CvTermWrapper wrapper : wrappers) {
                addCvTermWrapper(wrapper);
            }

            // Only the bare file name is kept; the ENZYME checks test it for "classification".
            this.filename = file.getName();
            logger.info("\tParsed " + count + " cv terms for " + distinctCategories.size() + " categories" +
                    " in " + (System.currentTimeMillis() - now) / 1000 + " seconds");

        }

        /**
         * The first wrapper of a new category creates both lists together, so the accession at
         * index i always belongs to the wrapper at index i. Duplicate wrappers are kept, not
         * merged.
         */
        private void addCvTermWrapper(CvTermWrapper wrapper) {
            CvTermCategory category = wrapper.getCvTermCategory();
            if (!distinctCategories.contains(category)) {
                distinctCategories.add(category); // creation of the category
                cvTermWrappers.put(category, new ArrayList<CvTermWrapper>()); // add empty list of entities of category
                cvTermAccessions.put(category, new ArrayList<String>());
            }
            List<CvTermWrapper> categoryWrappers = cvTermWrappers.get(category);
            categoryWrappers.add(wrapper);

            List<String> categoryAccessions = cvTermAccessions.get(category);
            // Requires the wrapped bean and its DbXref to be present, since the accession is read
            // through both.
            categoryAccessions.add(wrapper.getWrappedBean().getDbXref().getAccession());
            count++;
        }

        public List<CvTermCategory> getDistinctCategories() {
            return distinctCategories;
        }

        /**
         * Returns null for a category that never appeared in the file.
         */
        public List<CvTermWrapper> getCvTermWrappersForCategory(CvTermCategory category) {
            return cvTermWrappers.get(category);
        }

        public List<String> getCvTermAccessionsForCategory(CvTermCategory category) {
            return cvTermAccessions.get(category);
        }

        public String getFilename() {
            return filename;
        }
    }

    /**
     * Resets to 100 on every call, then applies the system property if present. An unparsable
     * value such as "abc" falls back to 100, and a value below 1 such as "-5" is raised to 1.
     */
    private void setBatchSize() { // batch size is read from the batchSize system property
        batchSize=100;
        try{if(System.getProperty("batchSize")!=null)batchSize=Integer.valueOf(System.getProperty("batchSize"));}
        catch (Exception e){e.printStackTrace();batchSize=100;};
        if(batchSize<1)batchSize=1;
    }
}
