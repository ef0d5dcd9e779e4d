/*
 * Loads array-probeset cross-references for Ensembl transcripts. Each transcript wrapper is
 * matched to a stored transcript by its Ensembl accession. A transcript that has never been stored
 * is saved first, then its DbXref associations from the "Array-probeset" database are reconciled
 * against the stored cross-references. Only the incoming xrefs that already exist in the database
 * take part, and the datasource is looked up from the name carried on the wrapper.
 */
package com.alvirio.nextprot.dataloader.ensembl;

import com.alvirio.nextprot.dao.identifier.TranscriptIdentifierDAO;
import com.alvirio.nextprot.dataloader.AbstractSequenceIdentifierLoader;
import com.alvirio.nextprot.dataloader.processor.AssociationProcessor;
import com.alvirio.nextprot.datamodel.cv.CvDatasource;
import com.alvirio.nextprot.datamodel.identifier.SequenceIdentifier;
import com.alvirio.nextprot.datamodel.identifier.TranscriptIdentifier;
import com.alvirio.nextprot.datamodel.resource.DbXref;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataRetrievalFailureException;
import org.springframework.stereotype.Service;

@Service("chipsReferencesLoader")
public class ChipsReferencesLoader extends AbstractSequenceIdentifierLoader<TranscriptIdentifier, TranscriptWrapper> {

	private String databaseName = "Ensembl";
	
	@Resource(name = "dbXrefProcessor")
	protected AssociationProcessor<SequenceIdentifier, DbXref> dbXrefProcessor;

	@Autowired
	private TranscriptIdentifierDAO transcriptIdentifierDAO;

	@Override
	protected String getCvDatabaseName() {
		return databaseName;
	}

	@Override
	protected Class<TranscriptIdentifier> getLoadedClass() {
		return TranscriptIdentifier.class;
	}

	@Override
	protected void processAssociations(TranscriptIdentifier dbTranscript, TranscriptWrapper wrapper) {
		// A null id means the inherited flow created a fresh transcript. It has to be persisted so
		// it has an identity before any DbXref association can point at it.
		if (dbTranscript.getId() == null) {
			// New identifier created, saving it before establishing the association
			save(dbTranscript);
		}
		processXrefAssociation(dbTranscript, wrapper);
	}


	/**
	 * Method to process the dbXref associations of a transcript identifier.
	 * 
	 * @param dbTranscript
	 * @param wrapper
	 * @return {@code true} if associations are added/removed on the transcript after
	 *         processing, {@code false} otherwise
	 */
	private boolean processXrefAssociation(TranscriptIdentifier dbTranscript, TranscriptWrapper wrapper) {
		// Swaps each parsed xref for its stored counterpart. Any xref not found in the database is
		// dropped, so it never becomes an association.
		Set<DbXref> xrefs = getDbXrefsFromDb(wrapper.getXrefs());
		// The name comes from the wrapper; EnsemblDispatcher sets it to "Ensembl" before each
		// chips load.
		CvDatasource dbDatasource = getCvDatasourceFromDb(wrapper.getDatasource());
		// Restricts processing to cross-references from the array-probeset database, so the
		// transcript's other xrefs are passed to the processor under this filter.
		String[] includedDbNames = { "Array-probeset" };
		boolean modified = dbXrefProcessor.processAssociation(dbTranscript, xrefs, Arrays.asList(includedDbNames),
				dbDatasource, new ArrayList());
		return modified;
	}

	/**
	 * Builds a HashSet, so duplicate stored xrefs collapse into one entry. For example, three
	 * input xrefs of which one is unknown and two resolve to equal rows give a one-element set. An
	 * empty list gives an empty set; a null list throws.
	 */
	private Set<DbXref> getDbXrefsFromDb(List<DbXref> xrefs) {
		Set<DbXref> dbXrefs = new HashSet<DbXref>();
		for (DbXref xref : xrefs) {
			DbXref dbXref = getDbXrefFromDb(xref);
			if (dbXref != null) {
				dbXrefs.add(dbXref);
			}
		}
		return dbXrefs;
	}
	
	@Override
	protected TranscriptIdentifier getBeanFromDb(TranscriptWrapper wrapper) {
		// Assumes the wrapped bean and its DbXref are non-null; otherwise the lookup fails before
		// the try block.
		String ensemblId = wrapper.getWrappedBean().getDbXref().getAccession();
		try {
			return transcriptIdentifierDAO.findByEnsemblId(ensemblId);
		} catch (DataRetrievalFailureException e) {
			// No transcript stored yet for this Ensembl id
			return null;
		}
	}

}
