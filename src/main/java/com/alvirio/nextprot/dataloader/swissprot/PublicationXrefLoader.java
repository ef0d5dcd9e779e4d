/*
 * Brings a master identifier's publication associations for one datasource in line with the
 * cross-references in a wrapper. processLoad resolves each reference to a publication id through
 * the DAO. processAssociationWithPublication then compares those ids with the stored associations,
 * removes the extra ones, adds the missing ones, flushes and re-reads the association ids. It then
 * aligns the properties of each matched association with its reference. The identifier is saved
 * only on change, except for an empty reference list, where all of the datasource's associations
 * are dropped and the identifier is saved anyway.
 */
package com.alvirio.nextprot.dataloader.swissprot;

import com.alvirio.nextprot.dao.resource.PublicationDAO;
import com.alvirio.nextprot.dataloader.CollectionComparator;
import com.alvirio.nextprot.dataloader.dbxref.DbReferenceListWrapper;
import com.alvirio.nextprot.dataloader.dto.DbReference;
import com.alvirio.nextprot.datamodel.cv.CvDatasource;
import com.alvirio.nextprot.datamodel.identifier.IdentifierResourceAssoc;
import com.alvirio.nextprot.datamodel.identifier.IdentifierResourceAssocProperty;
import com.alvirio.nextprot.datamodel.identifier.MasterIdentifier;
import com.alvirio.nextprot.datamodel.resource.DbXref;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("publicationXrefLoader")
public class PublicationXrefLoader extends AbstractSwissProtDBLoader<DbReferenceListWrapper> {
	@Resource(name = "resourceFactory")
	protected BeanFactory<DbXref, com.alvirio.nextprot.datamodel.resource.Resource> resourceFactory;
	/**
	 * Resolves references to publication ids and returns, per identifier and datasource, the
	 * publication-id to association-id map that the sync methods compare against.
	 */
	@Autowired 
	protected PublicationDAO publicationDAO;
	
	/**
	 * Returns the master for the wrapper's accession after syncing, whether or not it changed.
	 */
	@Override
	protected MasterIdentifier processLoad(DbReferenceListWrapper wrapper){
		boolean modified = false;
		MasterIdentifier master = getMasterFromDb(wrapper.getAc());
		// A null or empty list counts as no publications: the empty map puts every stored
		// association on the remove side.
		if(wrapper.getWrappedBean() == null || wrapper.getWrappedBean().isEmpty()){
			processAssociationWithPublication(master, new HashMap<Long, DbReference>(), wrapper.getDatasource());
			saveIdentifier(master);
			logger.info("No references from PubMed for ["+wrapper.getAc()+"]");
			return master;
		}
		// Keyed by publication id, so references that resolve to the same publication collapse
		// into one entry, and the last one iterated wins.
		Map<Long, DbReference> dbPublis = getPublicationIdsFromDb(wrapper.getWrappedBean());
		modified = processAssociationWithPublication(master, dbPublis, wrapper.getDatasource());
		
		if(modified){
			saveIdentifier(master);
		}
		return master;
	}
	
	/**
	 * Looks each reference up by its id and type and leaves out those with no known publication,
	 * so the result can be smaller than the input or empty.
	 */
	private Map<Long, DbReference> getPublicationIdsFromDb(List<DbReference> dbReferences) {
		Map<Long, DbReference> publis = new HashMap<Long, DbReference>();
		Long id = null;
		for(DbReference dbref : dbReferences){
			id = publicationDAO.findPublicationIdByXref(dbref.getId(), dbref.getType());
			if(id != null)
				publis.put(id, dbref);
		}
		return publis;
	}
	
