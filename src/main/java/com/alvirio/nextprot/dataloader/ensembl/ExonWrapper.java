/*
 * Carries one exon identifier together with the data needed to place it: the Ensembl id of its
 * gene, its first and last chromosome positions, and a datasource name that the gene entry loader
 * sets before loading.
 */
package com.alvirio.nextprot.dataloader.ensembl;

import com.alvirio.nextprot.dataloader.Wrapper;
import com.alvirio.nextprot.datamodel.identifier.ExonIdentifier;

public class ExonWrapper implements Wrapper<ExonIdentifier>{

    private String datasource;
    private String ensemblGeneId;
    /**
     * These are boxed, so an unset position stays null and is passed on as null when the exon
     * loader updates the position on the gene.
     */
    protected Integer firstPosChr, lastPosChr;
    private ExonIdentifier wrappedBean;

    public String getEnsemblGeneId() {
        return ensemblGeneId;
    }

    public void setEnsemblGeneId(String ensemblGeneId) {
        this.ensemblGeneId = ensemblGeneId;
    }

    public Integer getFirstPosChr() {
        return firstPosChr;
    }

    public void setFirstPosChr(Integer firstPosChr) {
        this.firstPosChr = firstPosChr;
    }

    public Integer getLastPosChr() {
        return lastPosChr;
    }

    public void setLastPosChr(Integer lastPosChr) {
        this.lastPosChr = lastPosChr;
    }

    @Override
    public ExonIdentifier getWrappedBean() {
        return wrappedBean;
    }

    public void setWrappedBean(ExonIdentifier wrappedBean) {
        this.wrappedBean = wrappedBean;
    }

    /**
     * The id is the wrapped exon's xref accession, so the wrapped bean and its xref must be set
     * before this is called.
     */
    @Override
    public String getBeanId() {
        return wrappedBean.getDbXref().getAccession();
    }

    @Override
    public String getDatasource() {
        return this.datasource;
    }

    public void setDatasource(String datasource) {
        this.datasource = datasource;
    }
}
