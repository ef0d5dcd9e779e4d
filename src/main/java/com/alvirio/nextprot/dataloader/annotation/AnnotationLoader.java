package com.alvirio.nextprot.dataloader.annotation;

import com.alvirio.nextprot.dao.resource.ExperimentalContextDAO;
import com.alvirio.nextprot.dao.resource.PublicationDAO;
import com.alvirio.nextprot.dataloader.AbstractBaseLoader;
import com.alvirio.nextprot.dataloader.CollectionComparator;
import com.alvirio.nextprot.dataloader.DbAction;
import com.alvirio.nextprot.dataloader.Watcher;
import com.alvirio.nextprot.dataloader.dto.RawAnnotation;
import com.alvirio.nextprot.dataloader.swissprot.BeanFactory;
import com.alvirio.nextprot.datamodel.BaseBean;
import com.alvirio.nextprot.datamodel.annotation.Annotation;
import com.alvirio.nextprot.datamodel.annotation.AnnotationProperty;
import com.alvirio.nextprot.datamodel.annotation.AnnotationResourceAssoc;
import com.alvirio.nextprot.datamodel.annotation.AnnotationResourceAssocProperty;
import com.alvirio.nextprot.datamodel.annotation.AnnotationSynonym;
import com.alvirio.nextprot.datamodel.annotation.Feature;
import com.alvirio.nextprot.datamodel.annotation.IdentifierFeaturePosition;
import com.alvirio.nextprot.datamodel.annotation.Variant;
import com.alvirio.nextprot.datamodel.cv.CvDatasource;
import com.alvirio.nextprot.datamodel.identifier.IdentifierResourceAssoc;
import com.alvirio.nextprot.datamodel.identifier.IdentifierResourceAssocProperty;
import com.alvirio.nextprot.datamodel.identifier.SequenceIdentifier;
import com.alvirio.nextprot.datamodel.identifier.SequencePosition;
import com.alvirio.nextprot.datamodel.resource.DbXref;
import com.alvirio.nextprot.datamodel.resource.ExperimentalContext;
import com.alvirio.nextprot.datamodel.resource.ExperimentalContextSynonym;
import com.alvirio.nextprot.datamodel.resource.Publication;
import com.alvirio.nextprot.datamodel.resource.ResourceProperty;
import com.alvirio.nextprot.datamodel.type.cv.PublicationType;
import com.alvirio.nextprot.datamodel.type.cv.SynonymType;
import com.alvirio.nextprot.datamodel.util.SequencePositionConverter;
import com.alvirio.nextprot.datamodel.visitor.helper.AnnotationVisitorHelper;
import com.alvirio.nextprot.datamodel.visitor.helper.ResourceVisitorHelper;
import com.alvirio.nextprot.exception.AssociationException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.NonUniqueResultException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

/**
 * This loader is responsible for inserting into the database any given annotation
 * The basic flow of this loader is:
 * 		- Checks whether the given annotation is already attached to the sequence identifier (by synonym or similarity)
 * 		- Retrieves the resources of the associations and maps them to the ones stored in the database
 * 		- Updates resource and synonyms associations / dependencies
 *
 * @param <T>	The type of the NextProt model class being inserted in the database
 * @param <E>	The wrapper containing the the NextProt Model class and extra entities like DbXrefs and publications
 *  */
@Service("annotationLoader")
public class AnnotationLoader<T extends Annotation, E extends RawAnnotation> extends AbstractBaseLoader<T, E> {

	
	/**
	 * Description and md5 are handled by updateDescription, and uniqueName is assigned on insert
	 * by uniqueNameGenerator.
	 */
	protected List<String> additionalPropertiesToIgnore = Arrays.asList("uniqueName", "datasource", "description", "md5");

	/**
	 * The factory is used for instantiating a new annotation object
	 */
	@Resource(name="annotationFactory")
	protected BeanFactory<T,RawAnnotation> annotationFactory;
	
	/**
	 * The factory is used for instantiating a new resource object
	 */
	@Resource(name="resourceFactory")
	protected BeanFactory<com.alvirio.nextprot.datamodel.resource.Resource, DbXref> resourceFactory;
	
	@Autowired protected PublicationDAO publicationDAO;
	@Autowired protected ExperimentalContextDAO contextDAO;

	/**
	 * The sequence identifier the loaded annotations belong to
	 */
	protected ThreadLocal<SequenceIdentifier> annotationSequenceIdentifier = new ThreadLocal<SequenceIdentifier>();
	
	/**
	 * Keeps the DbXref source of each synonym in order to connect it later to its equivalent in the DB
	 */
	protected ThreadLocal<Map<AnnotationSynonym , DbXref>> synonymDbXrefs	= new ThreadLocal<Map<AnnotationSynonym,DbXref>>();	
	protected Log logger	= LogFactory.getLog(getClass());

	Watcher watch = new Watcher("AnnotationLoader", false);

