/*
 * Loads controlled-vocabulary terms from wrappers into the database, inserting terms it cannot
 * find and reconciling the ones it can. processLoadInBatch groups wrappers by category and fetches
 * the stored candidates once per category. It then matches each wrapper to a stored term and
 * either inserts it (VALID terms only) or adjusts the stored status. After that it reconciles the
 * primary xref, secondary accessions, synonyms, properties and the mapped, external and document
 * xrefs. Each reconciling step reports changes through the inherited updateDbAction, and the
 * per-wrapper dbAction decides whether scalar properties are copied before flushBean. The
 * vocabulary name must be set on the calling thread through setCvDatabaseName before any step that
 * needs it.
 */
package com.alvirio.nextprot.dataloader.cv;

import com.alvirio.nextprot.dao.cv.CvTermDAO;
import com.alvirio.nextprot.dao.resource.DbXrefDAO;
import com.alvirio.nextprot.dataloader.AbstractDBLoader;
import com.alvirio.nextprot.dataloader.CollectionComparator;
import com.alvirio.nextprot.dataloader.DbAction;
import com.alvirio.nextprot.datamodel.cv.CvDatabase;
import com.alvirio.nextprot.datamodel.cv.CvTerm;
import com.alvirio.nextprot.datamodel.cv.CvTermProperty;
import com.alvirio.nextprot.datamodel.cv.CvTermSynonym;
import com.alvirio.nextprot.datamodel.resource.DbXref;
import com.alvirio.nextprot.datamodel.type.cv.CvTermCategory;
import com.alvirio.nextprot.datamodel.type.cv.Status;
import com.alvirio.nextprot.exception.LoaderException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.orm.ObjectRetrievalFailureException;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * This loader handles all the ControlledVocabulary in nextprot
 *
 */
@Service("cvTermLoader")
public class CvTermLoader extends AbstractDBLoader<CvTerm, CvTermWrapper> {

	/**
	 * Held per thread, so loaders running on different threads keep separate vocabulary names; it
	 * stays null on a thread until setCvDatabaseName is called there.
	 */
	private ThreadLocal<String> databaseName = new ThreadLocal<String>();

	@Autowired private CvTermDAO cvTermDAO;

	@Autowired private DbXrefDAO dbXrefDAO;
	
	@Override
	protected Class<CvTerm> getLoadedClass() {		
		return CvTerm.class;
	}

	/**
	 * Sets the name of the controlled vocabulary being loaded
	 */
	public void setCvDatabaseName(String cvDatabaseName) {
		databaseName.set(cvDatabaseName);
	}
	
	/**
	 * Returns the name of the controlled vocabulary being loaded
	 */
	@Override
	protected String getCvDatabaseName() {
		// Failing here rather than returning null also covers the xref comparisons, which fall
		// back to this name whenever a stored xref has no CvDatabase.
		if (databaseName.get() == null){
			throw new LoaderException("The name of the control vocabulary being loaded is not specified. \n" +
					"Please set the CvDatabaseName property for the loader");
		}
		return databaseName.get();
	}
	
	@Override
	protected void setDefaultValuesUponInsert(CvTermWrapper wrapper) {	
		// Runs only for terms being inserted: the category is resolved from the wrapper label,
		// then the wrapper's primary xref is swapped for the instance returned by getDbXrefFromDb
		// before the bean is flushed.
		final CvTerm cv = wrapper.getWrappedBean();
		associateWithCvTermCategory(wrapper);
		final DbXref dbXref = getDbXrefFromDb(cv.getDbXref());
		cv.setDbXref(dbXref);		
		//Attribute the default value of isMain=false for synonyms if no isMain was previously set
		if (cv.getCvTermSynonyms()!=null){
			for (final CvTermSynonym syn: cv.getCvTermSynonyms()){
				setDefaultValue(syn);	
			}
		}
	}
		
	@Override
	protected void setDefaultValuesUponUpdate(final CvTerm dbCvTerm, final CvTermWrapper wrapper ){
		// Incoming OBSOLETE always wins; otherwise a stored OBSOLETE term is revived, e.g.
		// incoming VALID or null status over stored OBSOLETE gives VALID, while any other stored
		// status is left alone.
		if (wrapper.getWrappedBean().getStatus()!=null && wrapper.getWrappedBean().getStatus().equals(Status.OBSOLETE)){
			dbCvTerm.setStatus(Status.OBSOLETE);
		}else if (dbCvTerm.getStatus().equals(Status.OBSOLETE)){
			dbCvTerm.setStatus(Status.VALID);
		}
	}	
	
