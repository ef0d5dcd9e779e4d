/*
 * Loads Ensembl gene identifiers through the shared sequence-identifier loader, looking up
 * existing genes by their xref accession. For each gene it merges the incoming identifier synonyms
 * and adds an accession synonym when the stored gene has no main accession code. It also copies
 * the main name into the display name. Through updateDbAction it reports whether the synonyms or
 * the accession changed.
 */
package com.alvirio.nextprot.dataloader.ensembl;

import com.alvirio.nextprot.dao.identifier.GeneIdentifierDAO;
import com.alvirio.nextprot.dataloader.AbstractSequenceIdentifierLoader;
import com.alvirio.nextprot.dataloader.processor.AssociationProcessor;
import com.alvirio.nextprot.dataloader.processor.IdentifierSynonymProcessor;
import com.alvirio.nextprot.datamodel.cv.CvDatasource;
import com.alvirio.nextprot.datamodel.identifier.GeneIdentifier;
import com.alvirio.nextprot.datamodel.identifier.IdentifierSynonym;
import com.alvirio.nextprot.datamodel.identifier.SequenceIdentifier;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataRetrievalFailureException;
import org.springframework.stereotype.Service;

@Service("geneIdentifierLoader")
public class GeneIdentifierLoader extends AbstractSequenceIdentifierLoader<GeneIdentifier, GeneWrapper> {

    private String databaseName = "Ensembl";
    /**
     * Caches one Ensembl CvDatasource per thread, so each thread looks it up at most once while it
     * stays non-null.
     */
    private ThreadLocal<CvDatasource> dbDatasource = new ThreadLocal<CvDatasource>();
    private AssociationProcessor<SequenceIdentifier, IdentifierSynonym> identifierSynonymProcessor= new IdentifierSynonymProcessor();
    @Autowired
    private GeneIdentifierDAO geneIdentifierDAO;

    @Override
    protected Class<GeneIdentifier> getLoadedClass() {
        return GeneIdentifier.class;
    }

    @Override
    protected String getCvDatabaseName() {
        return this.databaseName;
    }


    /**
     * The datasource is fetched lazily on the first call in a thread and reused afterwards. If the
     * lookup yields null, the next call queries again.
     */
    private CvDatasource getCvDatasource(){
        if(dbDatasource.get()==null){
            dbDatasource.set(getCvDatasourceFromDb("Ensembl"));
        }
        return dbDatasource.get();
    }

    @Override
    protected GeneIdentifier getBeanFromDb(GeneWrapper wrapper) {
        String accession = wrapper.getWrappedBean().getDbXref().getAccession();
        try {
            return geneIdentifierDAO.findByEnsemblId(accession);
        } catch (DataRetrievalFailureException e) {
            return null;
        }
    }

    @Override
    protected void processAssociations(GeneIdentifier dbBean, GeneWrapper wrapper) {
        // The flag takes the synonym processor's report of whether it changed the stored gene's
        // synonyms.
        boolean modified = identifierSynonymProcessor.processAssociation(dbBean, wrapper.getWrappedBean().getIdentifierSynonyms(), dbBean.getDbXref(), getCvDatasource());
        if(dbBean.getMainAccessionCode()==null){
            addSynonymForAccession(dbBean);
            modified = true;
        }
        // The display name follows the main name on every load. This change alone does not set
        // modified.
        if(dbBean.getMainName()!=null){
            dbBean.setDisplayName(dbBean.getMainName().getSynonymName());
        }

        updateDbAction(modified);
    }
}