	@Override
	public void injectRelatedEntity(BaseBean relatedEntity) {
		// Must be called on the loading thread before load, since every lookup reads this
		// thread-local identifier.
		this.annotationSequenceIdentifier.set( (SequenceIdentifier)relatedEntity);
	}
	
	/**
	 * Lookup order: identifier synonym first, then accession-code synonym, then similarity within
	 * the same datasource. Returns null when nothing matches.
	 */
	protected T getAnnotationFromSequenceIdentifier(T annotation) {
		
		AnnotationVisitorHelper helper = new AnnotationVisitorHelper(annotation);
		
		// Tries to retrieve the annotation by identifier synonym
		T annotFromIdentifier = (T)annotationSequenceIdentifier.get().retrieveAnnotationBySynonym(annotation.getAnnotationSynonyms(), SynonymType.IDENTIFIER, annotation.getDatasource());
		
		// A variant not found by identifier skips the accession-code lookup and goes straight to
		// similarity.
		if (annotFromIdentifier == null && helper.isVariant()) {
			
			return (T)getVariantFromSequenceIdentifier(helper.getVariant());
		}
		
		if (annotFromIdentifier == null){
			
			annotFromIdentifier = (T)annotationSequenceIdentifier.get().retrieveAnnotationBySynonym(annotation.getAnnotationSynonyms(), SynonymType.ACCESSION_CODE, annotation.getDatasource());
		}
		if (annotFromIdentifier == null){
			
			annotFromIdentifier = (T)annotationSequenceIdentifier.get().retrieveSimilarAnnotation(annotation, annotation.getDatasource(), true); 
		}
		return annotFromIdentifier; 
	}
	
	protected Variant getVariantFromSequenceIdentifier(Variant variant){
		
		Annotation annot = annotationSequenceIdentifier.get().retrieveSimilarAnnotation(variant, variant.getDatasource(), true); 
		
		if (annot != null){ 
			
			AnnotationVisitorHelper helper = new AnnotationVisitorHelper(annot);
			return helper.getVariant();
		}

		return null;		
	}
	
	protected void setDefaultValuesUponInsert(T annotation) {
		
		// Names come from the identifier's counter, so they are unique per sequence identifier.
		annotation.setUniqueName(uniqueNameGenerator());
		
		annotationSequenceIdentifier.get().addAnnotation(annotation);
		
		// One map per inserted annotation, so every synonym keeps its xref until processSynonymDbXrefAssociation.
		synonymDbXrefs.set(new HashMap<AnnotationSynonym, DbXref>());
		if (annotation.getAnnotationSynonyms() != null) 
			for (AnnotationSynonym synonym : annotation.getAnnotationSynonyms())
				setDefaultValuesUponInsert(synonym);

	}
	
	private void setDefaultValuesUponInsert(AnnotationSynonym synonym) {
		
		// isMain defaults to false when unset; a value already given is kept.
		if (synonym.getIsMain() == null) synonym.setIsMain(false);
		
		// Synonyms added to an already stored annotation may come before any insert on this thread.
		if (synonymDbXrefs.get() == null) synonymDbXrefs.set(new HashMap<AnnotationSynonym, DbXref>());

		if (synonym.getSource() != null ) { 
		
			ResourceVisitorHelper helper = new ResourceVisitorHelper(synonym.getSource());
			if (helper.isDbXref()) {
				synonymDbXrefs.get().put(synonym, helper.getDbXref()); 
				// The raw xref is held in synonymDbXrefs and the source is cleared;
				// processSynonymDbXrefAssociation later sets the database equivalent as source.
				synonym.setSource(null);
			}
		}

	}
	
	/**
	 * 
	 * @param wrapper		A wrapper containing the new annotation to insert
	 * @return				true if the insert should proceed and an annotation updated or inserted
	 */
	protected boolean proceedWithInsert(E wrapper) { return true; }

	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	public T load(E wrapper){
		
		return processLoad(wrapper);
	}
	
	
	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	public List<T> load(List<E> wrappers){
	
		List<T> dbAnnotations = new ArrayList<T>();
		for (E wrapper : wrappers) {
			T dbAnnotation = processLoad(wrapper);
			if (logger.isDebugEnabled()) logger.debug("LOADED: "+dbAnnotation);
			// Entries are null for wrappers the factory turned into no bean.
			dbAnnotations.add(dbAnnotation);
		}
		
		return dbAnnotations;

	}
	
