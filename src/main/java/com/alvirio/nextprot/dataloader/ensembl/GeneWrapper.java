/*
 * Carries one gene identifier along with the wrappers of its exons and transcripts and a
 * datasource name. The gene entry loader reads both lists and sets the datasource on this wrapper
 * and on every child wrapper.
 */
package com.alvirio.nextprot.dataloader.ensembl;

import com.alvirio.nextprot.dataloader.Wrapper;
import com.alvirio.nextprot.datamodel.identifier.GeneIdentifier;

import java.util.List;

public class GeneWrapper implements Wrapper<GeneIdentifier>{

    private String datasource;
    private GeneIdentifier wrappedBean;
    /**
     * This may be null, but the gene entry loader rejects a null or empty exon list.
     */
    private List<ExonWrapper> exonWrapperList;
    /**
     * This may be null or empty; the gene entry loader then loads no transcripts and unlinks any
     * the gene already has.
     */
    private List<TranscriptWrapper> transcriptWrapperList;

    @Override
    public GeneIdentifier getWrappedBean() {
        return wrappedBean;
    }

    public void setWrappedBean(GeneIdentifier gene) {
        this.wrappedBean = gene;
    }

    /**
     * The id is the wrapped gene's xref accession, which the gene loader uses as the Ensembl id
     * for its lookup.
     */
    @Override
    public String getBeanId() {
        return wrappedBean.getDbXref().getAccession();
    }

    public List<ExonWrapper> getExonWrapperList() {
        return exonWrapperList;
    }

    public void setExonWrapperList(List<ExonWrapper> exonWrapperList) {
        this.exonWrapperList = exonWrapperList;
    }

    public List<TranscriptWrapper> getTranscriptWrapperList() {
        return transcriptWrapperList;
    }

    public void setTranscriptWrapperList(List<TranscriptWrapper> transcriptWrapperList) {
        this.transcriptWrapperList = transcriptWrapperList;
    }

    @Override
    public String getDatasource() {
        return this.datasource;
    }

    public void setDatasource(String datasource) {
        this.datasource = datasource;
    }
}
