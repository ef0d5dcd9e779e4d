/*
 * Stores an HPA antibody identifier and brings its associations into line with what the parsed
 * entry carries. The overrides give the base sequence-identifier loader the lookup by HPA id, the
 * CV database name and the loaded class. processAssociations handles the bio sequence, then the
 * links to master entries, then the properties, then sets a quality qualifier and saves. Masters
 * come from the entry's UniProt ids when the antibody has no sequence. Otherwise they come from
 * the cross-reference's resource associations, and each such link is kept only if the sequence
 * aligns on the master. Differences are found with CollectionComparator and reported through
 * updateDbAction.
 */
package com.alvirio.nextprot.dataloader.expression;

import com.alvirio.nextprot.dao.identifier.AntibodyIdentifierDAO;
import com.alvirio.nextprot.dao.identifier.MasterIdentifierDAO;
import com.alvirio.nextprot.dataloader.AbstractSequenceIdentifierLoader;
import com.alvirio.nextprot.dataloader.CollectionComparator;
import com.alvirio.nextprot.dataloader.processor.MappingSequenceOnMasterPropagator;
import com.alvirio.nextprot.dataloader.processor.PeptidePropagatorMode;
import com.alvirio.nextprot.dataloader.processor.QualityQualifierProcessor;
import com.alvirio.nextprot.datamodel.annotation.MappingAnnotation;
import com.alvirio.nextprot.datamodel.cv.CvDatasource;
import com.alvirio.nextprot.datamodel.identifier.AntibodyIdentifier;
import com.alvirio.nextprot.datamodel.identifier.IdentifierProperty;
import com.alvirio.nextprot.datamodel.identifier.IdentifierResourceAssoc;
import com.alvirio.nextprot.datamodel.identifier.MasterIdentifier;
import com.alvirio.nextprot.datamodel.identifier.ProteinIdentifier;
import com.alvirio.nextprot.datamodel.identifier.SequenceIdentifier;
import com.alvirio.nextprot.datamodel.resource.DbXref;
import com.alvirio.nextprot.datamodel.visitor.helper.SequenceIdentifierHelper;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.orm.ObjectRetrievalFailureException;
import org.springframework.stereotype.Service;

@Service("antibodyIdentifierLoader")
public class AntibodyIdentifierLoader extends AbstractSequenceIdentifierLoader<AntibodyIdentifier, AntibodyEntryWrapper> {

	
	/**
	 * Returned as the CV database name for the antibodies loaded here.
	 */
	private String databaseName="HPA";
	@Autowired
	protected AntibodyIdentifierDAO antibodyIdentifierDAO;
	@Autowired
	protected MasterIdentifierDAO masterIdentifierDAO;
	@Resource(name="antibodyQualityQualifierProcessor")
	private QualityQualifierProcessor<AntibodyIdentifier> qualityProcessor;
	@Resource(name="mappingSequenceOnMasterPropagator")
	protected MappingSequenceOnMasterPropagator<AntibodyIdentifier> sequenceOnMasterPropagator;

	@Override
	protected AntibodyIdentifier getBeanFromDb(AntibodyEntryWrapper wrapper) {
		try{
			// A retrieval failure is turned into null, so a missing antibody counts as absent
			// rather than as an error.
			return antibodyIdentifierDAO.findByHpaId(wrapper.getBeanId());
		} catch (ObjectRetrievalFailureException e) {
			return null;
		}
	}

	@Override
	protected String getCvDatabaseName() {
		return databaseName;
	}

	@Override
	protected Class<AntibodyIdentifier> getLoadedClass() {
		return AntibodyIdentifier.class;
	}
	
	@Override
	protected void processAssociations(AntibodyIdentifier antibody, AntibodyEntryWrapper wrapper) {
		
		// The bio sequence is processed first because master association branches on whether the
		// antibody has one.
		// An antibody given without a sequence keeps none (its masters then come from the UniProt ids).
		if (wrapper.getWrappedBean().getBioSequence() != null) processBioSequence(antibody, wrapper.getWrappedBean().getBioSequence());
		processAssociationWithMasters(antibody, wrapper.getUniprotIds());
		processAssociationWithProperties(antibody, wrapper.getWrappedBean().getIdentifierProperties());
		// Runs after the properties are reconciled because the qualifier is computed from the
		// antibody's validation properties.
		qualityProcessor.processQualityQualifier(antibody);
		
		antibodyIdentifierDAO.save(antibody);
	}
		
	private void processAssociationWithProperties(SequenceIdentifier dbAntibody, Collection<IdentifierProperty> properties) {
		// The first collection is what the stored antibody holds and the second is what the entry
		// holds. Properties found only in the stored antibody are removed and properties found
		// only in the entry are added; common ones are left as they are.
		CollectionComparator<IdentifierProperty> comparator = new CollectionComparator<IdentifierProperty>(dbAntibody.getIdentifierProperties(), properties);
		for(IdentifierProperty property : comparator.getOnlyInFirstCollection()) {
			dbAntibody.removeProperty(property);
		}
		for(IdentifierProperty property : comparator.getOnlyInSecondCollection()) {
			dbAntibody.addProperty(property);
		}
		updateDbAction(comparator);
	}