	@Override
	@SuppressWarnings("unchecked")
	protected final T processLoad(E wrapper){
		// Reset to IGNORE on each load; later steps raise it to INSERT or UPDATE.
		dbAction.set(DbAction.IGNORE); 
		watch.start();
		T annotation = null;
		
		//Instantiates the object to insert or update
		annotation = (T)annotationFactory.getBean(wrapper);
		
		// A null bean from the factory ends the load with null.
		if (annotation == null){
			return null;
		}
		
		watch.stop("annotationFactory");		
		watch.start();
		
		//Retrieves a similar annotation based on synonyms or similarity
		T dbAnnotation = getAnnotationFromSequenceIdentifier(annotation);
		watch.stop("getAnnotation");
		watch.start();

		//If the annotation is not stored in the database at all
		if (dbAnnotation == null) { 

			if (!proceedWithInsert(wrapper)) { 
					
				logger.info("Annotation is not inserted: "+annotation.toString());
				// The factory object is returned unsaved: no associations are processed and
				// nothing is flushed.
				return annotation; 
				
			} else {
				
				dbAnnotation = annotation;
				
				setDefaultValuesUponInsert(dbAnnotation);
				
				dbAction.set(DbAction.INSERT);
			}
		}
		
		watch.stop("insert");
		watch.start();
			
			
		// Runs before the property comparison and works on the stored collections when the
		// annotation already exists.
		processAssociations(dbAnnotation, wrapper);
		watch.stop("processAssociations");		
		watch.start();
		
		
		//Manages the annotation update (if it has already been inserted previously). In that case, we need to look at each properties
		//and copy them from the original annotation.
		if (dbAction.get().compareTo(DbAction.INSERT) > 0) {
	
			// Skipped while the action is still INSERT. On insert, dbAnnotation is the factory
			// object itself, so there is nothing to copy into it.
			boolean modified = copyProperties(annotation, dbAnnotation);
			// The non-short-circuit |= runs every update even after one has reported a change, so
			// a changed description never keeps the cv term from being applied.
			modified |= updateDescription(annotation, dbAnnotation);
			modified |= updateCvTerm(dbAnnotation, annotation);
			// Replaces only an action ranked after UPDATE in DbAction order; actions ranked at or
			// before UPDATE are kept.
			if (modified && dbAction.get().compareTo(DbAction.UPDATE) > 0) dbAction.set(DbAction.UPDATE);
			
		}

		watch.stop("update");
		
		// Flushed only after associations and property updates are applied.
		flushBean(dbAnnotation);
		
		watch.print();

		return dbAnnotation;
	}
	
	/**
	 * Manage all the association of this annotation : annotation resource associations, synonyms, properties, etc.
	 * @param dbAnnotation	The updated or inserted annotation
	 * @param rawAnnotation	Wraps the annotation along with resources used for the associations.
	 */
	protected void processAssociations(T dbAnnotation, E rawAnnotation) {
		
		rawAnnotation.setDbAnnotation(dbAnnotation);
		
		Set<DbXref> xrefs = new HashSet<DbXref>();
		if(rawAnnotation.getResourceAssocs() != null){
			for(AnnotationResourceAssoc assoc:rawAnnotation.getResourceAssocs()){
				ResourceVisitorHelper helper = new ResourceVisitorHelper(assoc.getResource());
				// The placeholder accession CURRENT_ACC stands for the sequence identifier's own
				// xref. It is rewritten in place, so the database lookup in
				// processAssociationWithResources sees the real accession.
				if(helper.getDbXref().getAccession().equals("CURRENT_ACC")){
					helper.getDbXref().setAccession(annotationSequenceIdentifier.get().getDbXref().getAccession());
				}
				xrefs.add(helper.getDbXref());
			} 
		}
		
		// Computed once, so resource associations, synonyms and properties all follow the same
		// removal rule.
		Boolean areAssociationsRemovable = areAssociationsRemovable(dbAnnotation, new CvDatasource(rawAnnotation.getDatasource()));
		
		//Process the associations with resources 
		processAssociationWithResources(dbAnnotation, rawAnnotation, areAssociationsRemovable);
		
		// Process the annotation synonyms
		processAnnotationSynonyms(dbAnnotation, rawAnnotation.getSynonyms(), areAssociationsRemovable); 

		//Connects the synonym sources to their xrefs in the database
		processSynonymDbXrefAssociation(dbAnnotation);

		// Process the annotation properties 
		processAnnotationProperties(dbAnnotation, rawAnnotation.getProcessedProperties(), areAssociationsRemovable);

		
		AnnotationVisitorHelper helper = new AnnotationVisitorHelper(dbAnnotation);
		
		if (helper.isFeature()){
			// Features must arrive with at least one position, or processFeaturePositions throws.
			processFeaturePositions(helper.getFeature(), rawAnnotation.getProcessedFeaturePositions());
		}
	}
	