	@Override
	protected boolean proceedWithInsert(CvTermWrapper wrapper){
		// A null or non-VALID status means an unmatched term is returned by processLoadInBatch
		// without being flushed.
		return Status.VALID.equals(wrapper.getWrappedBean().getStatus());
	}
	
	private void associateWithCvTermCategory(final CvTermWrapper wrapper){
		// The category comes from the wrapper's text label; an unknown label aborts the load
		// instead of storing a term without a category.
		final CvTermCategory termCategory = CvTermCategory.getTypeByLabel(wrapper.getTermCategory());
		if(termCategory==null){
			throw new LoaderException("No CvTermCategory found for : [" + wrapper.getTermCategory() + "]");		
		}
		wrapper.getWrappedBean().setCvTermCategory(termCategory);
	}

	/**
	 * Single-term lookup that tries up to four queries: accession without a status, accession as
	 * OBSOLETE, then the same two using the cv name as the accession. It returns null only when
	 * all four fail; processLoadInBatch uses the batched getAllCvTermsFromDb instead.
	 */
	@Override
	protected CvTerm getBeanFromDb(final CvTermWrapper wrapper){
		CvTerm dbBean;
		// Assumes the wrapped bean always carries a primary DbXref.
		String accession = wrapper.getWrappedBean().getDbXref().getAccession();
		final CvTermCategory cvTermCategory = wrapper.getCvTermCategory();
		if(StringUtils.hasText(accession) && cvTermCategory!=null){
			try{
				dbBean = cvTermDAO.findByAccessionNumber(accession, cvTermCategory);
			}catch (ObjectRetrievalFailureException e){
				try{
					dbBean = cvTermDAO.findByAccessionNumber(accession, cvTermCategory, Status.OBSOLETE);
				}catch (ObjectRetrievalFailureException e1){
					//not found
					accession = wrapper.getWrappedBean().getCvName();
					try{
						dbBean = cvTermDAO.findByAccessionNumber(accession, cvTermCategory);
					}catch (ObjectRetrievalFailureException e2){
						try{
							dbBean = cvTermDAO.findByAccessionNumber(accession, cvTermCategory, Status.OBSOLETE);
						}catch (ObjectRetrievalFailureException e3){
							return null;
						}						
					}			
				}
			}
		}else{
			throw new LoaderException("Cannot retrive [" + wrapper.getBeanId() + "], no accession code defined for xref, or no cvTermCategory");
		}
		return dbBean;
	}

	@Override
	protected void processAssociations(final CvTerm dbBean, final CvTermWrapper wrapper){		
		processDbXref(dbBean.getDbXref(), wrapper.getWrappedBean().getDbXref());
		processSecondaryAccession(dbBean, wrapper.getSecondaryAcs());
		processSynonyms(dbBean, wrapper.getWrappedBean().getCvTermSynonyms());
		processProperties(dbBean, wrapper.getWrappedBean().getCvTermProperties());
		processMappedCvXrefs(dbBean, wrapper.getCvXrefs());
		processExternalCvXrefs(dbBean, wrapper.getExternalDbXrefs());
		processDocumentCvXrefs(dbBean, wrapper.getDocumentDbXrefs());
	}

	private void processDbXref(final DbXref dbDbXref, final DbXref dbXref) {
		// Field differences are copied onto the stored xref; the database is then compared on its
		// own and set to the stored CvDatabase found by name, not to the incoming instance.
		if(!dbDbXref.equals(dbXref)) copyProperties(dbXref, dbDbXref);
		//This case is invoked when the name of the resource being loaded changes
		if(!dbDbXref.getCvDatabase().equals(dbXref.getCvDatabase())){
			final CvDatabase dbCvDatabase = getCvDatabaseFromDb(dbXref.getCvDatabase().getCvName());
			dbDbXref.setCvDatabase(dbCvDatabase);				
		}
	}	
	
