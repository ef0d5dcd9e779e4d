/*
 * Loads peptide identifiers and their associations, overriding hooks of the sequence-identifier
 * loader. A stored peptide is matched by the MD5 of its sequence. A new one gets an NX_PEPT
 * accession from a database counter and the NextProt datasource. processAssociations saves the
 * peptide, hands cross-references, the main accession and features to the injected loaders, and
 * syncs properties, timing each step on a shared watcher. Both cross-reference steps address the
 * peptide by its accession and unique name, so those must be set before they run.
 */
package com.alvirio.nextprot.dataloader.proteomics;

import com.alvirio.nextprot.dao.BeanDAO;
import com.alvirio.nextprot.dao.identifier.MasterIdentifierDAO;
import com.alvirio.nextprot.dao.identifier.PeptideIdentifierDAO;
import com.alvirio.nextprot.dataloader.AbstractSequenceIdentifierLoader;
import com.alvirio.nextprot.dataloader.CollectionComparator;
import com.alvirio.nextprot.dataloader.Loader;
import com.alvirio.nextprot.dataloader.Watcher;
import com.alvirio.nextprot.dataloader.dbxref.DbReferenceListWrapper;
import com.alvirio.nextprot.dataloader.dto.DbReference;
import com.alvirio.nextprot.dataloader.processor.MappingSequenceOnMasterPropagator;
import com.alvirio.nextprot.dataloader.processor.PeptidePropagatorMode;
import com.alvirio.nextprot.dataloader.swissprot.AnnotationListWrapper;
import com.alvirio.nextprot.datamodel.annotation.MappingAnnotation;
import com.alvirio.nextprot.datamodel.cv.CvDatabase;
import com.alvirio.nextprot.datamodel.cv.CvDatasource;
import com.alvirio.nextprot.datamodel.identifier.IdentifierProperty;
import com.alvirio.nextprot.datamodel.identifier.IdentifierResourceAssocProperty;
import com.alvirio.nextprot.datamodel.identifier.MasterIdentifier;
import com.alvirio.nextprot.datamodel.identifier.PeptideIdentifier;
import com.alvirio.nextprot.datamodel.identifier.ProteinIdentifier;
import com.alvirio.nextprot.datamodel.identifier.SequenceIdentifier;
import com.alvirio.nextprot.datamodel.resource.DbXref;
import com.alvirio.nextprot.datamodel.type.annotation.AnnotationCategory;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataRetrievalFailureException;
import org.springframework.orm.ObjectRetrievalFailureException;
import org.springframework.stereotype.Service;

@Service(value = "peptideIdentifierLoader")
public class PeptideIdentifierLoader extends AbstractSequenceIdentifierLoader<PeptideIdentifier, PeptideEntryWrapper> {

	/**
	 * Returned by getCvDatabaseName as the CV database this loader works on.
	 */
	private String databaseName = "PeptideAtlas";
	
	@Autowired	protected PeptideIdentifierDAO peptideIdentifierDAO;
	@Autowired	protected BeanDAO beanDAO;
	@Autowired	protected MasterIdentifierDAO masterIdentifierDAO;
	
	@Resource(name="dbReferenceLoader")
	private Loader<SequenceIdentifier, DbReferenceListWrapper> xrefLoader;

	@Resource(name="mappingSequenceOnMasterPropagator")
	protected MappingSequenceOnMasterPropagator<PeptideIdentifier> sequenceOnMasterPropagator;

	@Resource(name="peptideAnnotationListLoader")
	private Loader<PeptideIdentifier, AnnotationListWrapper> featuresLoader;
	
	/**
	 * One watcher held by the service: every start is paired with a labelled stop, and print runs
	 * at the end of processAssociations.
	 */
	Watcher watch = new Watcher("PeptideIdentifierLoader", false);
	