	// Associations are only removable when loading from the annotation's own datasource,
	// except for Uniprot variants having object relationships
	protected boolean areAssociationsRemovable(Annotation dbAnnotation, CvDatasource datasource){
			
			if(!dbAnnotation.getDatasource().equals(datasource)){
				return false;
			}
		    
			AnnotationVisitorHelper dbHelper =  new AnnotationVisitorHelper (dbAnnotation);

			// Uniprot variants that carry object relationships keep their existing associations
			// even when loaded from their own datasource.
			if(dbHelper.isVariant() && datasource.getCvName().equals("Uniprot") && dbAnnotation.getObjectRelationships() != null && dbAnnotation.getObjectRelationships().size() >0){ 
				return false;
			}
			return true;
			
		}

	
	/**
	 * Update CvTerm if necessary : could happen if first upsert has not defined CvTerm and another data integration rule 
	 * can affect CvTerm.
	 * @return true if the cv term has been modified, false otherwise
	 */
	private boolean updateCvTerm(T dbAnnotation, T annotation){
		
		// A missing new cv term never clears the stored one.
		if ( annotation.getCvTerm() == null){
			return false;
		}
		
		
		if ((dbAnnotation.getCvTerm() != null)  && (dbAnnotation.getCvTerm().equals(annotation.getCvTerm()))){
			return false;
		}
		
		dbAnnotation.setCvTerm(annotation.getCvTerm());
		return true;
	}

	/**
	 * Adds the new synonyms to the annotation and, if the associations are removable,
	 * removes the synonyms that are no longer present.
	 *
	 * @param dbAnnotation
	 * @param synonyms			The synonyms from the new raw annotation object
	 * @param areAssocRemovable
	 */
	private void processAnnotationSynonyms(T dbAnnotation, List<AnnotationSynonym> synonyms, Boolean areAssocRemovable) {
		
		CollectionComparator<AnnotationSynonym> comparator = new CollectionComparator<AnnotationSynonym>(dbAnnotation.getAnnotationSynonyms(), synonyms);
			
		// Stale synonyms are detached and also deleted. New synonyms are always added, whether or
		// not removal is allowed.
		if (areAssocRemovable){
			//Remove the annotation synonyms on the old file that are not on the new one

			for (AnnotationSynonym syn:comparator.getOnlyInFirstCollection()) {
				
				dbAnnotation.removeSynonym(syn);
				
				beanDAO.remove(syn);
			}	
		}
		
		//Add the new annotation synonyms
		for (AnnotationSynonym syn: comparator.getOnlyInSecondCollection()){
			
			
			// Defaults isMain and moves any DbXref source into synonymDbXrefs.
			setDefaultValuesUponInsert(syn);

			dbAnnotation.addSynonym(syn);
		}

		
		updateDbAction(comparator);

	}
	
	/**
	 * The annotation contains different properties.
	 * @param dbAnnotation
	 * @param properties The properties of the annotation from the new raw annotation object
	 * @param areAssocRemovable 
	 */
	private void processAnnotationProperties(T dbAnnotation, Collection<AnnotationProperty> properties, Boolean areAssocRemovable) {
		
		CollectionComparator<AnnotationProperty> comparator = new CollectionComparator<AnnotationProperty>(dbAnnotation.getAnnotationProperties(),properties);
		
		// Old properties are only detached here, not deleted through beanDAO.
		if (areAssocRemovable){
			//Remove the old annotation properties
			for (AnnotationProperty property: comparator.getOnlyInFirstCollection()){
				dbAnnotation.removeProperty(property);
			}
		}
		
		//Add the new annotation properties
		for (AnnotationProperty property: comparator.getOnlyInSecondCollection()){
			dbAnnotation.addProperty(property);
		}
		
		//Update properties which are in db and in the file with the new property value
		for(AnnotationProperty dbProperty: comparator.getCommonElements().keySet()){
			AnnotationProperty property = comparator.getCommonElements().get(dbProperty);
			dbProperty.setCvTermValue(property.getCvTermValue());
		}
		
		updateDbAction(comparator);
	}
	


	/**
	 * For all the positions sent by the parser, removes the old positions of the feature and adds the new ones
	 * @param dbFeature
	 * @param positions
	 */
	protected void processFeaturePositions(Feature dbFeature, List<SequencePosition> positions) {
		if (positions != null && positions.size() != 0) {
			
			SequencePositionConverter converter = new SequencePositionConverter();
			// Positions are collected in a HashSet, so positions that compare equal are kept once.
			Set<IdentifierFeaturePosition> newPositions = new HashSet<IdentifierFeaturePosition>(converter.sequencePositions2IdentifierFeaturePositions(positions));
			
			// Position removal does not depend on areAssociationsRemovable; the new positions
			// always replace the old ones.
			CollectionComparator<IdentifierFeaturePosition> comparator = new CollectionComparator<IdentifierFeaturePosition>(dbFeature.getIdentifierFeaturePositions(),newPositions);
			
			//Remove old annotation positions
			for (IdentifierFeaturePosition featurePosition : comparator.getOnlyInFirstCollection()){
				
				dbFeature.removePosition(featurePosition);
				beanDAO.remove(featurePosition);
			}			
			
			//Add new annotation positions
			for (IdentifierFeaturePosition featurePosition : comparator.getOnlyInSecondCollection()){
				dbFeature.addPosition(featurePosition);
			}
			
			updateDbAction(comparator);
		}
		else{
			// A null or empty position list aborts the whole load of the feature.
			throw new IllegalArgumentException("A feature MUST have at least one position");
		}				
		
	}

