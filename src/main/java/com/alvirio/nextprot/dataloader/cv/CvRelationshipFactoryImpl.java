/*
 * Synchronizes the relationships stored between controlled-vocabulary terms with those parsed from
 * an ontology file, and rebuilds each category's table of transitive paths. The batch
 * loadRelationships fetches all referenced object terms and all subject terms up front. For each
 * non-obsolete wrapper it diffs the stored objects against the parsed ones with
 * CollectionComparator, drops the missing ones, adds the new ones and saves the subject. The
 * single-wrapper overload does the same but looks up each term individually.
 * buildAllAncestorRelashionship turns a category's stored relationships into a bit matrix, closes
 * it transitively and replaces the saved paths.
 */
package com.alvirio.nextprot.dataloader.cv;

import com.alvirio.nextprot.dao.cv.CvTermDAO;
import com.alvirio.nextprot.dao.cv.CvTermPathDAO;
import com.alvirio.nextprot.dao.cv.CvTermRelationshipDAO;
import com.alvirio.nextprot.dataloader.CollectionComparator;
import com.alvirio.nextprot.datamodel.cv.CvTerm;
import com.alvirio.nextprot.datamodel.cv.CvTermPath;
import com.alvirio.nextprot.datamodel.cv.CvTermRelationship;
import com.alvirio.nextprot.datamodel.type.cv.CvTermCategory;
import com.alvirio.nextprot.datamodel.type.cv.CvTermRelationshipType;
import com.alvirio.nextprot.datamodel.type.cv.Status;
import com.alvirio.nextprot.exception.AssociationException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataRetrievalFailureException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Constructs and compares the hierarchically relations between the cv terms. It
 * does not act on the cv term properties.
 * <p>
 * Assumes that the cv term categories in the wrappers are all of the same
 * category.
 * </p>
 */
@Service("cvRelationshipFactory")
public class CvRelationshipFactoryImpl implements CvRelationshipFactory {

	private static Log logger = LogFactory.getLog(CvRelationshipFactoryImpl.class);

	@Autowired
	private CvTermDAO cvTermDAO;

	@Autowired
	private CvTermRelationshipDAO cvTermRelationshipDAO;

	@Autowired
	CvTermPathDAO cvTermPathDAO;
	
