/*
 * Reconciles a wrapper's cross-references with the stored associations of one or more sequence
 * identifiers. processLoad first resolves the identifiers, then turns the DbReferences into stored
 * DbXrefs through the factories, keeping a map from each stored xref back to its source reference.
 * For each identifier it compares stored xref ids against loaded ones: associations only stored
 * are removed, only loaded are added, and those in both get their type and properties refreshed.
 * The wrapper's datasources map chooses between the single- and multi-datasource variants, and the
 * shared Watcher times each step.
 */
package com.alvirio.nextprot.dataloader.dbxref;

import com.alvirio.nextprot.dao.identifier.SequenceIdentifierDAO;
import com.alvirio.nextprot.dao.resource.DbXrefDAO;
import com.alvirio.nextprot.dataloader.AbstractBaseLoader;
import com.alvirio.nextprot.dataloader.CollectionComparator;
import com.alvirio.nextprot.dataloader.Watcher;
import com.alvirio.nextprot.dataloader.dto.DbReference;
import com.alvirio.nextprot.dataloader.processor.AssociationProcessor;
import com.alvirio.nextprot.dataloader.swissprot.BeanFactory;
import com.alvirio.nextprot.datamodel.cv.CvDatasource;
import com.alvirio.nextprot.datamodel.identifier.IdentifierResourceAssoc;
import com.alvirio.nextprot.datamodel.identifier.IdentifierResourceAssocProperty;
import com.alvirio.nextprot.datamodel.identifier.SequenceIdentifier;
import com.alvirio.nextprot.datamodel.resource.DbXref;
import com.alvirio.nextprot.datamodel.resource.ResourceProperty;
import com.alvirio.nextprot.datamodel.type.cv.ResourceAssocType;
import com.alvirio.nextprot.datamodel.visitor.helper.ResourceVisitorHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataRetrievalFailureException;
import org.springframework.stereotype.Service;

@Service("dbReferenceLoader")
public class DbReferenceLoader extends AbstractBaseLoader<SequenceIdentifier, DbReferenceListWrapper> {

	@Autowired
	protected DbXrefDAO dbXrefDAO;

	@Autowired
	protected SequenceIdentifierDAO identifierDAO;

	@Resource(name = "resourceFactory")
    protected BeanFactory<com.alvirio.nextprot.datamodel.resource.Resource, DbXref> resourceFactory;
	
	@Resource(name = "dbXrefFactory")
    protected BeanFactory<DbXref, DbReference> dbXrefFactory;

	@Resource(name = "dbXrefProcessor")
    protected AssociationProcessor<SequenceIdentifier, DbXref> dbXrefProcessor;

	/**
	 * One instance per service; each start is paired with a stop label, and processLoad prints the
	 * collected timings at the end.
	 */
	Watcher watch = new Watcher("DbReferenceLoader", false);
	
	
	@Override
	protected SequenceIdentifier processLoad(DbReferenceListWrapper wrapper) {
		
		List<SequenceIdentifier> identifiers = getSequenceIdentifiersFromDb(wrapper);
		
		// Load all xref
		Map<DbXref, DbReference> xrefs2dbRef = getDbXrefsFromDbInBatch(wrapper.getWrappedBean(), wrapper.isUpdateAllAttributes());
		

		// Reflects only additions and removals, so the identifier is saved just when its
		// association set changed.
		boolean modified;
		for (SequenceIdentifier identifier : identifiers){
			
			if (wrapper.getDatasources() != null && !wrapper.getDatasources().isEmpty()){
				modified = processAssociationWithIdentifierMultiDatasources(identifier, xrefs2dbRef, wrapper);
			}
			else{
				modified = processAssociationWithIdentifier(identifier, xrefs2dbRef, wrapper);
			}
			
			if (modified){
				identifierDAO.save(identifier);
			}
			
			
		}
		
		watch.print();
		
		// The multi lookup can return a list; an empty one makes this get throw
		// IndexOutOfBoundsException.
		return identifiers.get(0);
	}

	/**
	 * Per-reference variant built on getDbXrefFromDB; references without a built xref are dropped,
	 * and references yielding equal xrefs leave only the last one in the map.
	 */
	private Map<DbXref, DbReference> getDbXrefsFromDb(List<DbReference> dbReferences, boolean isUpdateAllAttributes) {
		
		Map<DbXref, DbReference> xrefs2dbRef = new HashMap<DbXref, DbReference>();
		for (DbReference dbReference : dbReferences){
			DbXref dbXref = getDbXrefFromDB(dbReference, isUpdateAllAttributes);
			if (dbXref!=null){
				xrefs2dbRef.put(dbXref, dbReference);
			}
		}
		return xrefs2dbRef;
	}