	private boolean processAssociationWithPublicationPriorityMode(MasterIdentifier master, Map<Long, DbReference> publiId2Xref, String datasource){
		boolean modified = false;
		CvDatasource dbDatasource = getCvDatasourceFromDb(datasource);
		boolean isPriority = datasource.equals("Uniprot");
		String otherDatasource = isPriority ? "PIR" : "Uniprot";
		
		Map<Long, Long> otherPubliId2assoc = publicationDAO.findPublicationAssocIdsByIdentifierAndDatasources(master.getId(), "Pubmed", otherDatasource);
		if(otherPubliId2assoc == null) otherPubliId2assoc = new HashMap<Long, Long>();
		
		Map<Long, Long> publiId2assoc = publicationDAO.findPublicationAssocIdsByIdentifierAndDatasources(master.getId(), "Pubmed", datasource);
		if(publiId2assoc == null)
			publiId2assoc = new HashMap<Long, Long>();
		
		CollectionComparator<Long> comparator = new CollectionComparator<Long>(publiId2assoc.keySet(), publiId2Xref.keySet());
		// remove publications not in the xrefs
		for(Long publiId : comparator.getOnlyInFirstCollection()){
			master.removeResourceAssociation(beanDAO.getById(IdentifierResourceAssoc.class, publiId2assoc.get(publiId)));
			modified = true;
		}
		// non-priority datasource: remove its associations with publications also associated with the other datasource
		if(!isPriority){
			for(Long publiId : otherPubliId2assoc.keySet()){
				if(publiId2assoc.containsKey(publiId)){
					master.removeResourceAssociation(beanDAO.getById(IdentifierResourceAssoc.class, publiId2assoc.get(publiId)));
					modified = true;
				}
			}
		}
		// add new publications; priority datasource takes over associations of the other datasource
		for(Long publiId : comparator.getOnlyInSecondCollection()){
			if((isPriority || !otherPubliId2assoc.containsKey(publiId))){
				master.addPublication(publiId, dbDatasource);
				modified = true;
			}
			if(isPriority && otherPubliId2assoc.containsKey(publiId)){
				master.removeResourceAssociation(beanDAO.getById(IdentifierResourceAssoc.class, otherPubliId2assoc.get(publiId)));
				modified = true;
			}
		}
		beanDAO.flush();
		
		// get publications associated with the datasource
		publiId2assoc = publicationDAO.findPublicationAssocIdsByIdentifierAndDatasources(master.getId(), "Pubmed", datasource);
		// process properties
		DbReference dbRef = null;
		if(publiId2assoc != null) for(Long publiId : publiId2assoc.keySet()){
			dbRef = publiId2Xref.get(publiId);
			if(dbRef != null){
				modified  |= processPropertiesAssociationWithPublication(publiId2assoc.get(publiId), dbRef);
			}
		}
		
		return modified;
		
	}
	
	/**
	 * Returns true if any association was added or removed or any property changed. Example:
	 * stored {10, 11}, references resolving to {11, 12}: 10 is removed, 12 is added, 11 is kept,
	 * then 11 and 12 have their properties processed.
	 */
	private boolean processAssociationWithPublication(MasterIdentifier master, Map<Long, DbReference> publiId2Xref, String datasource){
		boolean modified = false;
		// get publications associated with the datasource
		Map<Long, Long> publiId2assoc = publicationDAO.findPublicationAssocIdsByIdentifierAndDatasources(master.getId(), "Pubmed", datasource);
		// A null from the DAO is treated as no stored associations.
		if(publiId2assoc == null)
			publiId2assoc = new HashMap<Long, Long>();
		
		// The first collection is what is stored and the second is what the references ask for,
		// and that order decides removal versus addition.
		CollectionComparator<Long> comparator = new CollectionComparator<Long>(publiId2assoc.keySet(), publiId2Xref.keySet());
		// remove publications not in the xrefs
		for(Long publiId : comparator.getOnlyInFirstCollection()){
			// The entity is fetched by the association id held in the map value, not by the
			// publication id.
			master.removeResourceAssociation(beanDAO.getById(IdentifierResourceAssoc.class, publiId2assoc.get(publiId)));
			modified = true;
		}
		
		CvDatasource dbDatasource = getCvDatasourceFromDb(datasource);
		for(Long publiId : comparator.getOnlyInSecondCollection()){
			master.addPublication(publiId, dbDatasource);
			modified = true;
		}
		
		// Flushing writes the pending changes so that the query below returns current association
		// ids, including those of the new publications.
		beanDAO.flush();
		
		// get publications associated with the datasource
		publiId2assoc = publicationDAO.findPublicationAssocIdsByIdentifierAndDatasources(master.getId(), "Pubmed", datasource);
		// process properties
		DbReference dbRef = null;
		// Only associations that have a matching reference are touched, and the OR keeps an
		// earlier true.
		if(publiId2assoc != null) for(Long publiId : publiId2assoc.keySet()){
			dbRef = publiId2Xref.get(publiId);
			if(dbRef != null){
				modified  |= processPropertiesAssociationWithPublication(publiId2assoc.get(publiId), dbRef);
			}
		}
		
		return modified;
		
	}
	
	/**
	 * Makes the stored property set match the reference's and saves the association only if
	 * something changed. A null or empty reference property list returns false at once, leaving
	 * the stored properties as they are.
	 */
	private boolean processPropertiesAssociationWithPublication(Long assocId, DbReference dbRef) {
		if(dbRef.getIdentifierAssocProperties() == null || dbRef.getIdentifierAssocProperties().isEmpty()){
			return false;
		}
		boolean modified = false;
		IdentifierResourceAssoc assoc = beanDAO.getById(IdentifierResourceAssoc.class, assocId);
		CollectionComparator<IdentifierResourceAssocProperty> comparator = 
			new CollectionComparator<IdentifierResourceAssocProperty>(assoc.getIdentifierResourceAssocProperties(), dbRef.getIdentifierAssocProperties());
		for(IdentifierResourceAssocProperty property : comparator.getOnlyInFirstCollection()){
			assoc.removeProperty(property);
			modified = true;
		}
		for(IdentifierResourceAssocProperty property : comparator.getOnlyInSecondCollection()){
			assoc.addProperty(property);
			modified = true;
		}
		if(modified){
			beanDAO.save(assoc);
		}
		return modified;
	}

}
