/*
 * Loads one batch of synonyms onto an existing identifier. The identifier is found by the
 * wrapper's accession, the wrapper's datasource name is resolved to a CvDatasource and set on
 * every synonym, and the association processor merges the synonyms into the identifier. The
 * identifier is saved only when the processor reports a change, and is returned either way.
 */
package com.alvirio.nextprot.dataloader.synonym;

import com.alvirio.nextprot.dao.identifier.SequenceIdentifierDAO;
import com.alvirio.nextprot.dataloader.AbstractBaseLoader;
import com.alvirio.nextprot.dataloader.processor.AssociationProcessor;
import com.alvirio.nextprot.dataloader.processor.IdentifierSynonymProcessor;
import com.alvirio.nextprot.datamodel.cv.CvDatasource;
import com.alvirio.nextprot.datamodel.identifier.IdentifierSynonym;
import com.alvirio.nextprot.datamodel.identifier.SequenceIdentifier;

import java.util.HashSet;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("synonymsLoader")
public class SynonymsLoader extends AbstractBaseLoader<SequenceIdentifier, SynonymsWrapper> {
	
	@Autowired
	protected SequenceIdentifierDAO identifierDAO;
	
    /**
     * One processor instance is built with the loader and reused for every wrapper it loads.
     */
    private AssociationProcessor<SequenceIdentifier, IdentifierSynonym> identifierSynonymProcessor = new IdentifierSynonymProcessor();
	
	
	@Override
	protected SequenceIdentifier processLoad(SynonymsWrapper wrapper) {
		// getBeanId returns the wrapper's accession, so the lookup is by that value as a main
		// accession.
		SequenceIdentifier identifier = identifierDAO.findByMainAccession(wrapper.getBeanId());
		CvDatasource datasource = getCvDatasourceFromDb(wrapper.getDatasource());
		// Setting the datasource before the association step means every synonym handed to the
		// processor already carries it.
		for(IdentifierSynonym synonym : wrapper.getWrappedBean()) synonym.setDatasource(datasource);
		boolean modified = processAssociationWithIdentifier(identifier, wrapper, datasource);
		if(modified) identifierDAO.save(identifier);
		return identifier;
	}
	


    private boolean processAssociationWithIdentifier(SequenceIdentifier identifier, SynonymsWrapper wrapper, CvDatasource datasource) {

        boolean modified = false;
        Set<IdentifierSynonym> synonymsSet = new HashSet<IdentifierSynonym>();
        // Copying into a HashSet merges synonyms that are equal under their equals and hashCode
        // before they reach the processor.
        synonymsSet.addAll(wrapper.getWrappedBean());
        // XXX Don't know why we pass both an Xref and a CvDatasource???
		modified |= identifierSynonymProcessor.processAssociation(identifier, synonymsSet, 
                identifier.getDbXref(),
                datasource);
        return modified;

    }
	
}