	@Override
	protected PeptideIdentifier getBeanFromDb(PeptideEntryWrapper wrapper) {	
		try {
		// Writes the sequence and its MD5 to stderr for every lookup.
		System.err.println("LOAD: " + wrapper.getWrappedBean().getBioSequence().getBioSequence() + ":" + wrapper.getBeanId());
		return this.peptideIdentifierDAO.findByMd5(wrapper.getBeanId());
		}
		catch (ObjectRetrievalFailureException e) {
			// The DAO signals that no peptide has this MD5 by throwing, and this turns that into
			// null.
			return null;
		}
	}

	@Override
	protected String getCvDatabaseName() {
		return this.databaseName;
	}

	@Override
	protected Class<PeptideIdentifier> getLoadedClass() {
		return PeptideIdentifier.class;
	}

	@Override
	protected void processAssociations(PeptideIdentifier peptide, PeptideEntryWrapper wrapper) {
		// Newness is judged by having no master identifiers, not by whether the peptide is already
		// stored, so a stored peptide without masters also gets its bio sequence processed again.
		boolean isNew = peptide.getMasterIdentifiers().size() == 0;
		
		watch.start();
		if (isNew) processBioSequence(peptide, wrapper.getWrappedBean().getBioSequence());
		// The peptide is saved before any association step runs, whether it is new or not.
		this.peptideIdentifierDAO.save(peptide);
		watch.stop("process bio sequence");
		
	
		watch.start();
		processAssociationWithDbReferences(peptide, wrapper);
		watch.stop("process dbrefs");
		
		watch.start();
		processAssociationWithMainAccession(peptide, wrapper);
		watch.stop("process main acc");
		
		watch.start();
		processAssociationWithProperties(peptide, wrapper.getWrappedBean().getIdentifierProperties());
		watch.stop("process properties");
		
		watch.start();
		processAssociationWithFeatures(peptide, wrapper);
		watch.stop("process ft");

		
		watch.print();
	}
	
	
	protected void processAssociationWithDbReferences(PeptideIdentifier peptide, PeptideEntryWrapper wrapper) {
		if (wrapper.getDbReferences() == null) return;
		
		// The entry-level settings are copied onto the cross-reference wrapper, so the xref loader
		// gets the datasource, quality, remove flag and target peptide.
		wrapper.getDbReferences().setDatasource(wrapper.getDatasource());
		wrapper.getDbReferences().setDatasources(wrapper.getDatasources());
		wrapper.getDbReferences().setQualityQualifier(wrapper.getQualityQualifier());
		wrapper.getDbReferences().setUpdateAllAttributes(true);
		wrapper.getDbReferences().setRemove(wrapper.getRemove());
		wrapper.getDbReferences().setAc(peptide.getDbXref().getAccession());
		wrapper.getDbReferences().setIdentifierUniqueName(peptide.getUniqueName());
		
		// References are de-duplicated by equals. For example, input [A with metadata m1, B, A2
		// with metadata m2] where A2 equals A gives [A, B], and A receives Metadata properties for
		// m1 and m2.
		List<DbReference> references = new ArrayList<DbReference>();
		for (DbReference dbref : wrapper.getDbReferences().getWrappedBean()) {
			
			if (!references.contains(dbref)) references.add(dbref);
			
			DbReference dbReference = null;
			// The kept instance is the one in references that equals dbref; it cannot be null
			// because dbref was either just added or already had an equal entry there.
			for (DbReference ref : references) if (ref.equals(dbref)) dbReference = ref;
			
			//Equal dbReferences are kept only once; the metadata id of each duplicate
			//is attached to the single kept dbReference, avoiding duplicated metadata objects.
			if (dbref.getMetadata() != null) {
				dbReference.addIdentifierAssocProperty(new IdentifierResourceAssocProperty("Metadata", dbref.getMetadata().getId()));				
			}
		}
		wrapper.getDbReferences().setWrappedBean(references);
		
		this.xrefLoader.load(wrapper.getDbReferences());
	}

