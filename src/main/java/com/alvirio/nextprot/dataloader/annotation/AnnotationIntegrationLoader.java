/*
 * Builds integrated annotations, tagged with the "NextProt integration" datasource, from the
 * source annotations of one sequence identifier. In single mode, processLoad looks for a matching
 * integrated annotation or creates one, merges the scalar fields into it, and copies across
 * whatever associations it lacks. In batch mode, processLoadInBatch groups the input by
 * similarity. Each group of two or more yields a new SUPER annotation whose members are marked
 * CHILD, and each lone annotation is marked SINGLE. The target sequence identifier is per-thread
 * state, and injectRelatedEntity must set it before either load method runs.
 */
package com.alvirio.nextprot.dataloader.annotation;

import com.alvirio.nextprot.dataloader.AbstractBaseLoader;
import com.alvirio.nextprot.dataloader.CollectionComparator;
import com.alvirio.nextprot.dataloader.DbAction;
import com.alvirio.nextprot.dataloader.Watcher;
import com.alvirio.nextprot.datamodel.BaseBean;
import com.alvirio.nextprot.datamodel.annotation.Annotation;
import com.alvirio.nextprot.datamodel.annotation.AnnotationProperty;
import com.alvirio.nextprot.datamodel.annotation.AnnotationProteinAssoc;
import com.alvirio.nextprot.datamodel.annotation.AnnotationRelationship;
import com.alvirio.nextprot.datamodel.annotation.AnnotationResourceAssoc;
import com.alvirio.nextprot.datamodel.annotation.AnnotationResourceAssocProperty;
import com.alvirio.nextprot.datamodel.annotation.AnnotationSynonym;
import com.alvirio.nextprot.datamodel.annotation.Annotations;
import com.alvirio.nextprot.datamodel.annotation.Feature;
import com.alvirio.nextprot.datamodel.annotation.IdentifierFeaturePosition;
import com.alvirio.nextprot.datamodel.annotation.ProteinFeaturePosition;
import com.alvirio.nextprot.datamodel.annotation.Variant;
import com.alvirio.nextprot.datamodel.cv.CvDatasource;
import com.alvirio.nextprot.datamodel.identifier.SequenceIdentifier;
import com.alvirio.nextprot.datamodel.type.annotation.AnnotationCategory;
import com.alvirio.nextprot.datamodel.type.cv.CvTermRelationshipType;
import com.alvirio.nextprot.datamodel.type.cv.IntegratedAnnotationType;
import com.alvirio.nextprot.datamodel.type.cv.SynonymType;
import com.alvirio.nextprot.datamodel.util.ProxyHelper;
import com.alvirio.nextprot.datamodel.visitor.helper.AnnotationVisitorHelper;
import com.alvirio.nextprot.exception.LoaderException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring service bean. Incoming beans of type E are cast to T and used directly as source
 * annotations.
 */
@Service("annotationIntegrationLoader")
@SuppressWarnings("unchecked")
public class AnnotationIntegrationLoader<T extends Annotation, E extends Annotation> extends AbstractBaseLoader<T, E> {

	/**
	 * Returned by getAdditionalPropertiesToIgnore. uniqueName and datasource are set explicitly on
	 * new annotations, and description is combined by updateDescription.
	 */
	protected List<String> additionalPropertiesToIgnore = Arrays
			.asList(new String[] { "uniqueName", "datasource", "internalDateInfo", "description" });
	/**
	 * Holds the sequence identifier for the current thread. Every lookup, addAnnotation and
	 * unique-name call reads it, so it must be set before any load.
	 */
	protected ThreadLocal<SequenceIdentifier> annotationSequenceIdentifier = new ThreadLocal<SequenceIdentifier>();
	/**
	 * Per-thread cache of the integration datasource row, filled on first use by
	 * getNextprotIntegrationDatasource.
	 */
	protected ThreadLocal<CvDatasource> nextprotIntegrationDatasource = new ThreadLocal<CvDatasource>();
	protected Log logger = LogFactory.getLog(this.getClass());

