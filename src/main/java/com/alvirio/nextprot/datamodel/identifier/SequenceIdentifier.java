/*
 * Models one sequence identifier and manages everything linked to it: its synonyms, its single
 * biological sequence, annotations, properties, links to resources such as cross-references and
 * publications, and mapping annotations that tie it to other identifiers. Additions and removals
 * of linked objects go through BeanUtils, which receives the collection property name on this side
 * and the back-reference property name on the linked object. Unique names are built from the main
 * accession-code synonym with an "NX_" prefix, and annotation unique names add a zero-padded
 * running index. Many lookups return null instead of an empty collection, so callers must check
 * for null. Mapped positions can be gathered, sorted and merged into non-overlapping ranges.
 */
package com.alvirio.nextprot.datamodel.identifier;

import com.alvirio.nextprot.datamodel.Trackable;
import com.alvirio.nextprot.datamodel.annotation.Annotation;
import com.alvirio.nextprot.datamodel.annotation.AnnotationProteinAssoc;
import com.alvirio.nextprot.datamodel.annotation.AnnotationSynonym;
import com.alvirio.nextprot.datamodel.annotation.MappingAnnotation;
import com.alvirio.nextprot.datamodel.annotation.MappingPosition;
import com.alvirio.nextprot.datamodel.cv.CvDatasource;
import com.alvirio.nextprot.datamodel.identifier.gen.SequenceIdentifierGen;
import com.alvirio.nextprot.datamodel.resource.DbXref;
import com.alvirio.nextprot.datamodel.resource.Publication;
import com.alvirio.nextprot.datamodel.resource.Resource;
import com.alvirio.nextprot.datamodel.type.annotation.AnnotationCategory;
import com.alvirio.nextprot.datamodel.type.cv.MappingAnnotationType;
import com.alvirio.nextprot.datamodel.type.cv.ResourceType;
import com.alvirio.nextprot.datamodel.type.cv.Status;
import com.alvirio.nextprot.datamodel.type.cv.SynonymType;
import com.alvirio.nextprot.datamodel.type.property.PropertyName;
import com.alvirio.nextprot.datamodel.type.resource.PublicationXrefType;
import com.alvirio.nextprot.datamodel.util.BeanUtils;
import com.alvirio.nextprot.datamodel.util.ProxyHelper;
import com.alvirio.nextprot.datamodel.visitor.SequenceIdentifierVisitor;
import com.alvirio.nextprot.datamodel.visitor.Visitable;
import com.alvirio.nextprot.exception.AssociationException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * @see SequenceIdentifierGen
 */