	/**
	 * The category is taken from the first wrapper, so the list must be non-empty and every
	 * subject is looked up in that one category.
	 */
	@Transactional(propagation = Propagation.REQUIRED)
	@Override
	public void loadRelationships(List<CvTermWrapper> wrappers) {

		CvTermCategory cvTermCategory = wrappers.get(0).getCvTermCategory();
		// Obsolete wrappers are left out of both lookups and skipped in the loop below; if nothing
		// remains, the whole load is rejected.
		List<CvTermWrapper> notObsoleteWrappers = CvTermWrapperUtils.filterByNotInStatus(wrappers, Status.OBSOLETE);
		if (notObsoleteWrappers.size() == 0) {
			throw new AssociationException("All cvs are obsoletes");
		}

		// get all objects from db
		List<CvTerm> cvTermObjects = new ArrayList<CvTerm>();
		try {
			// Object accessions are grouped by category so that relationships pointing into
			// another category can still be resolved; an empty map returns before the subject
			// count check.
			HashMap<CvTermCategory, Set<String>> accListByCategory = CvTermWrapperUtils.getAccessionCodesFromRelationships(notObsoleteWrappers, cvTermCategory);
			if (accListByCategory.size() == 0) // no relationship to add
				return;

			for(CvTermCategory category: accListByCategory.keySet()) {
				String[] accessionCodes = accListByCategory.get(category).toArray(new String[accListByCategory.get(category).size()]);
				cvTermObjects.addAll(getCvTermFromDb(accessionCodes, category, null));
			}
		} catch (DataRetrievalFailureException e) {
			throw new AssociationException(e);
		}

		// get all subjects from db
		List<CvTerm> cvTermSubjects = null;
		List<String> subjectAccessionList = null;
		try {
			// Subject lookup uses getCvTermFromDb, so when no accession matches at all the codes
			// are retried as cv names.
			String[] accessionCodes = CvTermWrapperUtils.getAccessionCodes(notObsoleteWrappers);
			cvTermSubjects = getCvTermFromDb(accessionCodes, cvTermCategory, null);
			subjectAccessionList = Arrays.asList(accessionCodes);
		} catch (DataRetrievalFailureException e) {
			throw new AssociationException(e);
		}
		// This means that the ontology file has at least one accession > size of
		// values fetch from db
		if (cvTermSubjects.size() != notObsoleteWrappers.size()) {
			// TODO change exception
			throw new AssociationException("Not all db beans found");
		}

		// compare relationships for each cv subject
		for (CvTermWrapper wrapper : wrappers) {

			// skip the wrappers that were filtered out (obsolete ones)
			if (!subjectAccessionList.contains(wrapper.getWrappedBean().getDbXref().getAccession())) {
				continue;
			}
			// A wrapper with no parsed relationships keeps its stored relationships untouched; an
			// empty list does not clear them.
			if (CollectionUtils.isEmpty(wrapper.getRelationships())) {
				if (logger.isDebugEnabled()) {
					logger.debug("No relationship for [" + wrapper.getWrappedBean().getDbXref().getAccession()
							+ "]. - continue...");
				}
				continue;
			}

			// get db wrapper on current formatted string
			CvTerm dbCvSubject = getCorrespondingCvSubject(cvTermSubjects, wrapper);
			// getCorrespondingCvSubject may match on cv name as well as accession, so a null here
			// means no loaded subject matched by any of its three tests.
			if (dbCvSubject == null) {
				throw new AssociationException("Corresponding db bean not found: " + wrapper.getBeanId());
			}

			// Objects of the relationships in which this term is the subject, i.e. what is
			// currently stored.
			List<CvTerm> dbCvObjects = getObjectCvTermFromDbRelationships(dbCvSubject); // existing
																						// cvTerm
																						// relationships
																						// dbCvObjects

			Map<CvTerm, Relationship> dbCvObjectsNew = getObjectCvTermFromWrapperRelationships(wrapper.getRelationships(), dbCvSubject.getCvTermCategory(), cvTermObjects);// potentially
																						// new
																						// cvTerm
																						// relationships

			CollectionComparator<CvTerm> comparator = new CollectionComparator<CvTerm>(dbCvObjects, dbCvObjectsNew.keySet());

			// remove db associations not present in new parsed file
			for (CvTerm cvTerm : comparator.getOnlyInFirstCollection()) {
				dbCvSubject.removeRelationshipWithObjectCvTerm(cvTerm);
			}

			// add new relationships
			for (CvTerm cvTerm : comparator.getOnlyInSecondCollection()) {
				// The comparison covers only object terms, so an object present on both sides
				// keeps its stored relationship type even if the parsed type differs.
				CvTermRelationshipType relationshipType = dbCvObjectsNew.get(cvTerm).getRelationshipType();
				dbCvSubject.addRelationshipWithObjectCvTerm(cvTerm, relationshipType);
			}
			// Saved once per subject, after both removals and additions have been applied to the
			// entity.
			cvTermDAO.save(dbCvSubject);
		}

	}
	
	/**
	 * Resolves each parsed relationship against the preloaded objects, matching the accession
	 * exactly or the cv name case-insensitively, and the first match wins. Blank accessions are
	 * skipped. An unmatched relationship throws, except when the subject category is MESH or
	 * MESH_ANATOMY, where it is silently dropped. Two relationships resolving to the same term
	 * leave only the later one in the map.
	 */
	private Map<CvTerm, Relationship> getObjectCvTermFromWrapperRelationships(List<Relationship> wrapperRelationships, CvTermCategory cvSubjectTermCategory, List<CvTerm> cvTermRelationships) {

		Map<CvTerm, Relationship> dbCvObjects = new HashMap<CvTerm, Relationship>();

		if (wrapperRelationships == null || wrapperRelationships.isEmpty()) {
			return dbCvObjects;
		}

		for (Relationship rel : wrapperRelationships) {

			if (rel.getAccession() == null || rel.getAccession().isEmpty())
				continue;
				
			boolean cvObjectFound = false;
			for(CvTerm cvTerm : cvTermRelationships) {
				if (cvTerm.getDbXref().getAccession().equals(rel.getAccession()) // if the subject term is from the other category
					|| cvTerm.getCvName().equalsIgnoreCase(rel.getAccession())
						) {
					dbCvObjects.put(cvTerm, rel);
					cvObjectFound = true;
					break;
				}
			}
			
				if(!cvObjectFound && (!cvSubjectTermCategory.equals(CvTermCategory.MESH) && !cvSubjectTermCategory.equals(CvTermCategory.MESH_ANATOMY))) {// todo the mesh problem
					throw new AssociationException("No cvTerm found for relationship on [" + rel.getAccession() + "]");          
				}
			
		}

		return dbCvObjects;
	}