	protected void processAssociationWithMainAccession(PeptideIdentifier peptide, PeptideEntryWrapper wrapper) {
		if (wrapper.getMainAccession() == null) return;
		
		// The main accession is loaded through a wrapper of its own, which keeps the
		// associations that the cross-references made.
		DbReferenceListWrapper mainAccession = new DbReferenceListWrapper();
		// A mutable list holding only the main accession.
		mainAccession.setWrappedBean(new ArrayList<DbReference>(Collections.singletonList(wrapper.getMainAccession())));
		mainAccession.setDatasource(wrapper.getDatasource());
		mainAccession.setDatasources(wrapper.getDatasources());
		mainAccession.setUpdateAllAttributes(true);
		// Unlike the cross-reference step, this wrapper never removes associations, whatever the
		// entry's remove flag is.
		mainAccession.setRemove(false);
		mainAccession.setQualityQualifier(wrapper.getQualityQualifier());
		mainAccession.setAc(peptide.getDbXref().getAccession());
		mainAccession.setIdentifierUniqueName(peptide.getUniqueName());
		
		this.xrefLoader.load(mainAccession);
	}
	
	
	protected void processAssociationWithFeatures(PeptideIdentifier peptide, PeptideEntryWrapper wrapper) {
		if (wrapper.getFeatures() == null) return;
		
		wrapper.getFeatures().setDatasource(wrapper.getDatasource());
		// Features are tagged as FEATURE before featuresLoader, the peptide annotation list
		// loader, moves their start positions.
		wrapper.getFeatures().setAnnotationCategory(AnnotationCategory.FEATURE);
		wrapper.getFeatures().setAc(peptide.getDbXref().getAccession());
	
		this.featuresLoader.load(wrapper.getFeatures());
	}

	
	private void processAssociationWithProperties(SequenceIdentifier dbPeptide, Collection<IdentifierProperty> properties) {
		
		// Properties found only on the stored peptide are removed, those only in the input are
		// added, and common ones are left as they are; the comparator is then handed to
		// updateDbAction.
		CollectionComparator<IdentifierProperty> comparator = new CollectionComparator<IdentifierProperty>(dbPeptide.getIdentifierProperties(), properties);
		
		for (IdentifierProperty property : comparator.getOnlyInFirstCollection()) {
			dbPeptide.removeProperty(property);
		}

		for (IdentifierProperty property : comparator.getOnlyInSecondCollection()) {
			dbPeptide.addProperty(property);
		}
		
		updateDbAction(comparator);
	}	

	/**
	 * processAssociations does not call this. When no UniProt ids are given, it takes master names
	 * from the database by peptide sequence and uses the NextProt datasource. New and common
	 * masters are realigned and detached if alignment fails, masters no longer listed are
	 * detached, and every mapping gets the chosen datasource.
	 */
	@Deprecated 
	protected void processAssociationWithMasters(PeptideIdentifier peptide, List<String> uniprotIds, String datasource) {
		
		Set<MasterIdentifier> masters = null;
		CvDatasource dbDatasource = null;
		if (uniprotIds == null || uniprotIds.size() == 0) {
			//uniprot ids are not provided by the file => get identifiers from db via master association
			dbDatasource = getCvDatasourceFromDb("NextProt");
			uniprotIds = getUniprotIdsFromDb(peptide);
		} else {
			//uniprot ids are provided by the input file => get datasource from file
			dbDatasource = getCvDatasourceFromDb(datasource);
		}

		watch.stop("get uniprot ids");
		watch.start();
		
		masters = getMastersFromUniprotIds(peptide, uniprotIds);
		watch.stop("get masters from db");

		boolean modified = false;
		watch.start();
		CollectionComparator<MasterIdentifier> comparator = new CollectionComparator<MasterIdentifier>(peptide.getMasterIdentifiers(), masters);
		
		for (MasterIdentifier master : comparator.getOnlyInFirstCollection()) {
			removeAssociationWithMaster(peptide, master);
			modified = true;
		}

		for (MasterIdentifier master : comparator.getOnlyInSecondCollection()) {
			boolean isAligned = this.sequenceOnMasterPropagator.processBean(peptide, master, PeptidePropagatorMode.PROTEOMICS);
			if (!isAligned) removeAssociationWithMaster(peptide, master);
			modified = true;
		}

		for (MasterIdentifier master : comparator.getCommonElements().keySet()) {
			boolean isAligned = this.sequenceOnMasterPropagator.processBean(peptide, master, PeptidePropagatorMode.PROTEOMICS);
			if (!isAligned) removeAssociationWithMaster(peptide, master);
			modified = true;
		}
		
		//Update datasource of mappings (necessary if uniprot identifiers are not provided by the file)
		for (MappingAnnotation mapping : peptide.getMappingOnMasters()) {
			mapping.setDatasource(dbDatasource);
		}
		
		watch.stop("update mapping");

		updateDbAction(modified);
		watch.start();
	}