	/**
	 * if Exists synonyms in DB that are missing in the wrapper synonyms, then there are removed, 
	 * if there are some synonyms in wrapper that are missing in DB then they are added
	 * @param dbBean 
	 * @param synonyms 
	 */
	private void processSynonyms(final CvTerm dbBean, final Set<CvTermSynonym> synonyms){
		//Attribute the default value of isMain=false for synonyms if no isMain was previously set
		setDefaultValue(synonyms);
		// The stored set is the first collection and the incoming set the second, so stored-only
		// synonyms are removed and incoming-only ones are added; defaults are applied first so
		// both sides carry an isMain value.
		final CollectionComparator<CvTermSynonym> comparator = new CollectionComparator<CvTermSynonym>(dbBean.getCvTermSynonyms(), synonyms);
		for (final  CvTermSynonym syn:comparator.getOnlyInFirstCollection()){
			dbBean.removeSynonym(syn);
		}
		for (final CvTermSynonym syn:comparator.getOnlyInSecondCollection()){
			dbBean.addSynonym(syn);
		}
		updateDbAction(comparator);
	}	
	
	
	private void processProperties(final CvTerm dbBean, final Set<CvTermProperty> properties){
		final CollectionComparator<CvTermProperty> comparator = new CollectionComparator<CvTermProperty>(dbBean.getCvTermProperties(), properties);
		for (final  CvTermProperty prop:comparator.getOnlyInFirstCollection()){
			dbBean.removeProperty(prop);
		}
		for (final CvTermProperty prop:comparator.getOnlyInSecondCollection()){
			dbBean.addProperty(prop);
		}
		updateDbAction(comparator);
	}	
	
	private void processSecondaryAccession(final CvTerm dbBean, final List<String> secondaryAcs){
		final CvDatabase cvDatabase = dbBean.getDbXref().getCvDatabase();
		final List<String> dbSecondaryAcs = getSecondaryAccesionCodes(dbBean);
		// Secondary accessions are compared as plain strings; only the newly added ones are
		// resolved to stored xrefs through getDbXrefFromDb.
		final CollectionComparator<String> comparator = new CollectionComparator<String>(dbSecondaryAcs, secondaryAcs);
		for (final String accession:comparator.getOnlyInFirstCollection()){
			dbBean.removeSecondaryAccession(new DbXref(accession, cvDatabase));
		}
		for (final String accession:comparator.getOnlyInSecondCollection()){
			final DbXref xref = new DbXref(accession, cvDatabase);			
			final DbXref dbXref = getDbXrefFromDb(xref);
			dbBean.addSecondaryAccession(dbXref);
		}
		updateDbAction(comparator);
	}
	
	/**
	 * Relies on DbXrefs to compare Cv XRefs. 
	 */
	private List<CvXref> getNewCvXrefs(final Set<DbXref> dbXrefs, final List<CvXref> cvXrefs){
		// Returns the incoming cross-references with no stored match, where a match needs equal
		// accessions ignoring case and an equal database name. For example, incoming "go:1" in
		// "GO" matches stored "GO:1" whose CvDatabase is named "GO". A null incoming list yields
		// an empty result.
		final List<CvXref> newCvXrefs = new ArrayList<CvXref>();
		if(cvXrefs==null) return newCvXrefs;
		for(final CvXref cvXref:cvXrefs){
			boolean cvXrefFound = false;
			// With no stored xrefs every incoming xref is new, so the whole list is returned at
			// once.
			if(dbXrefs==null) {
				newCvXrefs.addAll(cvXrefs);
				return newCvXrefs;
			}
			for(final DbXref dbXref:dbXrefs){
				// Stored xrefs without a CvDatabase are treated as belonging to the vocabulary
				// being loaded.
				String dbName = (dbXref.getCvDatabase()!=null) ? dbXref.getCvDatabase().getCvName() : getCvDatabaseName();
				if(cvXref.getAccession()!=null){
					if(cvXref.getAccession().toLowerCase().equals(dbXref.getAccession().toLowerCase()) 
							&& cvXref.getDbName().equals(dbName)) {
						cvXrefFound=true;
						break;
					}
				}else if(cvXref.getCvName()!=null){
					// Name-only references are resolved to a stored xref by a database query,
					// repeated for every stored xref compared.
					DbXref dbx = getDbXrefFromDbForCvTerm(cvXref.getCvName(), cvXref.getDbName(), cvXref.resolvedCvTermCategory()); 
					if(dbx.getAccession().toLowerCase().equals(dbXref.getAccession().toLowerCase()) 
							&& cvXref.getDbName().equals(dbName)) {
						cvXrefFound=true;
						break;
					}
				}else{
					logger.fatal("The accession code and cv name is null!" + cvXref);
					throw new RuntimeException("Found one cv term without any accession code and any cv name");
				}
			}
			if(!cvXrefFound){
				newCvXrefs.add(cvXref);
			}
		}
		return newCvXrefs;
	}
	
