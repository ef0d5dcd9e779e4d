/*
 * Loads one Ensembl gene entry (the gene, its exons and its transcripts) in a single transaction.
 * It also drops the gene's links to exons and transcripts that the incoming data no longer lists.
 * Each wrapper is first stamped with the "Ensembl" datasource. The gene, exons and transcripts
 * then go through their own loaders in that order. The gene's current exon and transcript sets are
 * compared with what the loaders returned, and anything found only in the gene's sets has its
 * mapping reference removed.
 */
package com.alvirio.nextprot.dataloader.ensembl;

import com.alvirio.nextprot.dataloader.CollectionComparator;
import com.alvirio.nextprot.dataloader.Loader;
import com.alvirio.nextprot.datamodel.identifier.ExonIdentifier;
import com.alvirio.nextprot.datamodel.identifier.GeneIdentifier;
import com.alvirio.nextprot.datamodel.identifier.TranscriptIdentifier;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service("ensembleGeneEntryLoader")
public class EnsembleGeneEntryLoaderImpl implements EnsemblGeneEntryLoader {


    private Log logger = LogFactory.getLog(EnsembleGeneEntryLoaderImpl.class);
    /**
     * Datasource name stamped on the gene, exon and transcript wrappers before loading.
     */
    private final static String DATASOURCE = "Ensembl";
    @Resource(name = "geneIdentifierLoader")
    private Loader<GeneIdentifier, GeneWrapper> geneIdentifierLoader;
    @Resource(name = "exonIdentifierLoader")
    private Loader<ExonIdentifier, ExonWrapper> exonIdentifierLoader;
    @Resource(name = "transcriptIdentifierLoader")
    private Loader<TranscriptIdentifier, TranscriptWrapper> transcriptIdentifierLoader;

    @Transactional(propagation= Propagation.REQUIRED)
    public GeneIdentifier loadEnsemblGeneEntry(GeneWrapper geneWrapper){

        // A gene with a null or empty exon list is rejected before anything is loaded. A missing
        // transcript list only logs a warning.
        if(geneWrapper.getExonWrapperList()==null || geneWrapper.getExonWrapperList().isEmpty())
            throw new IllegalArgumentException("No exons defined for gene [" + geneWrapper.getBeanId() + "]");

        if((geneWrapper.getTranscriptWrapperList()==null || geneWrapper.getTranscriptWrapperList().isEmpty()))
            logger.warn("No transcripts defined for gene [" + geneWrapper.getBeanId() + "]");

        // This must happen before any loader runs, because the loaders read the datasource from
        // the wrappers; the exon loader, for example, resolves its CvDatasource from it.
        setIdentifiersDatasource(geneWrapper);

        // The gene is loaded before its exons because the exon loader looks the gene up by the
        // exon's Ensembl gene id to build the exon-to-gene mapping.
        GeneIdentifier dbGene = geneIdentifierLoader.load(geneWrapper);

        List<ExonIdentifier> loadedExons = exonIdentifierLoader.load(geneWrapper.getExonWrapperList());

        // Example: if the gene currently holds exons E1, E2 and E3 and the loader returned E1 and
        // E3, the mapping reference to E2 is removed.
        removeObsoleteExonAssociations(dbGene, loadedExons);

        if((geneWrapper.getTranscriptWrapperList()!=null && !geneWrapper.getTranscriptWrapperList().isEmpty())){

            List<TranscriptIdentifier> loadedTranscripts = transcriptIdentifierLoader.load(geneWrapper.getTranscriptWrapperList());
            removeObsoleteTranscriptAssociations(dbGene, loadedTranscripts);
        }
        else{
            // With no transcripts in the input, the comparison is against an empty list, so every
            // transcript the gene currently holds is unlinked.
            removeObsoleteTranscriptAssociations(dbGene, new ArrayList<TranscriptIdentifier>());
        }

        return dbGene;
    }


    private void setIdentifiersDatasource(GeneWrapper geneWrapper) {
        geneWrapper.setDatasource(DATASOURCE);
        for(ExonWrapper exonWrapper:geneWrapper.getExonWrapperList()){
            exonWrapper.setDatasource(DATASOURCE);
        }
        if(geneWrapper.getTranscriptWrapperList()!=null){
            for(TranscriptWrapper transcriptWrapper:geneWrapper.getTranscriptWrapperList()){
                transcriptWrapper.setDatasource(DATASOURCE);
            }
        }
    }

    /**
     * Returns true when at least one exon reference was removed. The gene's exons are the first
     * collection, so exons that appear only in the loaded list are left alone here.
     */
    private boolean removeObsoleteExonAssociations(GeneIdentifier gene, List<ExonIdentifier> loadedExons){
        boolean modified = false;

        CollectionComparator<ExonIdentifier> comparator = new CollectionComparator<ExonIdentifier>(gene.getExons(), loadedExons);
        for(ExonIdentifier exonId : comparator.getOnlyInFirstCollection()){

            gene.removeReferenceOfMappingAnnotation(exonId);
            modified = true;
        }
        return modified;
    }

    /**
     * Works like the exon case, but over the gene's transcripts, and returns true when any
     * transcript reference was removed.
     */
    private boolean removeObsoleteTranscriptAssociations(GeneIdentifier gene, List<TranscriptIdentifier> loadedTranscripts){
        boolean modified = false;

        CollectionComparator<TranscriptIdentifier> comparator = new CollectionComparator<TranscriptIdentifier>(gene.getTranscripts(), loadedTranscripts);
        for(TranscriptIdentifier identifier : comparator.getOnlyInFirstCollection()){

            gene.removeReferenceOfMappingAnnotation(identifier);
            modified = true;
        }
        return modified;
    }
}