	/**
	 * Searches the given associations for the first one pointing to the same database resource
	 * with the same evidence code
	 * 	 
	 * @param assoc			A raw resource association
	 * @param resources2Db	The resources from the database corresponding to the raw resources
	 * @param assocs		The list of association contained by the annotation
	 * @return				The matching resource association, or null
	 */
	private AnnotationResourceAssoc retrieveAnnotationResourceAssoc(AnnotationResourceAssoc assoc,
			Map<com.alvirio.nextprot.datamodel.resource.Resource, com.alvirio.nextprot.datamodel.resource.Resource> resources2Db, 
			Collection<AnnotationResourceAssoc> assocs) {
		
		if (assocs == null) return null;
		
		// Null when the raw resource has no database equivalent; such an association never
		// matches.
		com.alvirio.nextprot.datamodel.resource.Resource resource = resources2Db.get(assoc.getResource());
		for (AnnotationResourceAssoc a : assocs) {
			
			boolean evidenceCodeEquals = false;
			// Evidence codes match when both are null or both are equal.
			evidenceCodeEquals |= assoc.getEvidenceCode() == null && a.getEvidenceCode() == null;
			evidenceCodeEquals |= assoc.getEvidenceCode() != null && assoc.getEvidenceCode().equals(a.getEvidenceCode());
			// The first stored association that matches wins. Two raw associations can therefore
			// pair with the same stored one, and the later put at line 516 overwrites the earlier.
			if (resource != null && resource.getId().equals(a.getResource().getId()) && evidenceCodeEquals)
				return a;
		}
		return null;
	}
	
	/**
	 * Manages all the resource associations the NEW annotation points to (Publications, DBXRef, etc).
	 * And adds them if they did not exist previously
	 */
	private void processAssociationWithResources(Annotation dbAnnot, RawAnnotation rawAnnot, Boolean areAssocRemovable) {
		
		Map<com.alvirio.nextprot.datamodel.resource.Resource, com.alvirio.nextprot.datamodel.resource.Resource> resources2Db = getResourcesFromDb(rawAnnot.getResourceAssocs());
		
		HashMap<Integer, com.alvirio.nextprot.datamodel.resource.Resource> evidenceTag2Db = getEvidenceTagResourcesFromDb(rawAnnot.getEvidenceTags());
		// Evidence tag resources are mapped to themselves so that, once line 502 swaps them into
		// the associations, the lookup at line 543 still finds them.
		for (Integer key: evidenceTag2Db.keySet()) resources2Db.put(evidenceTag2Db.get(key), evidenceTag2Db.get(key));
		
		if (rawAnnot.getResourceAssocs() != null) {
			for (AnnotationResourceAssoc assoc: rawAnnot.getResourceAssocs()) {
				
				ResourceVisitorHelper helper = new ResourceVisitorHelper(assoc.getResource());
				if (!helper.isDbXref()) continue;
				
				DbXref xref = helper.getDbXref();
				
				if (xref.getCvDatabase().getCvName().equals("EvidenceTag")) {
					// The accession of an EvidenceTag xref must be an integer; Integer.valueOf
					// throws NumberFormatException otherwise.
					Integer key = Integer.valueOf(xref.getAccession());
					// An unknown tag leaves the resource null. Such an association matches nothing
					// in retrieveAnnotationResourceAssoc and is then skipped when new associations
					// are added.
					assoc.setResource(evidenceTag2Db.get(key));
				}
			}
		}
		
		// Raw and stored associations are paired by hand rather than with CollectionComparator,
		// because a match means the same database resource id and the same evidence code, not
		// equals().
		HashMap<AnnotationResourceAssoc, AnnotationResourceAssoc> commonElements = new HashMap<AnnotationResourceAssoc, AnnotationResourceAssoc>();
		List<AnnotationResourceAssoc> onlyInSecondCollection = new ArrayList<AnnotationResourceAssoc>();
		List<AnnotationResourceAssoc> onlyInFirstCollection = new ArrayList<AnnotationResourceAssoc>();
		if (rawAnnot.getResourceAssocs() != null){

			for (AnnotationResourceAssoc assoc: rawAnnot.getResourceAssocs()) {
				AnnotationResourceAssoc commonAssoc = this.retrieveAnnotationResourceAssoc(assoc, resources2Db, dbAnnot.getAnnotationResourceAssocs());
							
				if (commonAssoc!=null) {
					commonElements.put(commonAssoc, assoc);
				}else{
					onlyInSecondCollection.add(assoc);
				} 
			}
		}
		
		if (dbAnnot.getAnnotationResourceAssocs() != null){
			for (AnnotationResourceAssoc dbAssoc : dbAnnot.getAnnotationResourceAssocs()){
				if(!commonElements.containsKey(dbAssoc)){
					onlyInFirstCollection.add(dbAssoc);
				}
			}
		}
		
		//Removing old dbxrefs associations which are not in new file
		if(areAssocRemovable){
			
			for(AnnotationResourceAssoc assoc: onlyInFirstCollection){
				
				dbAnnot.removeResourceAssoc(assoc, false);
			}
		}
		
		//Adding new dbxrefs associations (existing in file but not in db)
		for(AnnotationResourceAssoc assoc: onlyInSecondCollection){
			
			com.alvirio.nextprot.datamodel.resource.Resource newResource = resources2Db.get(assoc.getResource());
			
			// Raw resources with no database equivalent are dropped without notice.
			if (newResource == null) {
				
				continue;
			}
			
			// The assigned-by datasource is resolved to its database entity by name.
			CvDatasource assignedBy = assoc.getAssignedBy() != null ? getCvDatasourceFromDb(assoc.getAssignedBy().getCvName()) : null;
			
			AnnotationResourceAssoc dbAssoc = new AnnotationResourceAssoc(dbAnnot,newResource,assoc.getEvidenceCode(),assignedBy,assoc.getType(), false);
			
			updateResourceAssociation(dbAssoc, assoc, dbAnnot.getDatasource());	
		}
		
		//Updating the resource association for common dbxrefs ( in file and in db) 
		for(AnnotationResourceAssoc dbAssoc: commonElements.keySet()){
			AnnotationResourceAssoc assoc = commonElements.get(dbAssoc);

			updateResourceAssociation(dbAssoc, assoc, dbAnnot.getDatasource());	
		}
	}
	
