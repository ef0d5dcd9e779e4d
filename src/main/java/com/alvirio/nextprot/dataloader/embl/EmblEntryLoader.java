/*
 * Loads EMBL transcript identifiers by matching each wrapper to a stored sequence identifier and
 * then reconciling that identifier's synonyms. The inherited loader flow supplies the database
 * name, the loaded class and the existing bean, and calls processAssociations to do the synonym
 * step. The synonym processor is given the stored identifier's own DbXref and the EMBL-EBI
 * datasource, and its modified flag is passed on to updateDbAction.
 */
package com.alvirio.nextprot.dataloader.embl;

import com.alvirio.nextprot.dao.identifier.SequenceIdentifierDAO;
import com.alvirio.nextprot.dataloader.AbstractSequenceIdentifierLoader;
import com.alvirio.nextprot.dataloader.processor.AssociationProcessor;
import com.alvirio.nextprot.dataloader.processor.IdentifierSynonymProcessor;
import com.alvirio.nextprot.datamodel.cv.CvDatasource;
import com.alvirio.nextprot.datamodel.identifier.IdentifierSynonym;
import com.alvirio.nextprot.datamodel.identifier.SequenceIdentifier;
import com.alvirio.nextprot.datamodel.identifier.TranscriptIdentifier;
import com.alvirio.nextprot.datamodel.visitor.helper.SequenceIdentifierHelper;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.orm.ObjectRetrievalFailureException;
import org.springframework.stereotype.Service;

@Service("emblEntryLoader")
public class EmblEntryLoader extends AbstractSequenceIdentifierLoader<TranscriptIdentifier, EmblEntryWrapper>  {

	private String databaseName = "EMBL";
	
	private String DATASOURCE = "EMBL-EBI";
	
	/**
	 * Holds one CvDatasource per thread, fetched lazily by getCvDatasource and never cleared, so
	 * each thread queries it once and reuses it afterwards.
	 */
	private ThreadLocal<CvDatasource> dbDatasource = new ThreadLocal<CvDatasource>();
	
	private AssociationProcessor<SequenceIdentifier,IdentifierSynonym> identifierSynonymProcessor = new IdentifierSynonymProcessor();
	
	@Autowired
	protected SequenceIdentifierDAO sequenceIdentifierDAO;
	
	/**
	 * Looks the identifier up by the wrapper's main accession and converts it to a transcript
	 * through SequenceIdentifierHelper. An ObjectRetrievalFailureException, meaning no stored row,
	 * is turned into null.
	 */
	@Override
	protected TranscriptIdentifier getBeanFromDb(EmblEntryWrapper wrapper) {
		try {
			SequenceIdentifier dbIdentifier = sequenceIdentifierDAO.findByMainAccession(wrapper.getBeanId());
			return new SequenceIdentifierHelper(dbIdentifier).getTranscriptIdentifier();
		} catch (ObjectRetrievalFailureException e) {
			return null;
		}
	}
	
	/**
	 * Looks up the datasource named by this class's DATASOURCE constant, not the datasource
	 * carried on the wrapper.
	 */
	private CvDatasource getCvDatasource() {
		if (dbDatasource.get() == null) {
			dbDatasource.set(getCvDatasourceFromDb(DATASOURCE));
		}
		return dbDatasource.get();
	}

	@Override
	protected String getCvDatabaseName() {
		return databaseName;
	}

	@Override
	protected Class<TranscriptIdentifier> getLoadedClass() {
		return TranscriptIdentifier.class;
	}

	@Override
	protected void processAssociations(TranscriptIdentifier transcript, EmblEntryWrapper wrapper) {
		processAssociationWithSynonyms(transcript, wrapper.getSynonyms());
	}
	
	private void processAssociationWithSynonyms(SequenceIdentifier dbIdentifier, Set<IdentifierSynonym> synonyms) {
		// Compares the stored identifier's synonyms with the incoming set, keyed to its own
		// DbXref. The boolean result tells updateDbAction whether anything changed.
		boolean modified = identifierSynonymProcessor.processAssociation(dbIdentifier, synonyms, dbIdentifier.getDbXref(), getCvDatasource());
		updateDbAction(modified);
	}
	
}
