/*
 * Drives two independent loads from input files: annotation entries are handed one at a time to
 * the HPA annotations loader and then a data-release record is loaded, while antibody entries are
 * handed to the antibody loader. Both paths use the inherited reader and file helpers and pull
 * batches of getBatchSize() wrappers until the reader has no more. Each entry's load is timed, and
 * success or failure is reported to both the logger and the console. An exception on one entry is
 * caught and reported, so the rest of the file is still processed.
 */
package com.alvirio.nextprot.dataloader.expression;

import com.alvirio.nextprot.dataloader.AbstractDispatcher;
import com.alvirio.nextprot.dataloader.Loader;
import com.alvirio.nextprot.dataloader.XStreamReader;
import com.alvirio.nextprot.dataloader.processor.UniqueNamesGetter;
import com.alvirio.nextprot.dataloader.tracking.DataReleaseWrapper;
import com.alvirio.nextprot.datamodel.identifier.AntibodyIdentifier;
import com.alvirio.nextprot.datamodel.identifier.MasterIdentifier;
import com.alvirio.nextprot.datamodel.tracking.DataRelease;

import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang.time.StopWatch;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("hpaDispatcher")
public class HPADispatcher extends AbstractDispatcher{


    /**
     * Batch size returned by getBatchSize(), so each readCollection call below pulls one wrapper
     * at a time.
     */
    private final Integer BATCH_SIZE = 1;

    @Autowired
    private HPAAnnotationsLoader hpaAnnotationsLoader;

    @Autowired
    private AntibodyEntryLoader antibodyLoader;

    /**
     * Source of the names returned by getUniqueNameOfBeansToProcess.
     */
    @Resource(name="masterUniqueNamesGetter")
    private UniqueNamesGetter<MasterIdentifier> namesGetter;

    @Resource(name="dataReleaseLoader")
    private Loader<DataRelease, DataReleaseWrapper> dataReleaseLoader;

    @Override
    protected Integer getBatchSize() {
        return BATCH_SIZE;
    }

    //////////////////////////////////// AnnotationsFile content load

    public void dispatchAnnotationsLoad(String hpaFileName, String dataReleaseFileName){
        // The reader's element type is fixed by the declared variable, so this file must hold
        // annotation entries.
        XStreamReader<HPAAnnotationsWrapper> reader = this.getNewReader(this.getFile(hpaFileName));

        while(reader.hasNext()){
            List<HPAAnnotationsWrapper> hpaWrappers= reader.readCollection(this.getBatchSize());

            for(HPAAnnotationsWrapper hpaWrapper : hpaWrappers){
                dispatchLoadAnnotations(hpaWrapper);
            }
        }

        // Runs only after every annotation entry in the file has been attempted, whether or not
        // each one loaded.
        loadDataRelease(dataReleaseFileName, this.dataReleaseLoader, true);
    }

    /**
     * Loads one annotation entry and logs "LOADED: <ac> in [n] ms", for example "LOADED: P12345 in
     * [42] ms". The stopwatch times only the loader call, not the message building.
     */
    protected void dispatchLoadAnnotations(HPAAnnotationsWrapper wrapper){
        String message;

        try{
            StopWatch watch = new StopWatch();
            watch.start();

            this.hpaAnnotationsLoader.loadHpaEntry(wrapper);

            watch.stop();

            StringBuilder builder = new StringBuilder();
            builder.append("LOADED: ");
            builder.append(wrapper.getAc());
            builder.append(" in [" + watch.getTime());
            builder.append("] ms");
            message = builder.toString();

            System.out.println(message);
            logger.info(message);
        }
        catch(Exception e){
            // The failure message names the entry by the wrapper's accession, and the exception is
            // swallowed so the caller's loop moves on to the next entry.
            message = "NOT LOADED ["+wrapper.getAc()+"]\n" + e.getMessage();
            logger.error(message);
            e.printStackTrace();
            System.err.println(message);
        }

    }

    //////////////////////////////////////////////////////////////////// Antibodies load

    public void dispatchLoadAntibodies(String abFileName){

        // Same batch loop as the annotations load, but nothing else is loaded after the last
        // entry.
        XStreamReader<AntibodyEntryWrapper> reader = getNewReader(getFile(abFileName));

        while(reader.hasNext()){
            List<AntibodyEntryWrapper> abWrappers = reader.readCollection(getBatchSize());

            for(AntibodyEntryWrapper abWrapper : abWrappers){
                this.dispatchAntibody(abWrapper);
            }
        }
    }

    /**
     * Loads one antibody entry and logs its timing; on failure it reports the error instead of
     * rethrowing.
     */
    protected void dispatchAntibody(AntibodyEntryWrapper wrapper){
        String message;

        try{
            StopWatch watch = new StopWatch();
            watch.start();

            // The success message uses the unique name of the identifier returned by the loader
            // rather than a field of the wrapper.
            AntibodyIdentifier dbAntibody = this.antibodyLoader.load(wrapper);

            watch.stop();
            StringBuilder builder = new StringBuilder();
            builder.append("LOADED: ");
            builder.append(dbAntibody.getUniqueName());
            builder.append(" in [" + watch.getTime());
            builder.append("] ms");
            message = builder.toString();

            System.out.println(message);
            logger.info(message);
        }
        catch(Exception e){
            // No loaded identifier exists when loading throws, so the wrapper's bean id names the
            // failed entry.
            message = "NOT LOADED ["+wrapper.getBeanId()+"]\n" + e.getMessage();
            logger.error(message);
            e.printStackTrace();
            System.err.println(message);
        }
    }

    @Override
    public List<String> getUniqueNameOfBeansToProcess() {

        // Every master unique name the getter returns is listed, not only masters touched by the
        // loads above.
        return namesGetter.getAllUniqueNames();
    }
}
