/*
 * Synchronises a protein master's cross-references for one Swiss-Prot entry with the database.
 * processLoad resolves the datasource, the master and the persisted xrefs, then hands them to the
 * association processor and saves the master only when that processor reports a change. Batch
 * resolution builds transient xrefs, asks the resource factory to pair each with its stored
 * counterpart, and copies description, version and properties onto the stored side before saving
 * it.
 */
package com.alvirio.nextprot.dataloader.swissprot;

import com.alvirio.nextprot.dao.resource.DbXrefDAO;
import com.alvirio.nextprot.dataloader.CollectionComparator;
import com.alvirio.nextprot.dataloader.dbxref.DbReferenceListWrapper;
import com.alvirio.nextprot.dataloader.dto.DbReference;
import com.alvirio.nextprot.dataloader.processor.AssociationProcessor;
import com.alvirio.nextprot.datamodel.cv.CvDatasource;
import com.alvirio.nextprot.datamodel.identifier.MasterIdentifier;
import com.alvirio.nextprot.datamodel.identifier.SequenceIdentifier;
import com.alvirio.nextprot.datamodel.resource.DbXref;
import com.alvirio.nextprot.datamodel.resource.ResourceProperty;
import com.alvirio.nextprot.datamodel.visitor.helper.ResourceVisitorHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataRetrievalFailureException;
import org.springframework.stereotype.Service;

@Service ("dbXrefLoader")
public class DbXrefLoader extends AbstractSwissProtDBLoader<DbReferenceListWrapper> {

	@Resource(name = "dbXrefFactory")
	protected BeanFactory<DbXref, DbReference> dbXrefFactory;

	@Resource(name = "resourceFactory")
	protected BeanFactory<com.alvirio.nextprot.datamodel.resource.Resource, DbXref> resourceFactory;

	@Autowired protected DbXrefDAO dbXrefDAO;

	@Resource(name = "dbXrefProcessor")
	protected AssociationProcessor<SequenceIdentifier, DbXref> dbXrefProcessor;
	
	// The master is saved only when processAssociation returns true, so an entry whose xrefs
	// already match causes no write of the master itself.
	@Override
	protected MasterIdentifier processLoad(DbReferenceListWrapper wrapper) {
		CvDatasource dbDatasource = getCvDatasourceFromDb(wrapper.getDatasource());
		MasterIdentifier master = getMasterFromDb(wrapper.getAc());
		Set<DbXref> xrefs = getDbXrefsFromDb(wrapper.getWrappedBean());
		
		// EMBL and Ensembl are passed to the processor as a list alongside the xrefs and
		// datasource.
		String[] evidenceDatabases = new String[] {"EMBL", "Ensembl"};
		boolean modified = dbXrefProcessor.processAssociation(master, xrefs, null, dbDatasource, Arrays.asList(evidenceDatabases));
		if (modified) {
			saveIdentifier(master);
		}
		return master;
	}

	private Set<DbXref> getDbXrefsFromDb(List<DbReference> dbReferences) {
		return getDbXrefsFromDbInBatch(dbReferences);
	}
	
	private Set<DbXref> getDbXrefsFromDbOneByOne(List<DbReference> dbReferences) {
		Set<DbXref> xrefs = new HashSet<DbXref>();
		for (DbReference dbReference : dbReferences) {
			DbXref dbXref = getDbXrefFromDB(dbReference);
			if (dbXref != null) {
				xrefs.add(dbXref);
			}
		}
		return xrefs;
	}
		
	// Two passes: the first builds unsaved xrefs from the DTOs, and the second replaces each with
	// its persisted pair and refreshes that pair's data.
	private Set<DbXref> getDbXrefsFromDbInBatch(List<DbReference> dbReferences) {
		List<DbXref> xrefs = new ArrayList<DbXref>();
		for (DbReference dbReference : dbReferences) {
			DbXref xref = dbXrefFactory.getBean(dbReference);
			// Null beans are skipped and duplicates are dropped by equals, so two DTOs yielding
			// equal xrefs contribute one entry.
			if ((xref != null) &&  !xrefs.contains(xref)) {
				xrefs.add(xref);
			}
		}	
		
		// Keys are the freshly built resources and values are their stored counterparts; only
		// xrefs present as keys here reach the returned set.
		Map<com.alvirio.nextprot.datamodel.resource.Resource, com.alvirio.nextprot.datamodel.resource.Resource> resource2db = resourceFactory.getMappingBeans(xrefs);
		Set<DbXref> dbXrefs = new HashSet<DbXref>();
		
		for (com.alvirio.nextprot.datamodel.resource.Resource resource : resource2db.keySet()) {
			DbXref xref = new ResourceVisitorHelper(resource).getDbXref();
			DbXref dbXref = new ResourceVisitorHelper(resource2db.get(resource)).getDbXref();
			
			// The incoming values win: the stored xref takes the new description, version and
			// property set before it is saved.
			dbXref.setDescription(xref.getDescription());
			dbXref.setVersion(xref.getVersion());
			processDbXrefProperties(dbXref, xref.getResourceProperties());
			
			dbXrefDAO.save(dbXref);
			dbXrefs.add(dbXref);
		}
		
		return dbXrefs;
	}
	
	// Brings the stored property set in line with the incoming one: properties only on the stored
	// xref are removed and properties only in the incoming collection are added, while shared ones
	// stay untouched.
	private void processDbXrefProperties(DbXref dbXref, Collection<ResourceProperty> properties) {
		CollectionComparator<ResourceProperty> comparator = new CollectionComparator<ResourceProperty>(dbXref.getResourceProperties(), properties);
		for (ResourceProperty property : comparator.getOnlyInFirstCollection()) {
			dbXref.removeProperty(property);
		}
		
		for (ResourceProperty property : comparator.getOnlyInSecondCollection()) {
			dbXref.addProperty(property);
		}
	}

	// Returns null when the factory builds no bean for the DTO, otherwise the stored xref
	// refreshed with the incoming description, version and properties.
	protected DbXref getDbXrefFromDB(DbReference dbReference) {
		DbXref xref = dbXrefFactory.getBean(dbReference);
		if (xref == null) {
			return null;
		}

		// When no stored xref can be retrieved, the freshly built one is saved and returned
		// instead.
		try {
			DbXref dbXref = getDbXrefFromDb(xref);
			dbXref.setDescription(xref.getDescription());
			dbXref.setVersion(xref.getVersion());
			processDbXrefProperties(dbXref, xref.getResourceProperties());
			return dbXref;
		} catch (DataRetrievalFailureException e) {
			dbXrefDAO.save(xref);
			return xref;
		} 
	}
}