	protected void processAssociationWithMasters(AntibodyIdentifier antibody, List<String> uniprotIds) {
		DbXref xref = antibody.getDbXref();
		CvDatasource datasource = null;
		Set<MasterIdentifier> masters = null;
		boolean modified = false;
		// With no sequence, the masters are the entries for the given UniProt ids and the mappings
		// get the Human protein atlas datasource. With a sequence, they are the masters among the
		// cross-reference's resource associations and the mappings get the UniProt datasource.
		if (antibody.getBioSequence() == null) {
			masters = getMastersFromHPA(antibody, uniprotIds);
			datasource =  getCvDatasourceFromDb("Human protein atlas");
		} else {
			// With no resource associations there is nothing to map against, so the method warns
			// and returns before it touches existing mappings or calls updateDbAction.
			if (xref.getIdentifierResourceAssocs() == null || xref.getIdentifierResourceAssocs().isEmpty()) {
				System.err.println("WARNING: no uniprot entry defined for "+antibody.getUniqueName()+" HPA load)");
				return;
			}
			masters = getMastersFromDb(antibody, xref);
			datasource =  getCvDatasourceFromDb("Uniprot");
		}

		// Masters linked now but absent from the new set are unlinked; masters new to the set are
		// linked.
		CollectionComparator<MasterIdentifier> comparator = new CollectionComparator<MasterIdentifier>(antibody.getMasterIdentifiers(), masters);
		for(MasterIdentifier master : comparator.getOnlyInFirstCollection()) {
			removeAssociationWithMaster(antibody, master);
			modified = true;
		}
		for(MasterIdentifier master : comparator.getOnlyInSecondCollection()) {
			// Creates the master-antibody mapping. In the UniProt case the sequence is then
			// aligned, and the new link is removed again if the alignment fails.
			new MappingAnnotation(master, antibody, 0);
			if(datasource.getCvName().equals("Uniprot")){
				boolean isAligned = sequenceOnMasterPropagator.processBean(antibody, master, PeptidePropagatorMode.PREST);
				if(!isAligned) removeAssociationWithMaster(antibody, master);
			}
			modified = true;
		}
		if(datasource.getCvName().equals("Uniprot")){
			// Existing links are re-aligned as well in the UniProt case. modified is set even when
			// the alignment succeeds, so an antibody with a sequence and any common master is
			// always reported as modified.
			for(MasterIdentifier master : comparator.getCommonElements().keySet()) {
				boolean isAligned = sequenceOnMasterPropagator.processBean(antibody, master, PeptidePropagatorMode.PREST);
				if(!isAligned) removeAssociationWithMaster(antibody, master);
				modified = true;
			}
		}
		
		// Each mapping left on the antibody gets the chosen datasource, and its quality qualifier
		// is cleared.
		for(MappingAnnotation mapping : antibody.getMappingOnMasters()){
			mapping.setDatasource(datasource);
			mapping.setQualityQualifier(null);
		}

		updateDbAction(modified);
	}
	
	protected void removeAssociationWithMaster(AntibodyIdentifier antibody, MasterIdentifier master) {
		// Removes the mapping reference from the master and from each isoform the antibody maps to
		// under that master.
		master.removeReferenceOfMappingAnnotation(antibody);
		for(ProteinIdentifier isoform : antibody.getIsoformsByMaster(master)) {
			isoform.removeReferenceOfMappingAnnotation(antibody);
		}
	}

	protected Set<MasterIdentifier> getMastersFromHPA(AntibodyIdentifier antibody, List<String> uniprotIds) {
		Set<MasterIdentifier> masters = new HashSet<MasterIdentifier>();
		// A null list gives an empty set, and the caller then unlinks every master the antibody
		// currently has.
		if (uniprotIds == null) return masters;

		for (String uniprotId : uniprotIds) {
			try {
				// Ids not found are logged and skipped, so one bad id does not stop the others
				// from linking.
				masters.add(masterIdentifierDAO.findByUniprotId(uniprotId));
			} catch (ObjectRetrievalFailureException e) {
				System.err.println("WARNING: uniprot entry "+uniprotId+" not found ("+antibody.getUniqueName()+" HPA load)");
			}
		}
		return masters;
	}
	
	protected Set<MasterIdentifier> getMastersFromDb(AntibodyIdentifier antibody, DbXref xref) {
		Set<MasterIdentifier> masters = new HashSet<MasterIdentifier>();
		for (IdentifierResourceAssoc assoc : xref.getIdentifierResourceAssocs()) {
			SequenceIdentifierHelper helper = new SequenceIdentifierHelper(assoc.getSequenceIdentifier());
			// Only associations whose sequence identifier is a master count; all others are
			// ignored.
			if (helper.isMasterIdentifier()) {
				masters.add(helper.getMasterIdentifier());
			} 
		}
		// An empty result only warns; the caller then unlinks every current master.
		if (masters.size() == 0) {
			System.err.println("WARNING: uniprot entry "+antibody.getUniqueName()+" not found ("+antibody.getUniqueName()+" HPA load)");
		}
		return masters;
	}
}