	/**
	 * Times each step of processLoad and processAssociations; the results are printed at the end
	 * of processLoad.
	 */
	Watcher watch = new Watcher("AnnotationIntegrationLoader", false);

	/**
	 * These counters accumulate on the shared bean instance across all calls and are never reset.
	 * They only feed the debug log.
	 */
	int annotationsSkipped = 0;
	int annotationsTotal = 0;

	int entriesCount = 0;
	int entriesMergeCount = 0;

	@Override
	public void injectRelatedEntity(BaseBean relatedEntity) {
		annotationSequenceIdentifier.set((SequenceIdentifier) relatedEntity);
	}

	@Override
	protected List<T> processLoadInBatch(List<E> wrappers) {
		boolean mergedEntry = false;
		// Each batch call counts as one entry. entriesMergeCount rises at most once per call,
		// guarded by mergedEntry.
		entriesCount++;
		// Starts from IGNORE. Every bean that is written has INSERT set just before its flush.
		dbAction.set(DbAction.IGNORE);
		getNextprotIntegrationDatasource();
		// Keys identify similarity groups and each value is the list of annotations in that group.
		// Sorting the keys makes the processing order, and so the unique-name order, repeatable.
		Map<Integer, ?> groupedAnnotation = Annotations.groupAnnotationsBySimilarity((List<Annotation>) (List) wrappers);
		List<Integer> sortedAnnotations = new ArrayList(groupedAnnotation.keySet());
		Collections.sort(sortedAnnotations);
		int annotationsCount = sortedAnnotations.size();
		annotationsTotal += annotationsCount;
		int annotationsMergeCount = 0;
		for (Integer groupedAnnotationsKey : sortedAnnotations) {
			List<T> similarAnnotations = (List<T>) groupedAnnotation.get(groupedAnnotationsKey);
			// Example: a group of three similar annotations creates one SUPER annotation and
			// flushes four beans, three CHILD then the SUPER, adding 3 to annotationsMergeCount.
			if (similarAnnotations.size() > 1) {
				if (!mergedEntry) {
					entriesMergeCount++;
					mergedEntry = true;
				}

				T integratedAnnotation = null;
				for (T annotation : similarAnnotations) {
					annotationsMergeCount++;
					if (integratedAnnotation == null) {
						// The first member is the template for the SUPER annotation.
						// setDefaultValuesUponInsert then gives it a unique name and attaches it
						// to the sequence identifier.
						integratedAnnotation = createAnnotation(annotation);
						integratedAnnotation.setIntegrationType(IntegratedAnnotationType.SUPER);
						setDefaultValuesUponInsert(integratedAnnotation);
					}
					// Reset for every member, so that each CHILD, and finally the SUPER, is
					// flushed as an insert.
					dbAction.set(DbAction.INSERT);
					updateDescription(integratedAnnotation, annotation);
					updateCvTerm(integratedAnnotation, annotation);
					updateQualityQualifier(integratedAnnotation, annotation);

					processAssociations(integratedAnnotation, annotation);
					annotation.setIntegrationType(IntegratedAnnotationType.CHILD);
					// Members are flushed one by one inside the loop, while the SUPER annotation
					// is flushed only after all of them are merged.
					flushBean(annotation);
				}
				flushBean(integratedAnnotation);
			} else {
				annotationsSkipped++;
				skipEntry(similarAnnotations.get(0));
			}
		}
		logger.debug("Entries count " + entriesCount + " entries merged " + entriesMergeCount
				+ " annotations total count" + annotationsTotal + " annotations skiped: " + annotationsSkipped
				+ " annotations merged count " + annotationsMergeCount);

		// Batch mode returns null rather than the created annotations.
		return null;
	}