	/**
	 * Fetches a set of CvTerms from the db using the accession codes or in case
	 * that that fails it looks at the cvnames.
	 */
	// FIXME: should be moved to DAO
	private List<CvTerm> getCvTermFromDb(String[] accessionNumbers, CvTermCategory cvTermCategory, Status status) {
		// Cv names are tried only when no accession matched at all. For codes {A, X} where A is an
		// accession and X a cv name, the first query returns A alone and X is never retried, which
		// then trips the subject count check.
		List<CvTerm> cvTerms = cvTermDAO.findByAccessionNumbers(accessionNumbers, cvTermCategory, status);
		if (cvTerms.isEmpty()) {
			cvTerms = cvTermDAO.findByCvNames(accessionNumbers, cvTermCategory, status);
		}
		return cvTerms;
	}

	// FIXME: this has to go
	private CvTerm getCorrespondingCvSubject(List<CvTerm> cvTerms, CvTermWrapper wrapper) {

		// Terms are visited in list order and the first one passing any of the three tests is
		// returned. A term earlier in the list that matches by name therefore wins over a later
		// exact accession match.
		for (CvTerm cvTerm : cvTerms) {
			// TODO check if c.getDbXref().getAccession() is null ???
			if (cvTerm.getDbXref().getAccession().equals(wrapper.getWrappedBean().getDbXref().getAccession())) {
				return cvTerm;
			} else if (cvTerm.getCvName().equals(wrapper.getWrappedBean().getDbXref().getAccession())) {
				logger.warn("The comparison should be done between accession codes. Not between accesion code and cv name");
				return cvTerm;
			} else if (cvTerm.getCvName().equals(wrapper.getWrappedBean().getCvName())) {
				logger.warn("The comparison should be done between accession codes. Not between cv names");
				return cvTerm;
			}
		}
		return null;
	}

	/**
	 * The category comes from the wrapper's label. A subject missing from the db is tolerated only
	 * when obsolete, in which case the unsaved wrapped bean is returned and nothing is persisted.
	 * Any other lookup failure becomes an AssociationException.
	 */
	@Transactional(propagation = Propagation.REQUIRED)
	public CvTerm loadRelationships(CvTermWrapper wrapper) {

		String subjectAccession = wrapper.getWrappedBean().getDbXref().getAccession();
		CvTermCategory termCategory = CvTermCategory.getTypeByLabel(wrapper.getTermCategory());
		CvTerm dbCvSubject = null;

		// get db wrapper on current formatted string
		try {
			dbCvSubject = getCvTermFromDb(subjectAccession, termCategory);
		} catch (DataRetrievalFailureException e) {
			if (wrapper.getWrappedBean().getStatus().equals(Status.OBSOLETE)) {
				logger.info("CvTerm: " + wrapper.getBeanId() + " is obsolete and not in DB. No relationships build");
				return wrapper.getWrappedBean();
			} else {
				throw new AssociationException(e);
			}
		}

		// As in the batch load, an absent or empty relationship list returns the db term without
		// touching its stored relationships.
		if (CollectionUtils.isEmpty(wrapper.getRelationships())) {
			if (logger.isDebugEnabled()) {
				logger.debug("No relationship for [" + subjectAccession + "].");
			}
			return dbCvSubject;
		}

		// Unlike the batch path, each object is fetched here one at a time by
		// getObjectCvTermFromWrapperRelationships.
		List<CvTerm> dbCvObjects = getObjectCvTermFromDbRelationships(dbCvSubject); // existing
																					// cvTerm
																					// relationships
																					// dbCvObjects

		Map<CvTerm, Relationship> dbCvObjectsNew = getObjectCvTermFromWrapperRelationships(wrapper.getRelationships(), dbCvSubject.getCvTermCategory());// potentially
																					// new
																					// cvTerm
																					// relationships

		CollectionComparator<CvTerm> comparator = new CollectionComparator<CvTerm>(dbCvObjects, dbCvObjectsNew.keySet());

		// remove db associations not present in new parsed file
		for (CvTerm cvTerm : comparator.getOnlyInFirstCollection()) {
			dbCvSubject.removeRelationshipWithObjectCvTerm(cvTerm);
		}

		// add new relationships
		for (CvTerm cvTerm : comparator.getOnlyInSecondCollection()) {
			CvTermRelationshipType relationshipType = dbCvObjectsNew.get(cvTerm).getRelationshipType();
			dbCvSubject.addRelationshipWithObjectCvTerm(cvTerm, relationshipType);
		}
		// The subject is saved even when the diff produced no change.
		cvTermDAO.save(dbCvSubject);
		return dbCvSubject;
	}