	/**
	 * Fills a missing assigned-by with UniProtKB, both as field and as property; values already
	 * set are kept.
	 */
	protected void initEvidenceTagResourceAssociation(AnnotationResourceAssoc assoc) {
		
		if (assoc.getAssignedBy() == null)
			assoc.setAssignedBy(getCvDatasourceFromDb("UniProtKB"));
		
		if (assoc.retrievePropertyByName("assigned by") == null)
			assoc.addProperty(new AnnotationResourceAssocProperty("assigned by", "UniProtKB"));
		
	}
	
	/**
	 * Update a resource association that exist in the db when something has changed in the resource.
	 * @param dbAssoc
	 * @param assoc
	 * @param datasource 
	 */
	protected void updateResourceAssociation(AnnotationResourceAssoc dbAssoc, AnnotationResourceAssoc assoc, CvDatasource datasource) {
		
		// Type, negative evidence, quality and assigned-by are overwritten from the raw
		// association; a raw association without assigned-by clears it.
		dbAssoc.setType(assoc.getType());
		dbAssoc.setIsNegativeEvidence(assoc.getIsNegativeEvidence());
		dbAssoc.setQualityQualifier(assoc.getQualityQualifier());
		
		CvDatasource assignedBy = assoc.getAssignedBy() != null ? getCvDatasourceFromDb(assoc.getAssignedBy().getCvName()) : null;
		dbAssoc.setAssignedBy(assignedBy);
		
		processAssociationWithMetadata(dbAssoc, assoc);
		
		processAssociationWithExperimentalContext(dbAssoc, assoc);

		processAssociationWithResourceProperties(dbAssoc, assoc.getAnnotationResourceAssocProperties());
		
		processResourceProperties(datasource, dbAssoc.getResource(), assoc.getResource());
	}

	// Links the metadata document to the xref of the associated resource when no document is linked yet
	private void processAssociationWithMetadata(AnnotationResourceAssoc dbAssoc, AnnotationResourceAssoc assoc) {
		
		// Only raw associations carrying a Metadata property link a document.
		AnnotationResourceAssocProperty mdataProperty = assoc.retrievePropertyByName("Metadata");
		
		if (mdataProperty == null) return;
		
		ResourceVisitorHelper helper = new ResourceVisitorHelper(dbAssoc.getResource());

		DbXref dbXref = null;

		if (helper.isDbXref()) dbXref = helper.getDbXref();
		else if (helper.isPublication()) {
			
			Publication publi = helper.getPublication();
			
			// Publications other than articles and submissions leave dbXref null and lead to the
			// AssociationException below.
			if      (publi.getPublicationType().equals(PublicationType.ARTICLE))    dbXref = helper.getPublication().getPubmedDbXref();
			else if (publi.getPublicationType().equals(PublicationType.SUBMISSION)) dbXref = helper.getPublication().getSubmissionDbXref();
		}
		
		if (dbXref != null) {
			
			resourceFactory.clearCache();
			
			Long mdataId = null;
			
			try {
				mdataId = publicationDAO.findDocumentIdByXref(dbXref.getAccession(), dbXref.getCvDatabase().getCvName());
			}
			catch (NonUniqueResultException e) { return; }
			
			// A document is added only when none is found for the xref.
			if (mdataId == null) {
				
				mdataId = publicationDAO.findPublicationIdByXref(mdataProperty.getPropertyValue(), "neXtProtDoc");
				
				Publication dbMdata = publicationDAO.getById(mdataId);
				
				dbXref.addDocument(dbMdata);
				beanDAO.save(dbXref);
			} 
		}
		else throw new AssociationException("The documented resource must be a xref or a pubmed publication:" + dbAssoc.getResource());
		
	}
	