	/**
	 * A group with a single member gets no integrated copy; the source annotation itself is marked
	 * SINGLE and written.
	 */
	private void skipEntry(Annotation annotation) {
		annotation.setIntegrationType(IntegratedAnnotationType.SINGLE);
		dbAction.set(DbAction.INSERT);
		flushBean(annotation);
	}

	@Override
	protected final T processLoad(E bean) {

		// Stays IGNORE when an existing integrated annotation is found, unless a later step
		// changes it.
		dbAction.set(DbAction.IGNORE);

		getNextprotIntegrationDatasource();

		T annotation = (T) bean;
		watch.start();

		T dbAnnotation = getAnnotationFromSequenceIdentifier(annotation);
		watch.stop("getAnnotationFromSequenceIdentifier");

		watch.start();
		// No match found: a new integrated annotation is created and registered, and the action
		// switches to INSERT.
		if (dbAnnotation == null) {
			dbAnnotation = createAnnotation(annotation);
			setDefaultValuesUponInsert(dbAnnotation);
			dbAction.set(DbAction.INSERT);
		}
		watch.stop("createAnnotation");

		watch.start();
		// The scalar merges run before processAssociations, so association copying sees the merged
		// annotation.
		updateDescription(dbAnnotation, annotation);
		updateCvTerm(dbAnnotation, annotation);
		updateQualityQualifier(dbAnnotation, annotation);
		watch.stop("update");

		processAssociations(dbAnnotation, annotation);

		flushBean(dbAnnotation);

		watch.print();

		return dbAnnotation;
	}

	/**
	 * Variants are matched only by similarity. Other annotations are tried by IDENTIFIER synonym,
	 * then by ACCESSION_CODE synonym, then by similarity, and the first non-null hit wins. Null
	 * means no integrated counterpart exists yet.
	 */
	protected T getAnnotationFromSequenceIdentifier(T annotation) {
		AnnotationVisitorHelper helper = new AnnotationVisitorHelper(annotation);
		if (helper.isVariant())
			return (T) getVariantFromSequenceIdentifier(helper.getVariant());

		// A new datasource object holding only the name is used for matching, not the cached
		// database row.
		CvDatasource nextprotIntegrationDS = new CvDatasource("NextProt integration");
		T annotFromIdentifier = null;

		// Look up by synonyms
		annotFromIdentifier = (T) annotationSequenceIdentifier.get().retrieveAnnotationBySynonym(annotation.getAnnotationSynonyms(),
				SynonymType.IDENTIFIER, nextprotIntegrationDS);
		if (annotFromIdentifier == null)
			annotFromIdentifier = (T) annotationSequenceIdentifier.get()
					.retrieveAnnotationBySynonym(annotation.getAnnotationSynonyms(), SynonymType.ACCESSION_CODE,
							nextprotIntegrationDS);

		// Look up by similarity
		if (annotFromIdentifier == null)
			annotFromIdentifier = (T) annotationSequenceIdentifier.get().retrieveSimilarAnnotation(annotation,
					nextprotIntegrationDS, true);

		return annotFromIdentifier;
	}

	protected Variant getVariantFromSequenceIdentifier(Variant variant) {
		return (Variant) annotationSequenceIdentifier.get().retrieveSimilarAnnotation(variant,
				new CvDatasource("NextProt integration"), true);
	}

	/**
	 * Must run on every new integrated annotation before it is flushed. It takes the next unique
	 * name from the thread's sequence identifier and adds the annotation to it.
	 */
	protected void setDefaultValuesUponInsert(T annotation) {
		annotation.setUniqueName(uniqueNameGenerator());
		annotationSequenceIdentifier.get().addAnnotation(annotation);
	}