	protected Set<MasterIdentifier> getMastersFromUniprotIds(PeptideIdentifier peptide, List<String> uniprotIds) {
		Set<MasterIdentifier> masters = new HashSet<MasterIdentifier>();
		// Null ids yield an empty set, so the caller then treats every current master as one to
		// remove.
		if (uniprotIds == null) return masters;
		for (String uniprotId : uniprotIds) {
			try {
				// An id with the NX_ prefix is looked up as a master unique name and any other as
				// a UniProt id; a missing entry is only logged and skipped.
				if (uniprotId.startsWith("NX_")) masters.add(this.masterIdentifierDAO.findByUniqueName(uniprotId));
				else masters.add(this.masterIdentifierDAO.findByUniprotId(uniprotId));
			}
			catch (ObjectRetrievalFailureException e) {
				System.err.println("WARNING: uniprot entry " + uniprotId + " not found (" + peptide.getUniqueName() + " PeptideAltas load)");
			}
		}
		return masters;
	}

	protected void removeAssociationWithMaster(PeptideIdentifier peptide, MasterIdentifier master) {
		// The peptide's mapping references are dropped from the master and from each isoform of
		// that master (no rank filter).
		master.removeReferenceOfMappingAnnotation(peptide);
		for (ProteinIdentifier isoform : peptide.getIsoformsByMasterAndRank(master, null)) {
			isoform.removeReferenceOfMappingAnnotation(peptide);
		}
	}

	protected List<String> getUniprotIdsFromDb(PeptideIdentifier peptide) {
		try {
			return this.masterIdentifierDAO.getAllMasterUniqueNamesByPeptide(peptide.getBioSequence().getBioSequence());
		} catch (DataRetrievalFailureException e) {
			System.err.println("WARNING: " + e.getMessage());
			// Returning null here leads getMastersFromUniprotIds to return an empty set.
			return null;
		}
	}
	
	
	
	@Override
	protected void setDefaultValuesUponInsert(PeptideEntryWrapper wrapper) {
		
		PeptideIdentifier identifier = wrapper.getWrappedBean();
		
		int id = this.peptideIdentifierDAO.getNextCounterVal();
		NumberFormat formatter = new DecimalFormat("NX_PEPT00000000");
		// The counter is zero-padded to eight digits after the NX_PEPT prefix; for example, 42
		// gives NX_PEPT00000042.
		String acc =  formatter.format(id);
		
		DbXref xref = new DbXref(acc, new CvDatabase("neXtProt"));
		identifier.setDbXref(xref);

		super.setDefaultValuesUponInsert(wrapper);
		// Set after the base-class defaults, so NextProt is the datasource left on the new
		// identifier.
		identifier.setDatasource(getCvDatasourceFromDb("NextProt"));
	}
	
}