	protected Map<DbXref, DbReference> getDbXrefsFromDbInBatch(List<DbReference> dbReferences, boolean isUpdateAllAttributes) {
		
		List<DbXref> xrefs= new ArrayList<DbXref>();
		Map<DbXref, DbReference> xrefs2dbRef = new HashMap<DbXref, DbReference>();
		
		watch.start();
		for (DbReference dbReference : dbReferences){
			DbXref xref = dbXrefFactory.getBean(dbReference);
			// Deduplicates by DbXref equality, so for duplicate xrefs the first DbReference is the
			// one kept.
			if (xref!=null && !xrefs.contains(xref)){
				xrefs.add(xref);
				xrefs2dbRef.put(xref, dbReference);
			}
		}
		watch.stop("getDbXrefsFromDbInBatch:getBean");
		watch.start();
		// Keys are the built resources and values their stored counterparts, which may be either a
		// DbXref or a publication.
		Map<com.alvirio.nextprot.datamodel.resource.Resource, com.alvirio.nextprot.datamodel.resource.Resource> resource2db = resourceFactory.getMappingBeans(xrefs);
		watch.stop("getDbXrefsFromDbInBatch:getMappingBeans");

		// For each xref store into db the value from nextProt XML
		watch.start();
		Map<DbXref, DbReference> dbXrefs2dbRef = new HashMap<DbXref, DbReference>();
		for (com.alvirio.nextprot.datamodel.resource.Resource resource : resource2db.keySet()){
			// The built xref is the key into xrefs2dbRef, while the stored one becomes the key of
			// the result, so later id comparisons use database ids.
			DbXref xref = new ResourceVisitorHelper(resource).getDbXref();
			ResourceVisitorHelper helper = new ResourceVisitorHelper(resource2db.get(resource));
			DbXref dbXref = null;
			if (helper.isDbXref()){
				dbXref = helper.getDbXref();
			}
			else {
				// For a publication, its single xref is used when it has exactly one, otherwise
				// its PubMed xref.
				dbXref = (helper.getPublication().getDbXrefs().size()==1) ? helper.getPublication().getDbXrefs().iterator().next() : helper.getPublication().getPubmedDbXref(); 
			}
			// Without this flag nothing is saved here, and the stored xref is returned as found.
			if (isUpdateAllAttributes) {
				dbXref.setDescription(xref.getDescription());
				dbXref.setVersion(xref.getVersion());
                processDbXrefProperties(dbXref, xref.getResourceProperties());
                dbXrefDAO.save(dbXref);
			}
			dbXrefs2dbRef.put(dbXref, xrefs2dbRef.get(xref));
		}

		watch.stop("getDbXrefsFromDbInBatch:save");
		
		return dbXrefs2dbRef;
	}
	
	
    /**
     * Removes properties held only by the stored xref and adds those only in the incoming set;
     * properties in both are left as they are, with matching decided by CollectionComparator.
     */
    private void processDbXrefProperties(DbXref dbXref, Collection<ResourceProperty> properties) {
		

		CollectionComparator<ResourceProperty> comparator = new CollectionComparator<ResourceProperty>(dbXref.getResourceProperties(), properties);
		
		for (ResourceProperty property : comparator.getOnlyInFirstCollection()) {
			dbXref.removeProperty(property);

		}
		for (ResourceProperty property : comparator.getOnlyInSecondCollection()) {
			dbXref.addProperty(property);
		}


    }

	/**
	 * Builds an xref from the reference and swaps in the stored one; when the lookup throws
	 * DataRetrievalFailureException, the built xref is saved as new. Both branches save, and a
	 * null from the factory returns null with no save.
	 */
	protected DbXref getDbXrefFromDB(DbReference dbReference, boolean isUpdateAllAttributes) {
		
		DbXref xref = dbXrefFactory.getBean(dbReference);
		DbXref dbXref = null;
		if (xref!=null){
			try{
				dbXref = getDbXrefFromDb(xref);
				if (isUpdateAllAttributes) {
					dbXref.setDescription(xref.getDescription());
					dbXref.setVersion(xref.getVersion());
	                processDbXrefProperties(dbXref, xref.getResourceProperties());
				}
			}
			catch (DataRetrievalFailureException e){
				dbXref = xref;
			}
			dbXrefDAO.save(dbXref);
			return dbXref;
		}
		else {
			return null;
		}
	}
	
