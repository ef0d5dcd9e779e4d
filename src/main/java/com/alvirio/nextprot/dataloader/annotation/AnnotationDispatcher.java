/*
 * Streams wrapped annotation or variant records from an input file, hands them to the matching
 * injected loader, then loads a data release. Each dispatch method reads the file through an
 * XStream reader in batches of getBatchSize() wrappers. It passes each batch to
 * loadAnnotationsInBatch, which delegates to the inherited loadDataInBatch and reports timing on
 * standard error. Only after the file is exhausted does it call loadDataRelease with the release
 * file. Only the annotation path first checks and propagates each wrapper's datasource.
 */
package com.alvirio.nextprot.dataloader.annotation;

import com.alvirio.nextprot.dataloader.AbstractDispatcher;
import com.alvirio.nextprot.dataloader.Loader;
import com.alvirio.nextprot.dataloader.Wrapper;
import com.alvirio.nextprot.dataloader.XStreamReader;
import com.alvirio.nextprot.dataloader.clinvar.ClinvarVariantListWrapper;
import com.alvirio.nextprot.dataloader.cosmic.CosmicVariantListWrapper;
import com.alvirio.nextprot.dataloader.swissprot.AnnotationListWrapper;
import com.alvirio.nextprot.dataloader.tracking.DataReleaseWrapper;
import com.alvirio.nextprot.datamodel.BaseBean;
import com.alvirio.nextprot.datamodel.identifier.GeneIdentifier;
import com.alvirio.nextprot.datamodel.identifier.MasterIdentifier;
import com.alvirio.nextprot.datamodel.tracking.DataRelease;
import com.alvirio.nextprot.exception.LoaderException;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang.time.StopWatch;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("annotationDispatcher")
public class AnnotationDispatcher extends AbstractDispatcher {

    /**
     * With a batch size of 1, each readCollection call asks for a single wrapper.
     */
    private final Integer BATCH_SIZE = 1;

    @Resource(name = "swissprotAnnotationLoader")
    private Loader<MasterIdentifier, AnnotationListWrapper> annotationLoader;

    @Resource(name = "cosmicVariantLoader")
    private Loader<GeneIdentifier, CosmicVariantListWrapper> cosmicLoader;

    @Resource(name = "clinvarVariantLoader")
    private Loader<GeneIdentifier, ClinvarVariantListWrapper> clinvarLoader;

    @Resource(name = "dataReleaseLoader")
    private Loader<DataRelease, DataReleaseWrapper> dataReleaseLoader;

    @SuppressWarnings("unused")
	@Autowired
    protected SessionFactory sessionFactory;


    @Override
    protected Integer getBatchSize() {
        return BATCH_SIZE;
    }


    public void dispatchAnnotationLoad(String fileName, String dataReleaseFileName) {
        XStreamReader<AnnotationListWrapper> reader = getNewReader(getFile(fileName));

        while(reader.hasNext()) {
            // Datasource propagation happens before loading, so a wrapper without a datasource
            // stops the run here rather than inside the loader.
            List<AnnotationListWrapper> wrappers = reader.readCollection(getBatchSize());
            propagateDatasource(wrappers);
            loadAnnotationsInBatch(wrappers, annotationLoader);
        }

        // The data release is loaded only after every batch has been read. An exception from any
        // batch prevents it.
        loadDataRelease(dataReleaseFileName, dataReleaseLoader, true);
    }

    public void dispatchCosmicLoad(String fileName, String dataReleaseFileName) {
        XStreamReader<CosmicVariantListWrapper> reader = getNewReader(getFile(fileName));

        while(reader.hasNext()) {
            List<CosmicVariantListWrapper> wrappers = reader.readCollection(getBatchSize());
            loadAnnotationsInBatch(wrappers, cosmicLoader);
        }

        loadDataRelease(dataReleaseFileName, dataReleaseLoader, true);
    }

    public void dispatchClinvarLoad(String fileName, String dataReleaseFileName) {
        XStreamReader<ClinvarVariantListWrapper> reader = getNewReader(getFile(fileName));

        while(reader.hasNext()) {
            List<ClinvarVariantListWrapper> wrappers = reader.readCollection(getBatchSize());
            loadAnnotationsInBatch(wrappers, clinvarLoader);
        }

        loadDataRelease(dataReleaseFileName, dataReleaseLoader, true);
    }


    private <T extends BaseBean, E extends Wrapper> List<T> loadAnnotationsInBatch(List<E> wrappers, Loader<T, E> loader) {
        List<T> loadedBeans = new ArrayList<T>();

        // An empty batch returns immediately, which also keeps the first-element lookup below from
        // failing.
        if (wrappers.size() == 0) { return loadedBeans; }

        StopWatch watch = new StopWatch();
        watch.start();

        // Only the first wrapper's id is logged; with a batch size of 1 it stands for the whole
        // batch.
        String acc = wrappers.iterator().next().getBeanId();
        System.err.println("LOAD " + acc);

        loadedBeans = loadDataInBatch(wrappers, loader);

        watch.stop();

        // A batch counts as loaded only when the loader returned as many beans as there were
        // wrappers. For example, 1 wrapper and 0 beans prints NOT LOADED.
        if(loadedBeans.size() == wrappers.size()) {
            System.err.println(String.format("LOADED [%s] in [%d] ms", acc, watch.getTime()));
        } else {
            System.err.println(String.format("NOT LOADED [%s] in [%d] ms", acc, watch.getTime()));
        }

        return loadedBeans;
    }


    /**
     * Throws LoaderException at the first wrapper without a datasource; wrappers before it have
     * already been propagated. A null or empty list does nothing.
     */
    private void propagateDatasource(List<AnnotationListWrapper> wrappers) {
        if(wrappers == null || wrappers.isEmpty()) {
            return;
        } else {
            for(AnnotationListWrapper wrapper : wrappers) {
                if(wrapper.getDatasource() == null) {
                    throw new LoaderException("A datasource should be specified in the AnnotationListWrapper");
                } else {
                    wrapper.propagateDatasource();
                }
            }
        }
    }
}