	/**
	 * Unwraps a possible proxy so that newInstance builds the concrete annotation subclass. It
	 * copies the properties, then overrides the annotation type and sets the integration
	 * datasource. Reflection failures are rethrown as LoaderException.
	 */
	protected T createAnnotation(T annot) {
		try {
			Annotation  instanciatedAnnot = (Annotation)ProxyHelper.getObjectImplementation(annot);
			// get an instance of Isoform, Variant, Feature,...
			Annotation npAnnot = (Annotation) instanciatedAnnot.getClass().newInstance();
			copyProperties(instanciatedAnnot, npAnnot);
			npAnnot.setCvAnnotationType(annot.getCvAnnotationType());
			npAnnot.setDatasource(getNextprotIntegrationDatasource());
			return (T) npAnnot;
		} catch (InstantiationException e) {
			throw new LoaderException(e);
		} catch (IllegalAccessException e) {
			throw new LoaderException(e);
		}
	}

	/**
	 * Shallow field copy into a fresh instance of the same runtime class. This needs an accessible
	 * no-argument constructor.
	 */
	protected <B extends BaseBean> B createBean(B bean) {
		try {
			B newBean = (B) bean.getClass().newInstance();
			copyProperties(bean, newBean);
			return newBean;
		} catch (InstantiationException e) {
			throw new LoaderException(e);
		} catch (IllegalAccessException e) {
			throw new LoaderException(e);
		}
	}

	/**
	 * Relationships are handled first; a DERIVES_FROM link from the integrated annotation back to
	 * the source is created last. Identifier feature positions are copied only when the integrated
	 * annotation is a feature.
	 */
	protected void processAssociations(T dbAnnotation, T annotation) {

		watch.start();
		processAnnotationRelationships(dbAnnotation, annotation);
		watch.stop("processAnnotationRelationships");
		watch.start();
		processAnnotationResourceAssociations(dbAnnotation, annotation.getAnnotationResourceAssocs());
		watch.stop("processAnnotationResourceAssociations");

		watch.start();
		processAnnotationSynonyms(dbAnnotation, annotation.getAnnotationSynonyms());
		watch.stop("processAnnotationSynonyms");

		watch.start();
		processAnnotationProperties(dbAnnotation, annotation.getAnnotationProperties());
		watch.stop("processAnnotationProperties");

		watch.start();
		processAnnotationProteinAssociations(dbAnnotation, annotation.getAnnotationProteinAssocs());
		watch.stop("processAnnotationProteinAssociations");

		watch.start();
		AnnotationVisitorHelper helper = new AnnotationVisitorHelper(dbAnnotation);
		if (helper.isFeature())
			processIdentifierFeaturePositions(helper.getFeature(), annotation.getIdentifierFeaturePositions());
		watch.stop("processIdentifierFeaturePositions");

		watch.start();
		// Only the constructor and the datasource are applied here; the object is not stored by
		// this method.
		AnnotationRelationship assoc = new AnnotationRelationship(dbAnnotation, annotation,
				CvTermRelationshipType.DERIVES_FROM);
		assoc.setDatasource(getNextprotIntegrationDatasource());
		watch.stop("AnnotationRelationship");
	}

	private boolean updateDescription(T dbAnnotation, T annotation) {
		// A null or empty source description leaves the integrated description untouched.
		// Otherwise mergeDescription combines the two.
		if (annotation.getDescription() == null || annotation.getDescription().length() == 0)
			return false;

		dbAnnotation.mergeDescription(annotation);

		return true;
	}

	private boolean updateCvTerm(T dbAnnotation, T annotation) {
		if (annotation.getCvTerm() == null)
			return false;

		// A non-null source CV term overwrites the integrated one, so in batch mode the last
		// member with a term wins.
		dbAnnotation.setCvTerm(annotation.getCvTerm());

		return true;
	}

	private boolean updateQualityQualifier(T dbAnnotation, T annotation) {
		if (annotation.getQualityQualifier() == null)
			return false;

		// Keeps the best quality qualifier among all qualifiers attached to
		// the same annotation
		if (dbAnnotation.getQualityQualifier() == null
				|| annotation.getQualityQualifier().compareTo(dbAnnotation.getQualityQualifier()) < 0) {
			dbAnnotation.setQualityQualifier(annotation.getQualityQualifier());
		}

		return true;
	}

