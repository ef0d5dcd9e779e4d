/*
 * Loads Ensembl exon identifiers through the shared sequence-identifier loader, looking up
 * existing exons by their xref accession. For each exon it processes the biosequence first. It
 * then makes sure a mapping annotation to the exon's gene exists and carries the current
 * chromosome start and end. Through updateDbAction it reports whether anything changed. The gene
 * is found by the wrapper's Ensembl gene id and the datasource by the wrapper's datasource name.
 */
package com.alvirio.nextprot.dataloader.ensembl;

import com.alvirio.nextprot.dao.identifier.ExonIdentifierDAO;
import com.alvirio.nextprot.dao.identifier.GeneIdentifierDAO;
import com.alvirio.nextprot.dataloader.AbstractSequenceIdentifierLoader;
import com.alvirio.nextprot.datamodel.annotation.MappingAnnotation;
import com.alvirio.nextprot.datamodel.cv.CvDatasource;
import com.alvirio.nextprot.datamodel.identifier.ExonIdentifier;
import com.alvirio.nextprot.datamodel.identifier.GeneIdentifier;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataRetrievalFailureException;
import org.springframework.stereotype.Service;

@Service("exonIdentifierLoader")
public class
        ExonIdentifierLoader extends AbstractSequenceIdentifierLoader<ExonIdentifier, ExonWrapper> {


    private String databaseName = "Ensembl";
    @Autowired
    private ExonIdentifierDAO exonIdentifierDAO;

    @Autowired
    protected GeneIdentifierDAO geneIdentifierDAO;

    @Override
    protected String getCvDatabaseName() {
        return this.databaseName;
    }

    @Override
    protected Class<ExonIdentifier> getLoadedClass() {
        return ExonIdentifier.class;
    }

    @Override
    protected ExonIdentifier getBeanFromDb(ExonWrapper wrapper) {
        // The wrapped exon's xref accession serves as its Ensembl id.
        String ensemblId = wrapper.getWrappedBean().getDbXref().getAccession();
        try {
            return exonIdentifierDAO.findByEnsemblId(ensemblId);
        } catch (DataRetrievalFailureException e) {
            return null;
        }
    }

    @Override
    protected void processAssociations(ExonIdentifier dbExon, ExonWrapper wrapper) {
        // The sequence is handled first, then the mapping to the gene.
        this.processBioSequence(dbExon, wrapper.getWrappedBean().getBioSequence());
        this.processMappingAnnotations(dbExon, wrapper);
    }

    private void processMappingAnnotations(ExonIdentifier dbExon, ExonWrapper wrapper) {
        boolean updated = false;
        // find the associated geneIdentifier and the datasource in db
        GeneIdentifier dbGene = getGeneIdentifierFromDb(wrapper.getEnsemblGeneId());
        CvDatasource dbDatasource = getCvDatasourceFromDb(wrapper.getDatasource());

        // find if a mapping annotation already exists between exon and gene
       MappingAnnotation mappingToGene = dbExon.getMappingOnGene(dbGene);

        // if none exists create a new one
        if(mappingToGene == null){
            // A new mapping starts at position 0 with the wrapper's datasource, and creating it
            // counts as a change.
            mappingToGene = new MappingAnnotation(dbGene, dbExon, 0);
            mappingToGene.setDatasource(dbDatasource);
            updated = true;
        }

        // update its position on gene
       boolean updatedPosition = dbExon.updatePositionOnGene(dbGene, wrapper.getFirstPosChr(), wrapper.getLastPosChr());
       // This equals updated || updatedPosition. An existing mapping (false) whose positions moved
       // (true) gives true, and a new mapping gives true whatever the position update returned.
       boolean modified = updated?updated:updatedPosition;

        // Reports whether the exon changed, either through a new mapping or a new position.
        updateDbAction(modified);
    }

    private GeneIdentifier getGeneIdentifierFromDb(String geneEnsemblId) {
        return geneIdentifierDAO.findByEnsemblId(geneEnsemblId);
    }
}