public class SequenceIdentifier extends SequenceIdentifierGen
		implements Visitable<SequenceIdentifierVisitor>, Trackable {

	/**
	 * Selects which of the two mapping-annotation sets a lookup reads: IS_MAPPED reads
	 * getMappedOnMappingAnnotations, and REFERENCE reads getReferenceOfMappingAnnotations.
	 */
	public static enum MappingRole {
		REFERENCE, // this identifier is the reference for the mapping
		IS_MAPPED; // this identifier is mapped on a reference identifier
	}

	/**
	 * Digit width that pad fills with leading zeros; a number with more digits makes pad throw
	 * instead of being truncated.
	 */
	private static int PAD = 6;

	/**
	 * Overwritten on each getPublications call, so it only holds the last computed list and is not
	 * kept in step with the associations.
	 */
	private List<Publication> publications;

	/**
	 * Overwritten on each getDbXrefs call in the same way as publications.
	 */
	private List<DbXref> dbXrefs;

	public void accept(SequenceIdentifierVisitor visitor) {
	}

	/**
	 * A unique name index is defined for the annotation regarding their
	 * unique name only.
	 * 
	 * @return the unique name for the next annotation, built from the highest
	 *         existing unique name index plus one.
	 */
	public String getNextAnnotationUniqueName() {
		// A TreeSet keeps the indexes sorted and drops duplicates, so last() returns the highest
		// index in use.
		SortedSet<Integer> sortedUniqueNameIndex =new TreeSet<Integer>();
		if (getAnnotations() != null) {
			for (Annotation annot : getAnnotations()) {
				sortedUniqueNameIndex.add(annot.computeUniqueNameIndex());
			}
		}

		// With a null or empty annotation collection the index starts from 0, so the first name
		// gets index 1.
		Integer iLastIndex = 0;
		if (!sortedUniqueNameIndex.isEmpty()) {
			iLastIndex = sortedUniqueNameIndex.last();
		}

		// For example, if the highest existing index is 3, pad(4) gives "000004" and the name
		// becomes "AN_" + accession + "_000004".
		String nextIndex = pad(iLastIndex + 1);

		StringBuilder nextUniqueName = new StringBuilder();
		// Requires a main accession-code synonym; getMainAccessionCode returns null when there is
		// none, and this call then fails.
		nextUniqueName.append("AN_").append(getMainAccessionCode().getSynonymName()).append("_").append(nextIndex);
		return nextUniqueName.toString();
	}

	private String pad(int annotationIndex) {
		String rawLong = Integer.toString(annotationIndex);
		// Anything over six digits is rejected, e.g. 1000000 after a highest index of 999999, so
		// all names keep the same width.
		if (rawLong.length() > PAD) {
			throw new IllegalArgumentException("Try to pad on a number too big");
		}

		StringBuilder paddedLong = new StringBuilder();
		// Adds one zero for each missing digit, so 42 (two digits) gets four zeros and becomes
		// "000042".
		for (int padIndex = rawLong.length(); padIndex < PAD; padIndex++) {
			paddedLong.append('0');
		}

		return paddedLong.append(rawLong).toString();
	}

	protected final List<String> convertIdentifierAccessionCodesToUniqueNames(List<String> accessions) {
		// Returns null rather than an empty list for null or empty input; otherwise each accession
		// is converted in order.
		if (accessions == null || accessions.isEmpty()) {
			return null;
		}
		List<String> uniqueNames = new ArrayList<String>();
		for (String accession : accessions) {
			uniqueNames.add(convertIdentifierAccessionCodeToUniqueName(accession));
		}
		return uniqueNames;
	}

	protected final String convertIdentifierAccessionCodeToUniqueName(String accession) {
		// Returns null, empty and already-prefixed values unchanged, so "NX_A" stays as it is and
		// "A" becomes "NX_A"; calling it twice gives the same result.
		if (accession == null || accession.isEmpty() || accession.startsWith("NX_")) {
			return accession;
		}
		return "NX_" + accession;
	}

	public void initDefaultUniqueName() {
		// Keeps any existing non-empty unique name; only a missing or empty one is replaced.
		if (getUniqueName() != null && !getUniqueName().equals("")) {
			return;
		}

		// Needs a main accession-code synonym to exist; an empty accession leaves the unique name
		// unset.
		String mainAc = getMainAccessionCode().getSynonymName();
		if (mainAc == null || mainAc.equals("")) {
			return;
		}

		String newUniqueName = "NX_" + mainAc;
		setUniqueName(newUniqueName);
	}

	public void setDefaultValues() {
		String accession = null;
		// Unlike initDefaultUniqueName, this always overwrites the unique name, and it prefers the
		// cross-reference accession over the main accession synonym.
		if (getDbXref() != null) {
			accession = getDbXref().getAccession();
		}
		else if (getMainAccessionCode() != null) {
			accession = getMainAccessionCode().getSynonymName();
		}
		if (accession == null)
			throw new IllegalArgumentException("No accession found to build unique name");

		// Same prefix rule as convertIdentifierAccessionCodeToUniqueName, so an accession that
		// already starts with "NX_" is not prefixed again.
		String uniqueName = accession.startsWith("NX_") ? accession : ("NX_" + accession);
		setUniqueName(uniqueName);
		// Marks the identifier VALID together with the new name.
		setStatus(Status.VALID);
	}

	@Deprecated
	public Set<Resource> getResources() {
		if (getIdentifierResourceAssocs() == null || getIdentifierResourceAssocs().isEmpty()) {
			return null;
		}

		// Each association adds its resource; the HashSet merges resources that appear in several
		// associations.
		Set<Resource> resources = new HashSet<Resource>();
		for (IdentifierResourceAssoc assoc : getIdentifierResourceAssocs()) {
			resources.add(assoc.getResource());
		}
		return resources;
	}

	@Deprecated
	public Set<IdentifierResourceAssoc> retrieveIdentifierResourceAssocsByType(ResourceType type) {
		if (getIdentifierResourceAssocs() == null || getIdentifierResourceAssocs().isEmpty()) {
			return null;
		}

		Set<IdentifierResourceAssoc> assocs = new HashSet<IdentifierResourceAssoc>();
		for (IdentifierResourceAssoc assoc : getIdentifierResourceAssocs()) {
			if (assoc.getResource().getResourceType().equals(type)) {
				assocs.add(assoc);
			}
		}
		// Returns null rather than an empty set when no resource has the requested type.
		return !assocs.isEmpty() ? assocs : null;
	}

	@Deprecated
	public IdentifierResourceAssoc retrieveIdentifierResourceAssocsByResource(Resource resource) {
		if (getIdentifierResourceAssocs() == null || getIdentifierResourceAssocs().isEmpty()) {
			return null;
		}

		for (IdentifierResourceAssoc assoc : getIdentifierResourceAssocs()) {
			// Matches on the resource id rather than equals, so any instance with the same id is
			// found, whether it is a proxy or a copy loaded separately.
			if (assoc.getResource().getId().equals(resource.getId())) {
				return assoc;
			}
		}
		return null;
	}

	@Deprecated
	public List<DbXref> getDbXrefs() {
		if (getResources() == null || getResources().isEmpty()) {
			return null;
		}

		// Rebuilt from the resource associations on every call; ProxyHelper returns the object
		// behind a proxy, so the cast to DbXref also works for proxied resources.
		dbXrefs = new ArrayList<DbXref>();
		for (Resource resource : getResources()) {
			if (resource.getResourceType().equals(ResourceType.DATABASE)) {
				dbXrefs.add((DbXref) ProxyHelper.getObjectImplementation(resource));
			}
		}
		return !dbXrefs.isEmpty() ? dbXrefs : null;
	}

	@Deprecated
	public List<Publication> getPublications() {
		if (getResources() == null || getResources().isEmpty()) {
			return null;
		}

		// Rebuilt on every call like getDbXrefs, keeping only resources of type PUBLICATION and
		// unwrapping proxies before the cast.
		publications = new ArrayList<Publication>();
		for (Resource resource : getResources()) {
			if (resource.getResourceType().equals(ResourceType.PUBLICATION)) {
				publications.add((Publication) ProxyHelper.getObjectImplementation(resource));
			}
		}
		return !publications.isEmpty() ? publications : null;
	}

	@Deprecated
	public List<Publication> getPublicationsWithXRef(PublicationXrefType xrefType, boolean include) {
		// With include true, keeps publications that have at least one cross-reference whose
		// database name equals xrefType.name(); with include false, keeps the rest.
		List<Publication> allPubli = getPublications();
		if (allPubli == null) {
			return null;
		}
		List<Publication> retPubli = new ArrayList<Publication>();
		for (Publication publi : allPubli) {
			if (publi.getDbXrefs() == null) {
				// A publication with no cross-reference list has no matching xref, so it is kept
				// only when include is false.
				if (!include) {
					retPubli.add(publi);
				}
				continue;
			}
			boolean gotXref = false;
			for (DbXref dbXref : publi.getDbXrefs()) {
				if (dbXref.getCvDatabase().getCvName().equals(xrefType.name())) {
					gotXref = true;
					break;
				}
			}

			// Same as gotXref == include.
			if ((gotXref && include) || (!gotXref && !include)) {
				retPubli.add(publi);
			}
		}
		return retPubli;
	}

	public Set<Annotation> retrieveAnnotationByClass(AnnotationCategory annotationCategory) {
		// Uses an exact equals match on the annotation class and returns null when nothing
		// matches, unlike retrieveAnnotationByCategory.
		if (getAnnotations() == null || getAnnotations().isEmpty()) {
			return null;
		}

		Set<Annotation> typedAnnotations = new HashSet<Annotation>();
		for (Annotation annotation : getAnnotations()) {
			if (annotation.getAnnotationClass().equals(annotationCategory)) {
				typedAnnotations.add(annotation);
			}
		}
		return typedAnnotations.isEmpty() ? null : typedAnnotations;
	}

	public SortedSet<Annotation> retrieveAnnotationByCategory(AnnotationCategory annotationCategory) {
		if (getAnnotations() == null || getAnnotations().isEmpty()) {
			return null;
		}
		// Also accepts annotations whose category only matches through a parent category, and
		// returns an empty set, not null, when annotations exist but none match.
		return categorizeAnnotation(getAnnotations(), annotationCategory);
	}

	public SortedSet<Annotation> retrieveAnnotationByOneCategory(AnnotationCategory annotationCategory) {
		if (getAnnotations() == null || getAnnotations().isEmpty()) {
			return null;
		}
		// Passes parents=false, so only a direct category match counts.
		return categorizeAnnotation(getAnnotations(), annotationCategory, false);
	}

	protected final SortedSet<Annotation> categorizeAnnotation(Collection<Annotation> annotations,
			AnnotationCategory annotationCategory, boolean parents) {

		// The TreeSet orders annotations by their natural ordering, and annotations that compare
		// as equal are stored only once.
		SortedSet<Annotation> categorizedAnnotations = new TreeSet<Annotation>();

		for (Annotation annotation : annotations) {

			if (annotation.isOfCategory(annotationCategory, parents)) {

				categorizedAnnotations.add(annotation);
			}
		}
		return categorizedAnnotations;
	}

	protected final SortedSet<Annotation> categorizeAnnotation(Collection<Annotation> annotations,
			AnnotationCategory annotationCategory) {
		// Defaults to including parent categories.
		return categorizeAnnotation(annotations, annotationCategory, true);
	}

	public BioSequence getBioSequence() {

		// Null when no sequence is attached; more than one attached sequence is an error rather
		// than an arbitrary pick.
		if (getBioSequences() == null || getBioSequences().isEmpty()) {
			return null;
		}
		if (getBioSequences().size() != 1) {
			throw new AssociationException("More than on sequence associated with the identifier ["
					+ getId() + "]");
		}
		return getBioSequences().iterator().next();
	}

	public String retrieveSequenceRange(Integer fromPosition, Integer toPosition) {
		// Uses String.substring: zero-based, start inclusive and end exclusive; for sequence
		// "MKTA", (1, 3) gives "KT". A sequence must be attached.
		return getBioSequence().getBioSequence().substring(fromPosition, toPosition);
	}

	public String retrieveSequenceRange(SequencePosition sequencePosition) {

		// Passes the position's first and last fields straight to the Integer overload.
		return retrieveSequenceRange(sequencePosition.firstPosition, sequencePosition.lastPosition);
	}

	public boolean addBioSequence(BioSequence bioSequence) {
		return addBioSequence(bioSequence, false);
	}

	public boolean addBioSequence(BioSequence bioSequence, boolean force) {

		// Re-adding a sequence that is already attached skips this block; only a different
		// sequence counts as a conflict.
		if (getBioSequences() != null && !getBioSequences().isEmpty()
				&& !getBioSequences().contains(bioSequence)) {

			// Without force, a second sequence is refused; with force, every current sequence is
			// detached before the new one is added.
			if (!force) {
				throw new AssociationException("The sequence identifier is already associated with a sequence");
			}

			for (BioSequence sequence : getBioSequences()) {
				removeBioSequence(sequence);
			}
		}
		// The string arguments name the collection property on this side and the back-reference
		// property on the sequence; they must match the bean property names.
		return BeanUtils.addOneToManyAssociation(this, "bioSequences", bioSequence, "sequenceIdentifier");
	}

	public boolean removeBioSequence(BioSequence bioSequence) {
		return BeanUtils.removeOneToManyAssociation(this, "bioSequences", bioSequence, "sequenceIdentifier");
	}

	public boolean addIdentifierSynonym(IdentifierSynonym synonym) {
		return BeanUtils.addOneToManyAssociation(this, "identifierSynonyms", synonym, "sequenceIdentifier");
	}

	public boolean removeIdentifierSynonym(IdentifierSynonym synonym) {
		return BeanUtils.removeOneToManyAssociation(this, "identifierSynonyms", synonym, "sequenceIdentifier");
	}

	public IdentifierResourceAssoc addDbXref(DbXref dbXref, CvDatasource datasource) {
		// A null cross-reference creates nothing and returns null; otherwise the link object is
		// built with this identifier, the resource and the datasource.
		if (dbXref == null) {
			return null;
		}
		return new IdentifierResourceAssoc(this, dbXref, datasource, false);
	}

	public IdentifierResourceAssoc addDbXref(Long resourceId, CvDatasource datasource) {

		if (resourceId == null) {
			return null;
		}
		// Builds a DbXref that carries only the id and version 0, so the link can point at an
		// existing resource given just its id.
		Resource resource = new DbXref(resourceId);
		resource.setHbnVersion(0);
		return new IdentifierResourceAssoc(this, resource, datasource, false);
	}

	public IdentifierResourceAssoc addPublication(Long resourceId, CvDatasource datasource) {

		if (resourceId == null) {
			return null;
		}
		// Same id-only placeholder as addDbXref(Long, ...), but typed as a publication.
		Resource resource = new Publication(resourceId);
		resource.setHbnVersion(0);
		return new IdentifierResourceAssoc(this, resource, datasource, false);
	}

	@Deprecated
	public boolean removeResource(Resource resource, boolean removeFromResource) {
		if (resource == null) {
			return false;
		}
		// A null resource list also means there are no associations, so there is nothing to
		// remove.
		if (getResources() == null || !getResources().contains(resource)) {
			return false;
		}

		IdentifierResourceAssoc assoc = retrieveIdentifierResourceAssocsByResource(resource);

		// Always removes the link from this side; removeFromResource also removes it from the
		// resource's own set, and the return value reflects this side only.
		boolean removed = BeanUtils.removeFromSet(this, "identifierResourceAssocs", assoc);
		if (removeFromResource) {
			BeanUtils.removeFromSet(assoc.getResource(), "identifierResourceAssocs", assoc);
		}
		return removed;
	}

	public boolean removeResourceAssociation(IdentifierResourceAssoc assoc) {
		if (assoc == null) {
			return false;
		}

		// Only this identifier's set changes; the resource keeps its reference to the association.
		boolean removed = BeanUtils.removeFromSet(this, "identifierResourceAssocs", assoc);
		return removed;
	}

	public boolean addAnnotation(Annotation annotation) {
		return BeanUtils.addOneToManyAssociation(this, "annotations", annotation, "sequenceIdentifier");
	}

	public boolean removeAnnotation(Annotation annotation) {
		// The annotation's own links are cleared before it is detached from this identifier.
		annotation.removeAssociations();
		return BeanUtils.removeOneToManyAssociation(this, "annotations", annotation, "sequenceIdentifier");
	}

	public boolean addProperty(IdentifierProperty property) {
		return BeanUtils.addOneToManyAssociation(this, "identifierProperties", property, "sequenceIdentifier");
	}

	public boolean removeProperty(IdentifierProperty property) {
		return BeanUtils.removeOneToManyAssociation(this, "identifierProperties", property, "sequenceIdentifier");
	}

	public Set<IdentifierProperty> retrievePropertiesByName(PropertyName propertyName) {
		// Reads the inherited identifierProperties field directly instead of a getter.
		if (identifierProperties == null || identifierProperties.isEmpty()) {
			return null;
		}

		Set<IdentifierProperty> properties = new HashSet<IdentifierProperty>();
		for (IdentifierProperty property : identifierProperties) {
			// Matches the CV name against the enum's label, not its constant name.
			if (property.getCvPropertyName().getCvName().equals(propertyName.getLabel())) {
				properties.add(property);
			}
		}
		return properties.isEmpty() ? null : properties;
	}

	public IdentifierProperty retrievePropertyByName(PropertyName propertyName) {
		Set<IdentifierProperty> properties = retrievePropertiesByName(propertyName);
		if (properties == null) {
			return null;
		}
		// Null when no property matches; more than one match is treated as an error.
		if (properties.size() > 1) {
			throw new RuntimeException("Identifier property with name " + propertyName + " is not unique.");
		}
		return properties.iterator().next();
	}

	public IdentifierProperty retrievePropertyByName(String propertyName) {
		// Converts the label to a PropertyName first and then uses the enum-based lookup.
		return retrievePropertyByName(PropertyName.getTypeByLabel(propertyName));
	}

	public boolean removeAnnotationProteinAssoc(AnnotationProteinAssoc assoc) {
		// Removes the association from both this identifier and its annotation; the result reports
		// only the removal on this side.
		boolean removed = BeanUtils.removeFromSet(this, "annotationProteinAssocs", assoc);
		BeanUtils.removeFromSet(assoc.getAnnotation(), "annotationProteinAssocs", assoc);
		return removed;
	}

	public Annotation retrieveAnnotationBySynonym(Set<AnnotationSynonym> synonyms, SynonymType type, CvDatasource datasource) {
		List<Annotation> annotations = retrieveAnnotationListBySynonym(synonyms, type, datasource);
		// Null when nothing matches; several matches are an AssociationException rather than a
		// choice.
		if (annotations == null || annotations.isEmpty()) {
			return null;
		}
		if (annotations.size() > 1) {
			throw new AssociationException("More than one annotation having a synonym in common for the identifier " +
					getUniqueName());
		}
		return annotations.get(0);
	}

	public List<Annotation> retrieveAnnotationListBySynonym(Set<AnnotationSynonym> synonyms, SynonymType type, CvDatasource datasource) {
		List<Annotation> annotations = new ArrayList<Annotation>();
		// Unlike most lookups here, returns an empty list instead of null.
		if (getAnnotations() == null || getAnnotations().isEmpty()) {
			return annotations;
		}

		Annotation currAnnot = null;
		for (Iterator<Annotation> it = getAnnotations().iterator(); it.hasNext();) {
			currAnnot = it.next();
			// Only annotations from the given datasource are considered.
			if (!currAnnot.getDatasource().equals(datasource)) {
				continue;
			}

			if (!currAnnot.getCvAnnotationType().equals(currAnnot.getCvAnnotationType())) {
				continue;
			}

			// The final test is a shared synonym of the given type.
			if (currAnnot.hasCommonSynonym(synonyms, type)) {
				annotations.add(currAnnot);
			}
		}
		return annotations;
	}

	public Annotation retrieveSimilarAnnotation(Annotation annot, boolean checkDatasource) {
		return retrieveSimilarAnnotation(annot, annot.getDatasource(), checkDatasource);
	}

	public Annotation retrieveSimilarAnnotation(Annotation annot, CvDatasource datasource, boolean checkDatasource) {
		// The annotation must have a datasource even when checkDatasource is false; the datasource
		// argument is only used when checkDatasource is true.
		if (annot.getDatasource() == null) {
			throw new IllegalArgumentException("No datasource specified for annotation: " + annot.toString());
		}

		if (getAnnotations() == null) {
			return null;
		}

		Annotation similarAnnotation = null;
		for (Annotation currAnnot : getAnnotations()) {
			if (checkDatasource && !currAnnot.getDatasource().equals(datasource)) {
				continue;
			}
			if (currAnnot.isSimilar(annot)) {
				// Keeps scanning after the first match so that a second similar annotation can be
				// detected and reported as an error.
				if (similarAnnotation != null) {
					throw new RuntimeException("More than one annotation same as " + annot +
							" for the identifier " + getUniqueName());
				}
				similarAnnotation = currAnnot;
			}
		}
		return similarAnnotation;
	}

	public IdentifierSynonym getMainAccessionCode() {
		return retrieveMainSynonym(SynonymType.ACCESSION_CODE);
	}

	public IdentifierSynonym getMainIdentifier() {
		return retrieveMainSynonym(SynonymType.IDENTIFIER);
	}

	public IdentifierSynonym getMainName() {
		return retrieveMainSynonym(SynonymType.NAME);
	}

	/**
	 * Returns the first synonym of the given type that is flagged as main; if several are flagged,
	 * iteration order decides which one is returned.
	 */
	protected IdentifierSynonym retrieveMainSynonym(SynonymType synonymType) {
		if (getIdentifierSynonyms() == null) {
			return null;
		}
		for (IdentifierSynonym synonym : getIdentifierSynonyms()) {

			if (synonym.getSynonymType().equals(synonymType) && synonym.getIsMain()) {
				return synonym;
			}
		}
		return null;
	}

	public Set<MappingAnnotation> retrieveMappingAnnotationByType(MappingAnnotationType mappingType, MappingRole identifierRole) {

		Set<MappingAnnotation> mappings =
				identifierRole.equals(MappingRole.IS_MAPPED) ?
						getMappedOnMappingAnnotations() :
						getReferenceOfMappingAnnotations();
		Set<MappingAnnotation> mappingsByType = new HashSet<MappingAnnotation>();
		if (mappings != null) {
			for (MappingAnnotation mapping : mappings) {
				if (mapping.getMappingAnnotationType().equals(mappingType)) {
					mappingsByType.add(mapping);
				}
			}
		}
		// Never null: an empty set is returned when there are no mappings or none of the requested
		// type.
		return mappingsByType;
	}

	public MappingAnnotation retrieveMappingAnnotationByIdentifier(SequenceIdentifier identifier) {
		// Searches the mappings where this identifier is mapped onto the given one first, then the
		// mappings where it is the reference; the first match found is returned.
		Set<MappingAnnotation> mappings = getMappedOnMappingAnnotations();
		if (mappings != null) {
			for (MappingAnnotation mapping : mappings) {
				if (mapping.getReferenceSequenceIdentifier().equals(identifier)) {
					return mapping;
				}
			}
		}

		mappings = getReferenceOfMappingAnnotations();
		if (mappings != null) {
			for (MappingAnnotation mapping : mappings) {
				if (mapping.getMappedSequenceIdentifier().equals(identifier)) {
					return mapping;
				}
			}
		}
		return null;
	}

	public MappingAnnotation retrieveMappingAnnotationByIdentifier(SequenceIdentifier identifier, Integer rank) {
		// A rank of 0 means any rank and uses the lookup without ranks.
		if (rank == 0) {
			return retrieveMappingAnnotationByIdentifier(identifier);
		}
		Set<MappingAnnotation> mappings = getMappedOnMappingAnnotations();
		if (mappings != null) {
			for (MappingAnnotation mapping : mappings) {
				if (mapping.getReferenceSequenceIdentifier().equals(identifier) && mapping.getRank() == rank) {
					return mapping;
				}
			}
		}
		mappings = getReferenceOfMappingAnnotations();
		if (mappings != null) {
			for (MappingAnnotation mapping : mappings) {
				if (mapping.getMappedSequenceIdentifier().equals(identifier) && mapping.getRank() == rank) {
					return mapping;
				}
			}
		}
		return null;
	}

	public SortedSet<SequencePosition> retrieveSortedMappedPositions(MappingAnnotationType mappingType) {
		if (retrieveMappingAnnotationByType(mappingType, MappingRole.REFERENCE) == null) {
			return null;
		}
		List<SequencePosition> positions = new ArrayList<SequencePosition>();
		// Collects every position from the mappings of this type where this identifier is the
		// reference; the TreeSet sorts them by SequencePosition's natural order and drops
		// duplicates.
		for (MappingAnnotation mapping : retrieveMappingAnnotationByType(mappingType, MappingRole.REFERENCE)) {
			for (MappingPosition position : mapping.getMappingPositions()) {
				positions.add(position.getPosition());
			}
		}
		SortedSet<SequencePosition> sortedPositions = new TreeSet<SequencePosition>(positions);
		return sortedPositions;
	}

	public boolean removeMappedOnMappingAnnotation(SequenceIdentifier identifier) {
		// Detaches only the first mapping that points at the given reference identifier and
		// returns the result of detach.
		for (MappingAnnotation mapping : getMappedOnMappingAnnotations()) {
			if (mapping.getReferenceSequenceIdentifier().equals(identifier)) {
				return mapping.detach();
			}
		}
		return false;
	}

	public boolean removeReferenceOfMappingAnnotation(SequenceIdentifier identifier) {
		// Reverse direction of removeMappedOnMappingAnnotation: matches on the mapped identifier.
		for (MappingAnnotation mapping : getReferenceOfMappingAnnotations()) {
			if (mapping.getMappedSequenceIdentifier().equals(identifier)) {
				return mapping.detach();
			}
		}
		return false;
	}

	public SortedSet<SequencePosition> getSortedNonOverlappingMappedPositions(MappingAnnotationType mappingType) {
		SortedSet<SequencePosition> sortedPositions = retrieveSortedMappedPositions(mappingType);
		if (sortedPositions == null) {
			return null;
		}
		// Changes the sorted set in place: contained positions are dropped and overlapping ones
		// are merged.
		removeOverlappingPositions(sortedPositions);

		return sortedPositions;
	}

	private void removeOverlappingPositions(SortedSet<SequencePosition> sortedPositions) {
		// The loop runs over a copy, so removing from or adding to sortedPositions does not
		// disturb the iteration; merged positions are tracked only through preceding.
		SortedSet<SequencePosition> positions = new TreeSet<SequencePosition>();
		positions.addAll(sortedPositions);
		SequencePosition preceding = null;
		for (SequencePosition position : positions) {
			if (preceding == null) {
				preceding = position;
				continue;
			}
			// When the later position contains the earlier one, the earlier one is dropped and the
			// later one is used for the next comparison.
			if (position.includes(preceding)) {
				sortedPositions.remove(preceding);
				preceding = position;
				continue;
			}
			// A contained later position is dropped, and preceding stays the wider one.
			if (preceding.includes(position)) {
				sortedPositions.remove(position);
				continue;
			}
			// Example: [1-10] then [5-20] merge into [1-20]; a following [30-40] does not overlap
			// and is kept, giving [1-20], [30-40].
			if (position.intersect(preceding)) {
				// Creates a new one from the two intersecting one:
				// Here the fact that the first is before
				// the second is assumed
				// (sorted set and no inclusion)
				SequencePosition newPosition;
				newPosition = new SequencePosition(preceding.getFirstPosition(), position.getLastPosition());
				// The merged range keeps the start qualifier of the earlier position and the end
				// qualifier of the later one.
				newPosition.setFirstPositionQualifier(preceding.getFirstPositionQualifier());
				newPosition.setLastPositionQualifier(position.getLastPositionQualifier());
				sortedPositions.add(newPosition);
				sortedPositions.remove(preceding);
				sortedPositions.remove(position);
				preceding = newPosition;
				continue;
			}
			// Otherwise, preceding becomes the later position.
			preceding = position;
		}
	}

	public Set<SequenceIdentifier> getChildIdentifiers() {
		return null;
	}

	/**
	 * 
	 * SequenceIdentifier equality depends on the following :
	 * 
	 * <li> uniqueName </li>
	 * <li> identifierType </li>
	 * 
	 */
	@Override
	public boolean equals(Object o) {

		if (this == o) {
			return true;
		}

		// Accepts any SequenceIdentifier or subclass on both sides.
		if (o == null || !SequenceIdentifier.class.isAssignableFrom(this.getClass()) || !SequenceIdentifier.class.isAssignableFrom(o.getClass())) {
			return false;
		}

		// Unwraps a proxy so that its real fields are compared; this identifier's type and unique
		// name must not be null.
		SequenceIdentifier sequenceIdentifier = (SequenceIdentifier) ProxyHelper.getObjectImplementation(o);

		if (!this.getIdentifierType().equals(sequenceIdentifier.getIdentifierType())) {
			return false;
		}
		if (!this.getUniqueName().equals(sequenceIdentifier.getUniqueName())) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		int result = 17;
		// Uses only the unique name, which equals also compares, so equal identifiers always have
		// equal hash codes; the unique name must not be null.
		result = 37 * result + this.getUniqueName().hashCode();
		return result;
	}
}