	private void processAnnotationSynonyms(T dbAnnotation, Collection<AnnotationSynonym> synonyms) {

		CollectionComparator<AnnotationSynonym> comparator = new CollectionComparator<AnnotationSynonym>(
				dbAnnotation.getAnnotationSynonyms(), synonyms);

		// WARNING: we use the HashCode/Equals methods of the original beans to
		// take decisions about
		// insert or not. This means that to insert dbBean, dbBean is set to
		// INSERT state but all
		// relationships use original bean
		HashMap<AnnotationSynonym, AnnotationSynonym> syn2integration = new HashMap<>();
		// Only synonyms absent from the integrated annotation, judged by the source beans' equals,
		// are copied. The map remembers each source-to-copy pair.
		for (AnnotationSynonym syn : comparator.getOnlyInSecondCollection()) {
			AnnotationSynonym dbSyn = createBean(syn);
			dbSyn.setSource(syn.getSource());
			dbAnnotation.addSynonym(dbSyn);
			syn2integration.put(syn, dbSyn);
		}

		// Parent links are rewired to the copies. If the parent was not copied in this call, get
		// returns null and the copy ends up with no parent.
		for (AnnotationSynonym syn : syn2integration.keySet()) {
			if (syn.getParentSynonym() != null) {
				AnnotationSynonym dbSyn = syn2integration.get(syn);
				AnnotationSynonym dbSynParent = syn2integration.get(syn.getParentSynonym());
				dbSyn.setParentSynonym(dbSynParent);
			}
		}

		updateDbAction(comparator);

	}

	private void processAnnotationProperties(T dbAnnotation, Collection<AnnotationProperty> properties) {

		CollectionComparator<AnnotationProperty> comparator = new CollectionComparator<AnnotationProperty>(
				dbAnnotation.getAnnotationProperties(), properties);

		// Copies only new properties. A CV term value is set on the copy only when the source has
		// one.
		for (AnnotationProperty property : comparator.getOnlyInSecondCollection()) {
			AnnotationProperty dbProperty = createBean(property);
			if (property.getCvTermValue() != null)
				dbProperty.setCvTermValue(property.getCvTermValue());
			dbAnnotation.addProperty(dbProperty);
		}
		updateDbAction(comparator);
	}

	@SuppressWarnings("static-method")
	protected void processIdentifierFeaturePositions(Feature dbFeature,
			Collection<IdentifierFeaturePosition> positions) {
		// Every feature must carry at least one identifier position; an empty or null collection
		// throws.
		if (positions == null || positions.size() == 0)
			throw new IllegalArgumentException("A feature MUST have at least one position");

		CollectionComparator<IdentifierFeaturePosition> comparator = new CollectionComparator<IdentifierFeaturePosition>(
				dbFeature.getIdentifierFeaturePositions(), positions);

		for (IdentifierFeaturePosition featurePosition : comparator.getOnlyInSecondCollection())
			dbFeature.addPosition(createBean(featurePosition));

		updateDbAction(comparator);

	}

	/**
	 * For each new resource association, assignedBy is resolved to the database datasource by its
	 * CV name, or null when absent. The new association is built around the integrated annotation
	 * and then filled by processResourceAssociation.
	 */
	private void processAnnotationResourceAssociations(Annotation dbAnnot, Collection<AnnotationResourceAssoc> assocs) {
		CollectionComparator<AnnotationResourceAssoc> comparator = new CollectionComparator<AnnotationResourceAssoc>(
				dbAnnot.getAnnotationResourceAssocs(), assocs);

		for (AnnotationResourceAssoc assoc : comparator.getOnlyInSecondCollection()) {
			CvDatasource assignedBy = assoc.getAssignedBy() != null
					? getCvDatasourceFromDb(assoc.getAssignedBy().getCvName()) : null;
			AnnotationResourceAssoc dbAssoc = new AnnotationResourceAssoc(dbAnnot, assoc.getResource(),
					assoc.getEvidenceCode(), assignedBy, assoc.getType(), false);
			processResourceAssociation(dbAssoc, assoc);
		}

		updateDbAction(comparator);
	}