	/**
	 * Single-datasource reconciliation: association type and properties come from each xref's own
	 * DbReference.
	 */
	public boolean processAssociationWithIdentifier(SequenceIdentifier identifier, Map<DbXref, DbReference> xrefs2dbRef, DbReferenceListWrapper wrapper) {

		boolean modified = false;
		CvDatasource dbDatasource = getCvDatasourceFromDb(wrapper.getDatasource());

		// Maps xref id to association id for this identifier, given the wrapper's db names and
		// datasource; only associations this query returns can be deleted or updated.
		Map<Long, Long> dbXrefId2assoc = dbXrefDAO.findDbXrefIdsByIdentifierAndDbNames(identifier.getUniqueName(), 
																						   wrapper.getDbNamesToUpdate(), 
																						   wrapper.getDatasource());

		Set<DbXref> xrefs = xrefs2dbRef.keySet();
		
		Map<Long, DbXref> dbXrefId2xref = new HashMap<Long, DbXref>();
		if (xrefs!=null){
			for (DbXref xref : xrefs){
				dbXrefId2xref.put(xref.getId(), xref);
			}
		}
		
		// Example: stored {1, 2} and loaded {2, 3} remove the association for 1, add one for 3 and
		// refresh 2. A null query result is passed as a null first collection.
		CollectionComparator<Long> comparator = new CollectionComparator<Long>(dbXrefId2assoc==null ? null : dbXrefId2assoc.keySet(),
																		   dbXrefId2xref.keySet());
		// First delete all obsolete association
		if (wrapper.getRemove() == null || wrapper.getRemove()){
			for (Long xrefId : comparator.getOnlyInFirstCollection()){
				identifier.removeResourceAssociation(beanDAO.getById(IdentifierResourceAssoc.class, dbXrefId2assoc.get(xrefId)));
				modified = true;
			}
		}			
		
		// Then add all new ones
		for (Long xrefId : comparator.getOnlyInSecondCollection()){
			DbXref dbXref = dbXrefId2xref.get(xrefId);
			IdentifierResourceAssoc assoc = identifier.addDbXref(dbXref, dbDatasource);
			assoc.setType(xrefs2dbRef.get(dbXref).getAssocType());
			processPropertiesAssociationWithPublication(assoc, xrefs2dbRef.get(dbXref));
			modified = true;
		}
			
		// Then update the commons association, after flushing pending changes
		beanDAO.flush(); 
		// Common associations are fetched again by id and refreshed, but this does not set
		// modified.
		for (Long xrefId : comparator.getCommonElements().keySet()){
			IdentifierResourceAssoc assoc = beanDAO.getById(IdentifierResourceAssoc.class, dbXrefId2assoc.get(xrefId));
			DbXref dbXref = dbXrefId2xref.get(xrefId);
			assoc.setType(xrefs2dbRef.get(dbXref).getAssocType());
			processPropertiesAssociationWithPublication(assoc, xrefs2dbRef.get(dbXref));
		}

		return modified;			
	}
	