	/**
	 * Mirror of getNewCvXrefs: returns the stored xrefs with no incoming match, using the same
	 * matching rules. A null incoming list marks every stored xref obsolete, and null stored xrefs
	 * give an empty list. mainCategory only decides whether the name-only warning is logged.
	 */
	private List<DbXref> getObsoleteDbXrefs(final Set<DbXref> dbXrefs, final List<CvXref> cvXrefs, final CvTermCategory mainCategory){
		final List<DbXref> obsoleteDbXrefs = new ArrayList<DbXref>();
		if(dbXrefs==null) return obsoleteDbXrefs;
		for(final DbXref dbXref:dbXrefs){
			boolean dbXrefFound = false;
			if(cvXrefs==null) {
				obsoleteDbXrefs.addAll(dbXrefs);
				return obsoleteDbXrefs;
			}
			for(final CvXref cvXref:cvXrefs){
				String dbName = (dbXref.getCvDatabase()!=null) ? dbXref.getCvDatabase().getCvName() : getCvDatabaseName();
				if(cvXref.getAccession()!=null){
					if(cvXref.getAccession().toLowerCase().equals(dbXref.getAccession().toLowerCase()) 
							&& cvXref.getDbName().equals(dbName)) {
						dbXrefFound=true;
						break;
					}
				}else if(cvXref.getCvName()!=null){
					DbXref dbx = getDbXrefFromDbForCvTerm(cvXref.getCvName(), cvXref.getDbName(), cvXref.resolvedCvTermCategory());
					if(!mainCategory.equals(CvTermCategory.UNIPROT_PTM)) logger.warn("The accession code of " + cvXref.getCvName() + " is null, proceeding with cv name, this should be changed at the level of PERL!!!!!!!!");
					if(dbx.getAccession().toLowerCase().equals(dbXref.getAccession().toLowerCase()) 
							&& cvXref.getDbName().equals(dbName)) {
						dbXrefFound=true;
						break;
					}
				}else{
					logger.fatal("The accession code and cv name is null!" + cvXref);
					throw new RuntimeException("Found one cv term without any accession code and any cv name");
				}
			}
			if(!dbXrefFound){
				obsoleteDbXrefs.add(dbXref);
			}
		}
		return obsoleteDbXrefs;
	}		
	
	/**
	 * With a known category the term is found by name within that category and its xref taken;
	 * otherwise the xref is looked up by term name and database name.
	 */
	private DbXref getDbXrefFromDbForCvTerm(final String cvName, final String cvDatabaseName, final CvTermCategory category) {
		if(category!=null){
			return cvTermDAO.findByNameAndCategory(cvName, category).getDbXref();
		}
		return dbXrefDAO.findByCvTermNameAndDatabase(cvName,cvDatabaseName);		
	}