	@SuppressWarnings("static-method")
	protected void processResourceAssociation(AnnotationResourceAssoc dbAssoc, AnnotationResourceAssoc assoc) {

		// Copies the evidence flags and experimental context, then adds any resource-association
		// properties the copy lacks.
		dbAssoc.setIsNegativeEvidence(assoc.getIsNegativeEvidence());
		dbAssoc.setQualityQualifier(assoc.getQualityQualifier());
		dbAssoc.setExperimentalContext(assoc.getExperimentalContext());

		processAssociationWithResourceProperties(dbAssoc, assoc.getAnnotationResourceAssocProperties());

	}

	private void processAssociationWithResourceProperties(AnnotationResourceAssoc dbAssoc,
			Set<AnnotationResourceAssocProperty> properties) {

		CollectionComparator<AnnotationResourceAssocProperty> comparator = new CollectionComparator<AnnotationResourceAssocProperty>(
				dbAssoc.getAnnotationResourceAssocProperties(), properties);

		// New properties are copied, but unlike the other steps this one does not call
		// updateDbAction.
		for (AnnotationResourceAssocProperty property : comparator.getOnlyInSecondCollection()) {
			dbAssoc.addProperty(createBean(property));
		}

	}

	private void processAnnotationProteinAssociations(Annotation dbAnnot, Collection<AnnotationProteinAssoc> assocs) {

		CollectionComparator<AnnotationProteinAssoc> comparator = new CollectionComparator<AnnotationProteinAssoc>(
				dbAnnot.getAnnotationProteinAssocs(), assocs);

		// Existing associations are not updated, only new ones are added

		for (AnnotationProteinAssoc assoc : comparator.getOnlyInSecondCollection()) {
			// Each new protein association is rebuilt against the integrated annotation with the
			// same protein identifier and specificity, then its feature positions are copied.
			AnnotationProteinAssoc dbAssoc = new AnnotationProteinAssoc(assoc.getProteinIdentifier(), dbAnnot);
			dbAssoc.setSpecificityQualifierType(assoc.getSpecificityQualifierType());
			processProteinFeaturePositions(dbAssoc, assoc.getProteinFeaturePositions());
		}

		updateDbAction(comparator);

	}

	@SuppressWarnings("static-method")
	protected void processProteinFeaturePositions(AnnotationProteinAssoc dbAssoc,
			Collection<ProteinFeaturePosition> positions) {
		// Unlike identifier positions, missing protein positions are allowed and simply skipped.
		if (positions == null || positions.size() == 0)
			return;

		CollectionComparator<ProteinFeaturePosition> comparator = new CollectionComparator<ProteinFeaturePosition>(
				dbAssoc.getProteinFeaturePositions(), positions);

		for (ProteinFeaturePosition featurePosition : comparator.getOnlyInSecondCollection())
			dbAssoc.addFeaturePosition(createBean(featurePosition));

		updateDbAction(comparator);
	}

