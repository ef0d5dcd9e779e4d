/*
 * Synchronizes an identifier's cross-reference associations for one datasource with a given set of
 * cross-references, and marks each association as evidence or relative. It reads the stored map
 * from xref id to association id and indexes the incoming xrefs by id, then compares the two id
 * sets. Ids that are only stored are unlinked, and ids that are only incoming are linked. Ids
 * present in both keep their association but have its type recomputed. Only the five-argument
 * overload does this work; the four-argument one throws.
 */
package com.alvirio.nextprot.dataloader.processor;

import com.alvirio.nextprot.dao.BeanDAO;
import com.alvirio.nextprot.dao.resource.DbXrefDAO;
import com.alvirio.nextprot.dataloader.CollectionComparator;
import com.alvirio.nextprot.datamodel.cv.CvDatabase;
import com.alvirio.nextprot.datamodel.cv.CvDatasource;
import com.alvirio.nextprot.datamodel.identifier.IdentifierResourceAssoc;
import com.alvirio.nextprot.datamodel.identifier.SequenceIdentifier;
import com.alvirio.nextprot.datamodel.resource.DbXref;
import com.alvirio.nextprot.datamodel.type.cv.ResourceAssocType;
import com.alvirio.nextprot.exception.LoaderException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("dbXrefProcessor")
public class DbXrefProcessor implements AssociationProcessor<SequenceIdentifier, DbXref> {

    @Autowired
    protected BeanDAO beanDAO;
    @Autowired
    protected DbXrefDAO dbxrefDAO;

    /**
     * This processor doesn't support the standard processAssociation method. It needs the evidence databases to
     * assign resource association types.
     */
    @Override
    public boolean processAssociation(SequenceIdentifier identifier, Set<DbXref> xrefs, DbXref source, CvDatasource datasource) {
        // This signature has no evidenceDatabases, and the association type cannot be chosen
        // without it.
        throw new LoaderException("the evidenceDatabases argument is missing");
    }

    public boolean processAssociation(SequenceIdentifier identifier, Set<DbXref> xrefs, Collection<String> includedDbNames, CvDatasource datasource, Collection<String> evidenceDatabases) {

		// This becomes true only when an association is added or removed; a type change on an
		// existing association does not set it.
		boolean modified = false;
		
		// dbXrefId, assocId
		Map<Long, Long> dbXrefId2assoc = dbxrefDAO.findDbXrefIdsByIdentifierAndDbNames(identifier.getUniqueName(), includedDbNames == null ? null : new ArrayList<String>(includedDbNames), datasource.getCvName());
						
		// The map is keyed by xref id, so incoming xrefs that share an id collapse to the last one
		// seen. A null set leaves the map empty, which turns every stored association into a
		// removal.
		Map<Long, DbXref> dbXrefId2xref = new HashMap<Long, DbXref>();
		if (xrefs != null) {
			for (DbXref xref : xrefs) {
				dbXrefId2xref.put(xref.getId(), xref);
			}
		}
		
		CollectionComparator<Long> comparator = new CollectionComparator<Long>(dbXrefId2assoc == null ? null : dbXrefId2assoc.keySet(), dbXrefId2xref.keySet());
		
		// remove assoc
		for (Long xrefId : comparator.getOnlyInFirstCollection()) {
			// The stored association id is mapped back to its entity before it is removed from the
			// identifier.
			identifier.removeResourceAssociation(beanDAO.getById(IdentifierResourceAssoc.class, dbXrefId2assoc.get(xrefId)));
			modified = true;
		}
		
		// add assoc
		for (Long xrefId : comparator.getOnlyInSecondCollection()) {
			IdentifierResourceAssoc assoc = identifier.addDbXref(dbXrefId2xref.get(xrefId), datasource);
			// A new association gets its type straight away. For example, with evidenceDatabases
			// ["X"], an xref from database X becomes EVIDENCE and an xref from any other database
			// becomes RELATIVE.
			setResourceAssocType(assoc, dbXrefId2xref.get(xrefId).getCvDatabase(), evidenceDatabases);
			modified = true;
		}

		// Pending removals and additions are pushed to the database before the common associations
		// are reloaded by id.
		beanDAO.flush();
		
		// Common associations are fetched again by id and retyped, so a database added to or
		// dropped from evidenceDatabases changes the type of existing links as well.
		for (Long xrefId : comparator.getCommonElements().keySet()) {
			IdentifierResourceAssoc assoc = beanDAO.getById(IdentifierResourceAssoc.class, dbXrefId2assoc.get(xrefId));
			setResourceAssocType(assoc, dbXrefId2xref.get(xrefId).getCvDatabase(), evidenceDatabases);	
		}
		
		return modified;
	}
	
	private void setResourceAssocType(IdentifierResourceAssoc assoc, CvDatabase db, Collection<String> evidenceDatabases) {
		
		// A null evidenceDatabases, or a database name not found in it, yields RELATIVE.
		if (evidenceDatabases != null && evidenceDatabases.contains(db.getCvName())) {
			assoc.setType(ResourceAssocType.EVIDENCE);
		} else {
			assoc.setType(ResourceAssocType.RELATIVE);
		}
	}
}