	// FIXME: should be moved to entity bean
	private List<CvTerm> getObjectCvTermFromDbRelationships(CvTerm dbCvSubject) {

		List<CvTerm> dbCvObjects = new ArrayList<CvTerm>();

		// Only relationships where this term is the subject are read; those where it is the object
		// are ignored.
		if (dbCvSubject.getSubjectRelationships() == null || dbCvSubject.getSubjectRelationships().isEmpty()) {
			return dbCvObjects;
		}

		for (CvTermRelationship rel : dbCvSubject.getSubjectRelationships()) {
			dbCvObjects.add(rel.getObject());
		}
		return dbCvObjects;
	}

	// FIXME: should be moved to entity bean
	private Map<CvTerm, Relationship> getObjectCvTermFromWrapperRelationships(List<Relationship> wrapperRelationships, CvTermCategory cvSubjectTermCategory) {

		// Each object is looked up in the relationship's own category, or in the subject's
		// category when none is given. For MESH or MESH_ANATOMY subjects a miss is logged and
		// skipped. Otherwise the DataRetrievalFailureException propagates unwrapped to the caller.
		Map<CvTerm, Relationship> dbCvObjects = new HashMap<CvTerm, Relationship>();

		if (wrapperRelationships == null || wrapperRelationships.isEmpty()) {
			return dbCvObjects;
		}

		CvTermCategory cvObjectCategory;
		CvTerm dbCvObject;
		for (Relationship rel : wrapperRelationships) {
			cvObjectCategory = rel.getCvTermCategory() != null ? rel.getCvTermCategory() : cvSubjectTermCategory;

			try {
				dbCvObject = getCvTermFromDb(rel.getAccession(), cvObjectCategory);
				dbCvObjects.put(dbCvObject, rel);
			} catch (DataRetrievalFailureException e) {
				if (cvSubjectTermCategory.equals(CvTermCategory.MESH) || cvSubjectTermCategory.equals(CvTermCategory.MESH_ANATOMY)) {
					logger.info(String.format("CvTerm: %s [%s] not found. No relationships build", rel.getAccession(), cvObjectCategory));
					continue;
				}
				throw e;
			}
		}
		return dbCvObjects;
	}

	// FIXME: this has to go
	private CvTerm getCvTermFromDb(String accession, CvTermCategory cvTermCategory) {

		try {
			// Falls back to a name lookup in the same category; if that also fails, its exception
			// reaches the caller.
			return cvTermDAO.findByAccessionNumber(accession, cvTermCategory);
		} catch (DataRetrievalFailureException e) {
			return cvTermDAO.findByNameAndCategory(accession, cvTermCategory);
		}
	}
	