	/**
	 * Relationships to variants or amino-acid modifications are reproduced against the partner as
	 * is. Any other partner is replaced by its integrated counterpart, and the relationship is
	 * dropped when that counterpart does not exist yet. Subject relationships are handled first,
	 * then object relationships, with the integrated annotation keeping its original side.
	 */
	private void processAnnotationRelationships(Annotation dbAnnot, Annotation annot) {

		// First loop through the subject relationships
		Collection<AnnotationRelationship> assocs = annot.getSubjectRelationships();
		for (AnnotationRelationship assoc : assocs) {
			Annotation objectAnnot = assoc.getObject();
			if (objectAnnot.getAnnotationCategory().equals(AnnotationCategory.SEQ_VARIANT)
					|| objectAnnot.getAnnotationCategory().isChildOf(AnnotationCategory.AMINO_ACID_MODIF)) {
				AnnotationRelationship dbAssoc = new AnnotationRelationship(dbAnnot, objectAnnot,
						assoc.getCvTermRelationshipType());
				dbAssoc.setDatasource(getNextprotIntegrationDatasource());
			} else {
				Annotation objectIntegratedAnnot = getIntegratedAnnotation(objectAnnot);
				if (objectIntegratedAnnot != null) {
					AnnotationRelationship dbAssoc = new AnnotationRelationship(dbAnnot, objectIntegratedAnnot,
							assoc.getCvTermRelationshipType());
					dbAssoc.setDatasource(getNextprotIntegrationDatasource());
				}
			}
		}

		// And second loop through the object relationships
		assocs = annot.getObjectRelationships();
		for (AnnotationRelationship assoc : assocs) {
			Annotation subjectAnnot = assoc.getSubject();
			if (subjectAnnot.getAnnotationCategory().equals(AnnotationCategory.SEQ_VARIANT)
					|| subjectAnnot.getAnnotationCategory().isChildOf(AnnotationCategory.AMINO_ACID_MODIF)) {
				AnnotationRelationship dbAssoc = new AnnotationRelationship(subjectAnnot, dbAnnot,
						assoc.getCvTermRelationshipType());
				dbAssoc.setDatasource(getNextprotIntegrationDatasource());
			} else {
				Annotation subjectIntegratedAnnot = getIntegratedAnnotation(subjectAnnot);
				if (subjectIntegratedAnnot != null) {
					AnnotationRelationship dbAssoc = new AnnotationRelationship(subjectIntegratedAnnot, dbAnnot,
							assoc.getCvTermRelationshipType());
					dbAssoc.setDatasource(getNextprotIntegrationDatasource());
				}
			}
		}

	}

	// Integrated annotation is referenced by a relationship in the source
	// annotation
	private Annotation getIntegratedAnnotation(Annotation annot) {
		// Returns the subject of the first object relationship whose datasource name equals
		// "NextProt integration", ignoring case, or null if none is found.
		if (annot.getObjectRelationships() == null)
			return null;

		for (AnnotationRelationship assoc : annot.getObjectRelationships()) {
			if (assoc.getDatasource().getCvName().equalsIgnoreCase("NextProt integration"))
				return (Annotation) assoc.getSubject();
		}
		return null;
	}

	/**
	 * Names come from the thread's sequence identifier, so injectRelatedEntity must have been
	 * called first.
	 */
	public String uniqueNameGenerator() {
		return annotationSequenceIdentifier.get().getNextAnnotationUniqueName();
	}

	@Override
	protected List<String> getAdditionalPropertiesToIgnore() {
		return additionalPropertiesToIgnore;

	}

	private CvDatasource getNextprotIntegrationDatasource() {
		// Queried once per thread, then served from the ThreadLocal.
		if (nextprotIntegrationDatasource.get() == null)
			nextprotIntegrationDatasource.set(getCvDatasourceFromDb("NextProt integration"));
		return nextprotIntegrationDatasource.get();
	}

    /**
     * Joins the caller's transaction or starts one, so the lookups and flushes of one load share a
     * single transaction.
     */
    @Override
    @Transactional(propagation=Propagation.REQUIRED)
    public T load(E wrapper) {
    	return processLoad(wrapper);

    }

    /**
     * The whole batch runs in one transaction under the same rule; the result is whatever
     * processLoadInBatch returns.
     */
    @Override
    @Transactional(propagation=Propagation.REQUIRED)
    public List<T> load(List<E> wrappers) {
		return processLoadInBatch(wrappers);
    }
    
}