	/**
	 * Multi-datasource reconciliation: each loaded xref gets one association per configured
	 * datasource, typed from the wrapper's map and carrying the wrapper's quality qualifier; the
	 * DbReference's own type and properties are not used here.
	 */
	public boolean processAssociationWithIdentifierMultiDatasources(SequenceIdentifier identifier, Map<DbXref, DbReference> xrefs2dbRef, DbReferenceListWrapper wrapper) {

		if (wrapper.getDatasources() == null || wrapper.getDatasources().isEmpty()){
			return false;
		}
		
		boolean modified = false;
		watch.start();
		List<CvDatasource> dbDatasources = new ArrayList<CvDatasource>();
		HashMap<CvDatasource, ResourceAssocType> datasource2assocType = new HashMap<CvDatasource, ResourceAssocType>();
		// Later lookups by an association's datasource find these entries through CvDatasource
		// equality.
		for (String datasource : wrapper.getDatasources().keySet()){
			CvDatasource dbDatasource = getCvDatasourceFromDb(datasource);
			dbDatasources.add(dbDatasource);
			datasource2assocType.put(dbDatasource, wrapper.getDatasources().get(datasource));
		}

		watch.stop("processAssociationWithDatasources:getCvDatasourceFromDb");
		watch.start();
		// Each xref id maps to a list of association ids, one per datasource it is stored under.
		Map<Long, List<Long>> dbXrefId2assoc = dbXrefDAO.findDbXrefIdsByIdentifierAndDbNamesAndDatasources(identifier.getUniqueName(), wrapper.getDbNamesToUpdate(), dbDatasources);
		watch.stop("findDbXrefIdsByIdentifierAndDbNamesAndDatasources");

		Set<DbXref> xrefs = xrefs2dbRef.keySet();
		
		Map<Long, DbXref> dbXrefId2xref = new HashMap<Long, DbXref>();
		if (xrefs!=null){
			for (DbXref xref : xrefs){
				dbXrefId2xref.put(xref.getId(), xref);
			}
		}
		
		CollectionComparator<Long> comparator = new CollectionComparator<Long>(dbXrefId2assoc==null ? null : dbXrefId2assoc.keySet(),
																		   dbXrefId2xref.keySet());
		// First delete all obsolete association
		watch.start();
		if (wrapper.getRemove() == null || wrapper.getRemove()){
			for (Long xrefId : comparator.getOnlyInFirstCollection()){
				// An obsolete xref loses its associations under every datasource returned, not
				// only one.
				for (Long assocId : dbXrefId2assoc.get(xrefId)){
					identifier.removeResourceAssociation(beanDAO.getById(IdentifierResourceAssoc.class, assocId));
				}
				modified = true;
			}
		}			
		watch.stop("processAssociationWithDatasources:delete");
		watch.start();
		// Then add all new ones
		for (Long xrefId : comparator.getOnlyInSecondCollection()){
			DbXref dbXref = dbXrefId2xref.get(xrefId);
			for (CvDatasource dbDatasource: dbDatasources){
				IdentifierResourceAssoc assoc = identifier.addDbXref(dbXref, dbDatasource);
				assoc.setType(datasource2assocType.get(dbDatasource));
				assoc.setQualityQualifier(wrapper.getQualityQualifier());
			}
			modified = true;
		}
			
		// Then update the commons association, after flushing pending changes
		beanDAO.flush(); 
		watch.stop("processAssociationWithDatasources:insert");
		watch.start();
		// Existing associations of a common xref are retyped from their own datasource; configured
		// datasources without an association get a new one. Example: configured {A, B} with only A
		// stored adds an association for B.
		for (Long xrefId : comparator.getCommonElements().keySet()){
			DbXref dbXref = dbXrefId2xref.get(xrefId);
			List<CvDatasource> assocDatasources = new ArrayList<CvDatasource>();
			for (Long assocId : dbXrefId2assoc.get(xrefId)){
				IdentifierResourceAssoc assoc = beanDAO.getById(IdentifierResourceAssoc.class, assocId);
				assoc.setType(datasource2assocType.get(assoc.getDatasource()));
				assoc.setQualityQualifier(wrapper.getQualityQualifier());
				assocDatasources.add(assoc.getDatasource());
			}
			for (CvDatasource dbDatasource: dbDatasources){
				if (!assocDatasources.contains(dbDatasource)){
					IdentifierResourceAssoc assoc = identifier.addDbXref(dbXref, dbDatasource);
					assoc.setType(datasource2assocType.get(dbDatasource));
					assoc.setQualityQualifier(wrapper.getQualityQualifier());
				}
			}
		}
		watch.stop("processAssociationWithDatasources:update");
		return modified;			
	}
	
	
	/**
	 * Syncs association properties with the reference's; a null or empty incoming set leaves
	 * existing properties untouched and returns false. The association is saved only when
	 * something was added or removed.
	 */
	private boolean processPropertiesAssociationWithPublication(IdentifierResourceAssoc assoc,  DbReference dbRef) {
		
		if (dbRef.getIdentifierAssocProperties()==null || dbRef.getIdentifierAssocProperties().isEmpty()){
			return false;
		}
		else {
			boolean modified = false;
			CollectionComparator<IdentifierResourceAssocProperty> comparator = new CollectionComparator<IdentifierResourceAssocProperty>(assoc.getIdentifierResourceAssocProperties(), dbRef.getIdentifierAssocProperties());
			for (IdentifierResourceAssocProperty property : comparator.getOnlyInFirstCollection()){
				assoc.removeProperty(property);
				modified = true;
			}
			
			for (IdentifierResourceAssocProperty property : comparator.getOnlyInSecondCollection()){
				assoc.addProperty(property);				
				modified = true;
			}
			if (modified){
				beanDAO.save(assoc);
			}
			
			return modified;
		}
		
		
	}

	private List<SequenceIdentifier> getSequenceIdentifiersFromDb(DbReferenceListWrapper wrapper) {
		
		// Multi mode returns every identifier of the accession; otherwise a one-element list is
		// built from the accession and unique name.
		if (wrapper.isMulti()){
			return getSequenceIdentifiersFromDb(wrapper.getAc());
		}
		else{
			SequenceIdentifier identifier = getSequenceIdentifierFromDb(wrapper.getAc(), wrapper.getIdentifierUniqueName());
			List<SequenceIdentifier> identifiers = new ArrayList<SequenceIdentifier>();
			identifiers.add(identifier);
			return identifiers;
		}
	}
	
	private List<SequenceIdentifier> getSequenceIdentifiersFromDb(String accession) {
		
		return identifierDAO.findAllIdentifiersByAccession(accession);
	}


}