	private void processMappedCvXrefs(final CvTerm dbBean, final List<CvXref> cvXrefs){
		boolean changed = false;
		// Both lists are computed from the stored set before anything is removed or added, so
		// removals cannot change which incoming xrefs count as new.
		final List<DbXref> obsoleteDbXrefs = getObsoleteDbXrefs(dbBean.getMappedDbXrefs(), cvXrefs, dbBean.getCvTermCategory());
		final List<CvXref> newCvXrefs = getNewCvXrefs(dbBean.getMappedDbXrefs(), cvXrefs);
		for(final DbXref xref : obsoleteDbXrefs){
			dbBean.removeCvTermMapping(xref);
			changed = true;
		}
		for(final CvXref xref : newCvXrefs){
			// Mapped xrefs may be given by cv name alone; external and document xrefs below are
			// always resolved by accession and database name.
			if(xref.getAccession()!=null){
				dbBean.addCvTermMapping(getDbXrefFromDb(xref.getAccession(), xref.getDbName()));
			} else{
				dbBean.addCvTermMapping(getDbXrefFromDbForCvTerm(xref.getCvName(), xref.getDbName(), xref.resolvedCvTermCategory()));				
			}								
			changed = true;
		}
		// A single flag is reported: true if any xref was removed or added.
		updateDbAction(changed);
	}
	
	
	private void processExternalCvXrefs(final CvTerm dbBean, final List<CvXref> cvXrefs){
		boolean changed = false;	
		final  List<DbXref> obsoleteDbXrefs = getObsoleteDbXrefs(dbBean.getExternalDbXrefs(), cvXrefs, dbBean.getCvTermCategory());
		final  List<CvXref> newCvXrefs = getNewCvXrefs(dbBean.getExternalDbXrefs(), cvXrefs);
		for(final DbXref xref : obsoleteDbXrefs){
			dbBean.removeExternalDbXref(xref);
			changed = true;
		}
		for(final CvXref xref : newCvXrefs){
			dbBean.addExternalDbXref(getDbXrefFromDb(xref.getAccession(), xref.getDbName()));
			changed = true;
		}
		updateDbAction(changed);
	}
	
	private void processDocumentCvXrefs(final CvTerm dbBean, final List<CvXref> cvXrefs){
		boolean changed = false;
		final  List<DbXref> obsoleteDbXrefs = getObsoleteDbXrefs(dbBean.getDocumentDbXrefs(), cvXrefs, dbBean.getCvTermCategory());
		final  List<CvXref> newCvXrefs = getNewCvXrefs(dbBean.getDocumentDbXrefs(), cvXrefs);
		for(final DbXref xref : obsoleteDbXrefs){
			dbBean.removeDocumentDbXref(xref);
			changed = true;
		}
		for(final CvXref xref : newCvXrefs){
			dbBean.addDocumentDbXref(getDbXrefFromDb(xref.getAccession(), xref.getDbName()));
			changed = true;
		}		
		updateDbAction(changed);
	}	
	
	/**
	 * Attribute the default value of isMain=false for synonyms if no isMain was previously set
	 */
	private void setDefaultValue(final Collection<CvTermSynonym> synonyms) {
		// Null or empty input leaves nothing to default.
		if((synonyms==null) || synonyms.isEmpty()){
			return;
		}
		//Attribute the default value of isMain=false for synonyms if no isMain was previously set
		for (final CvTermSynonym synonym:synonyms){
			setDefaultValue(synonym);				
		}
	}
	
	/**
	 * Attribute the default value of isMain=false for synonyms if no isMain was previously set
	 */
	private void setDefaultValue(final CvTermSynonym syn) {
		// Only a missing value is replaced; an explicit true or false is kept.
		if (syn.getIsMain()==null){
			syn.setIsMain(false);	
		}
	}
	
	private List<String> getSecondaryAccesionCodes(final CvTerm cvTerm){
		final List<String> accessions = new ArrayList<String>();
		// A term with no secondary xrefs yields an empty list, so every incoming secondary
		// accession is added.
		if (cvTerm.getSecondaryDbXrefs()==null) return accessions;
		for (final DbXref xref:cvTerm.getSecondaryDbXrefs()){
			accessions.add(xref.getAccession());
		}
		return accessions;
	}