	private void processAssociationWithExperimentalContext(AnnotationResourceAssoc dbAssoc, AnnotationResourceAssoc assoc) {
		
		// Without a context or its synonyms, the stored context is left unchanged.
		if (assoc.getExperimentalContext() == null || assoc.getExperimentalContext().getContextSynonyms() == null) return;
				
		String md5 = assoc.getExperimentalContext().getMd5();
		
		// Only the first synonym is used. An empty synonym set makes iterator().next() throw
		// NoSuchElementException.
		String contextSynonym = ((ExperimentalContextSynonym) assoc.getExperimentalContext().getContextSynonyms().iterator().next()).getSynonymName();

		// The md5 takes precedence over the synonym when both are present.
		ExperimentalContext context = (md5 != null) ? contextDAO.findByMd5(md5) : contextDAO.findBySynonym(contextSynonym);

		dbAssoc.setExperimentalContext(context);
	}


	private void processAssociationWithResourceProperties(AnnotationResourceAssoc dbAssoc, Set<AnnotationResourceAssocProperty> properties) {
	
		// Null or empty raw properties leave the stored ones untouched. Otherwise stale ones are
		// removed regardless of datasource.
		if (properties == null || properties.isEmpty()) return;
		
	
		CollectionComparator<AnnotationResourceAssocProperty> comparator = new CollectionComparator<AnnotationResourceAssocProperty>(dbAssoc.getAnnotationResourceAssocProperties(), properties);
		
		//Removing old resource association properties
		for(AnnotationResourceAssocProperty property: comparator.getOnlyInFirstCollection()){
		
			dbAssoc.removeProperty(property);
		}
		
		//Adding new association properties
		for (AnnotationResourceAssocProperty property: comparator.getOnlyInSecondCollection()){
			
			dbAssoc.addProperty(property);
		}
		
	}
	
	
	/**
	 * The properties of some resources should be updated. Those properties are stored as ResourceProperty.
	 * 
	 * @param datasource the datasource of the loaded annotation
	 * @param dbResource cannot be null
	 * @param resource the raw resource holding the new properties
	 */
	private void processResourceProperties(CvDatasource datasource, com.alvirio.nextprot.datamodel.resource.Resource dbResource, com.alvirio.nextprot.datamodel.resource.Resource resource) {
		
		if(!areResourcePropertiesUpdatable(datasource, dbResource)){
			return;
		}
		
		Set<ResourceProperty> properties = resource.getResourceProperties();
		
		// Null raw properties count as empty, so all stored properties of an updatable resource
		// are removed.
		if(properties == null){
			properties = new HashSet<ResourceProperty>();
		}
		
		CollectionComparator<ResourceProperty> comparator = new CollectionComparator<ResourceProperty>(dbResource.getResourceProperties(), properties);
		
		// remove old ResourceProperty
		for(ResourceProperty property: comparator.getOnlyInFirstCollection()){
			dbResource.removeProperty(property);
		}
		
		// add new ResourceProperty
		for (ResourceProperty property: comparator.getOnlyInSecondCollection()){
			dbResource.addProperty(property);
		}
	}
	