	/*
	 * This method creates the parent/child cache for the cv DAG
	 */
	@Transactional
	public void buildAllAncestorRelashionship(CvTermCategory cvTermCategory) {
		
		// Relationships of every type are merged, so the closure below ignores the relationship
		// type.
		List<CvTermRelationship> relationships = new ArrayList<CvTermRelationship>();

		
		// we load the relations of every relationship type
		
		for(CvTermRelationshipType type : CvTermRelationshipType.values()) {
			relationships.addAll(cvTermRelationshipDAO.listAllRelationShip(cvTermCategory, type));
		}
		
	
		// indexing each cvterm and building adjacency matrix

		
		int nbTerms = 0;
		// Ids are numbered in order of first appearance, object before subject: a first
		// relationship with subject 10 and object 20 gives 20→0 and 10→1.
		Map<Long, Integer> cvtermId2index = new HashMap<Long, Integer>();
		
		for (CvTermRelationship rel : relationships) {
			Long termId = rel.getObject().getId();
			if (cvtermId2index.get(termId) == null) {
				cvtermId2index.put(termId, new Integer(nbTerms++));
			}
			termId = rel.getSubject().getId();
			if (cvtermId2index.get(termId) == null) {
				cvtermId2index.put(termId, new Integer(nbTerms++));
			}
		}
		logger.info("building graphe for " +cvTermCategory +" with " +nbTerms +" objects");
		// With no relationships, the existing paths for the category are kept, since removal
		// happens only further down.
		if(nbTerms == 0) {
			return;
		}
		

		BitSet connectMatrix[] = new BitSet[nbTerms];
		for (int i = 0; i < nbTerms; i++) {
			connectMatrix[i] = new BitSet(nbTerms);
		}
		for (CvTermRelationship rel : relationships) {
			// Row index is the subject, set bit is the object, so each row lists the objects
			// directly reachable from that term.
			int iparent = cvtermId2index.get(rel.getSubject().getId()).intValue();
			int ichild = cvtermId2index.get(rel.getObject().getId()).intValue();
			connectMatrix[iparent].set(ichild);
		}
		
		 //building the closure matrix
		int line = 0;
		// Rows are swept alternately forward and backward. Each row ORs in the rows of every term
		// it reaches until a full sweep adds nothing. With edges 0→1 and 1→2, the forward sweep
		// gives row 0 {1,2}; the backward sweep adds nothing, so the loop stops. Bits only ever
		// get added, so the loop ends.
		int direction = 1;

		boolean nomodif = true;
		BitSet buf = new BitSet(nbTerms);
		while (true) {
			buf.clear();
			for (int i = connectMatrix[line].nextSetBit(0); i >= 0; i = connectMatrix[line].nextSetBit(i + 1)) {
				buf.or(connectMatrix[i]);
			}
			// Keeping only bits not already present lets nomodif record real growth; otherwise
			// every sweep over a non-empty row would count as a change and the loop would never
			// stop.
			buf.andNot(connectMatrix[line]);
			if (!buf.isEmpty()) {
				nomodif = false;
				connectMatrix[line].or(buf);
			}

			line += direction;

			if (line != nbTerms && line != -1)
				continue;

			if (nomodif)
				break;

			// Reversing direction and stepping back puts line on the last row processed, so that
			// row is visited first in the next sweep.
			direction *= -1;
			line += direction;
			nomodif = true;
		}
		 // save all cvterm paths
		CvTerm[] cvTermIndex = new CvTerm[nbTerms];

		for (Map.Entry<Long,Integer> entry : cvtermId2index.entrySet()) {
			// Each matrix index is mapped back to its entity by id so paths can reference the
			// terms.
			cvTermIndex[entry.getValue()] = cvTermDAO.getById(entry.getKey());
		}
										
		// Old paths for the category are deleted inside the same transaction before the new
		// closure is written.
		cvTermPathDAO.removeAllPaths(cvTermCategory);
		
		for (line = 0; line < nbTerms; line++) {
			for (int i = connectMatrix[line].nextSetBit(0); i >= 0; i = connectMatrix[line].nextSetBit(i + 1)) {
				// One path is saved per reachable pair, from row term to bit term, always with
				// distance Integer.MAX_VALUE and type IS_A whatever the underlying relationship
				// types were.
				cvTermPathDAO.save(new CvTermPath(cvTermIndex[line],cvTermIndex[i],cvTermIndex[line].getCvTermCategory(), Integer.MAX_VALUE, CvTermRelationshipType.IS_A)); 
			}
		}
	}

	
	
}