	@Override
	protected final List<CvTerm> processLoadInBatch(final List<CvTermWrapper> wrappers) {
		CvTerm dbBean = null;
		if (wrappers==null) return null;
		final List<CvTerm> dbBeans = new ArrayList<CvTerm>();
		
		for(final CvTermCategory category: CvTermWrapperUtils.getDistinctCategories(wrappers)){

			final List<CvTermWrapper> filteredWrappers = CvTermWrapperUtils.filterByCategory(wrappers, category);
			
			// One set of queries per category instead of per wrapper; all wrappers of the category
			// are matched against this list.
			final List<CvTerm> dbBeansFound = getAllCvTermsFromDb(filteredWrappers, category);
			
			for (final CvTermWrapper wrapper:filteredWrappers){
				// Reset for each wrapper so a previous wrapper's action does not carry over; the
				// association steps may raise it through updateDbAction.
				dbAction.set(DbAction.IGNORE);
				dbBean = getCorresponingCvTermFromDBBeans(wrapper, dbBeansFound);
				
				if(dbBean==null){
					if (!proceedWithInsert(wrapper)) {
						// Skipped terms are still returned, but they get no defaults, associations
						// or flush.
						dbBeans.add(wrapper.getWrappedBean());
						continue;
					}
					dbBean = wrapper.getWrappedBean();
					setDefaultValuesUponInsert(wrapper);
					dbAction.set(DbAction.INSERT);
				} else {
					setDefaultValuesUponUpdate(dbBean, wrapper);
				}	
				// Associations run for inserts as well; then dbBean is the wrapper's own bean, so
				// it is compared with its own collections.
				processAssociations(dbBean, wrapper);
				// Scalar properties are copied only when the action is ordered after INSERT in
				// DbAction, and the action becomes UPDATE only if it is ordered after UPDATE, so
				// an action at or before UPDATE that the associations set is kept.
				if(dbAction.get().compareTo(DbAction.INSERT)>0){
					final boolean modified = copyProperties(wrapper.getWrappedBean(),dbBean);
					if(modified && dbAction.get().compareTo(DbAction.UPDATE)>0) dbAction.set(DbAction.UPDATE);
				}

				flushBean(dbBean);
				dbBeans.add(dbBean);
			}
		}
		return dbBeans;
	}
	
	private List<CvTerm> getAllCvTermsFromDb(final List<CvTermWrapper> wrappers, final CvTermCategory category) {
		List<CvTerm> result = new ArrayList<CvTerm>();
		
		// Both VALID and OBSOLETE results are gathered into one list, so a wrapper can be matched
		// to a term of either status.
		String[] accessionCodes = CvTermWrapperUtils.getAccessionCodes(wrappers);
		// The accession lookups take VALID and OBSOLETE terms, so a stored OBSOLETE term is matched
		// here and made VALID again by setDefaultValuesUponUpdate.
		List<CvTerm> cvTermsfindByAccessionNumbers = cvTermDAO.findByAccessionNumbers(accessionCodes, category, Status.VALID);
		result.addAll(cvTermsfindByAccessionNumbers);
		result.addAll(cvTermDAO.findByAccessionNumbers(accessionCodes, category, Status.OBSOLETE));

		// The name fallback runs only when no wrapper of the category matched by accession, and it
		// looks only at VALID terms; in a mixed batch, name-only wrappers find no match and are
		// treated as new.
		if (result.isEmpty()) {
			List<CvTerm> cvTermsfindByCvNames = cvTermDAO.findByCvNames(CvTermWrapperUtils.getCvNames(wrappers), category, Status.VALID);
			result.addAll(cvTermsfindByCvNames);
		}
		return result;
	}


	/**
	 * Linear scan that returns the first stored term whose unique name equals the wrapper
	 * accession, ignoring case. A wrapper without an accession is matched by cv name instead and
	 * logs a warning. Null means no match, which leads to an insert.
	 */
	private CvTerm getCorresponingCvTermFromDBBeans(final CvTermWrapper wrapper, final List<CvTerm> dbBeans) {
		for (final CvTerm bean : dbBeans) {
			final String wrapperAccession = wrapper.getWrappedBean().getDbXref().getAccession();
			if (wrapperAccession!=null){
				if (bean.getUniqueName().equalsIgnoreCase(wrapperAccession)){
					return bean;
				}
			}else{
				final String wrapperName = wrapper.getWrappedBean().getCvName();
				if (bean.getCvName().equalsIgnoreCase(wrapperName)){
					logger.warn("CvTerm is beeing compared with cvName instead of accession and should not be. " +
							"dbBeanAccession: " + bean.getUniqueName() + " dbBeanCvName:" + bean.getCvName() + " wrapperAccession" + wrapperAccession + " wrapperCvName" + wrapper.getWrappedBean().getCvName());
					return bean;
				}			
			}
		}
		return null;
	}	

}