	/**
	 * 
	 * Checks whether the properties of a the resource is updatable (according to the resource loaded).
	 * Only Cosmic xrefs loaded from the Cosmic datasource are updatable.
	 */
	private boolean areResourcePropertiesUpdatable(CvDatasource datasource, com.alvirio.nextprot.datamodel.resource.Resource dbResource) {
		
		// Only Cosmic xrefs loaded from the Cosmic datasource are updated.
		if(!datasource.getCvName().equals("Cosmic")){
			return false;
		}
		
		ResourceVisitorHelper helper = new ResourceVisitorHelper(dbResource);
		if(!helper.isDbXref()){
			return false;
		}
		
		if(!helper.getDbXref().getCvDatabase().getCvName().equals("Cosmic")){
			return false;
		}
		return true;
		}
	
	
	/**
	 * An annotation synonym has the possibility to point to xref.
	 * Sets the source of each synonym to the database equivalent of its recorded xref.
	 */
	public void processSynonymDbXrefAssociation(Annotation dbAnnot) {

		if (dbAnnot.getAnnotationSynonyms() == null) return;

		// No map is bound when no synonym default was set on this thread.
		if(synonymDbXrefs.get() == null)return;

		for (AnnotationSynonym syn: dbAnnot.getAnnotationSynonyms()) {

			DbXref xref = synonymDbXrefs.get().get(syn);

			if (xref != null) {

				syn.setSource(getDbXrefFromDb(xref));

			}
		}
	}

	
	/**
	 * The description is a single attribute of the annotation, so only the last one is saved.
	 * @param annotation
	 * @param dbAnnotation
	 * 
	 * @return true if the description has been modified, false otherwise
	 */
	private boolean updateDescription(Annotation annotation, Annotation dbAnnotation) {
		
		// First case :  no description in db 
		if (!StringUtils.hasText(dbAnnotation.getDescription())) {
			
			if (!StringUtils.hasText(annotation.getDescription())) return false;
			else {

				dbAnnotation.setDescription(annotation.getDescription());
				dbAnnotation.setMd5(annotation.getMd5());
				return true;
			}
		} 
		
		// In the second case there is no description in the new set of properties, but there is one in db
		// -> we don't do anything 
		else if (!StringUtils.hasText(annotation.getDescription()))	return false; 
		
		// Third case:  updated the description
		else if (dbAnnotation.getMd5().equals(annotation.getMd5()))	return false;			// Same MD5 means same description
			
		// Reached only when both descriptions have text and their md5 values differ. The stored
		// md5 must therefore be set whenever a stored description is.
		dbAnnotation.setDescription(annotation.getDescription());
		dbAnnotation.setMd5(annotation.getMd5());
		return true;
	}
	

	
	private Map<com.alvirio.nextprot.datamodel.resource.Resource, com.alvirio.nextprot.datamodel.resource.Resource> getResourcesFromDb(List<AnnotationResourceAssoc> assocs) {
		
		return getResourcesFromDbInBatch(assocs);
	}
		
	private Map<com.alvirio.nextprot.datamodel.resource.Resource, com.alvirio.nextprot.datamodel.resource.Resource> getResourcesFromDbInBatch(List<AnnotationResourceAssoc> assocs) {
	

		Map<com.alvirio.nextprot.datamodel.resource.Resource, com.alvirio.nextprot.datamodel.resource.Resource> resources = new HashMap<com.alvirio.nextprot.datamodel.resource.Resource, com.alvirio.nextprot.datamodel.resource.Resource>();

		if (assocs == null) return resources;
		
		
		//The accession and cv database name for a list of DbXref 
		List<DbXref> xrefs = new ArrayList<DbXref>();
		
		for (AnnotationResourceAssoc assoc : assocs){
			DbXref xref = new ResourceVisitorHelper(assoc.getResource()).getDbXref();
			// Evidence tags are resolved separately by getEvidenceTagResourcesFromDb.
			if (xref.getCvDatabase().getCvName().equals("EvidenceTag")) continue;
			// The trim changes the raw xref in place before lookup.
			xref.setAccession(xref.getAccession().trim());
			// Duplicate xrefs, by equals(), are looked up once.
			if (!xrefs.contains(xref)) xrefs.add(xref);
		}
	
		// The map is keyed by the raw resources, as resources2Db.get(assoc.getResource()) expects.
		return resourceFactory.getMappingBeans(xrefs);
	}
	
	private HashMap<Integer, com.alvirio.nextprot.datamodel.resource.Resource> getEvidenceTagResourcesFromDb(List<Integer> evidenceTags) {

		HashMap<Integer, com.alvirio.nextprot.datamodel.resource.Resource> resources = new HashMap<Integer, com.alvirio.nextprot.datamodel.resource.Resource>();

		if (evidenceTags == null || evidenceTags.isEmpty()) {

			return resources;
		}

		// Retrieves one by one which assoc has the tag inside
		for (IdentifierResourceAssoc assoc : annotationSequenceIdentifier.get().getIdentifierResourceAssocs()) {

			IdentifierResourceAssocProperty property = assoc.retrievePropertyByName("sp evidence key");

			if (property != null) {

				// The evidence key must be an integer, or Integer.valueOf throws. If several
				// associations share a key, the last one scanned wins.
				Integer key = Integer.valueOf(property.getPropertyValue());

				if (evidenceTags.contains(key))	resources.put(key, beanDAO.getById(com.alvirio.nextprot.datamodel.resource.Resource.class, assoc.getResource().getId()));
			}
			
		}
		// Reports the evidence tags that are not mapped to a resource
		for (Integer key : evidenceTags) {
			// Unmapped tags are only reported on standard error; the load continues without them.
			if (!resources.containsKey(key))
				System.err.println("WARNING: Evidence tag [" + key + "] is not found for the identifier [" + annotationSequenceIdentifier.get().getUniqueName() + "]");
		}
		return resources;
	}
	
	public String uniqueNameGenerator() {
		return annotationSequenceIdentifier.get().getNextAnnotationUniqueName();
	}

	@Override
	protected List<String> getAdditionalPropertiesToIgnore() {
		return additionalPropertiesToIgnore;

	}

}
