/*
 * Represents one annotation and manages its links to proteins, resources, properties, synonyms and
 * other annotations, all of which are held as collections in the generated base class. Annotations
 * are ordered by the numeric suffix of their unique name and checked against a category by
 * climbing the category's parent chain. Descriptions can be merged, hashed with MD5 and compared
 * for similarity. Relationship and protein links are created and detached by the link classes
 * themselves, and `removeAssociations` uses that to unhook both ends. Equality and hash depend on
 * the unique name, so it must be set before the annotation is placed in a hash-based set.
 */
package com.alvirio.nextprot.datamodel.annotation;

import com.alvirio.nextprot.datamodel.Commentable;
import com.alvirio.nextprot.datamodel.Trackable;
import com.alvirio.nextprot.datamodel.annotation.gen.AnnotationGen;
import com.alvirio.nextprot.datamodel.identifier.ProteinIdentifier;
import com.alvirio.nextprot.datamodel.resource.DbXref;
import com.alvirio.nextprot.datamodel.resource.Publication;
import com.alvirio.nextprot.datamodel.resource.Resource;
import com.alvirio.nextprot.datamodel.search.QualityFilter;
import com.alvirio.nextprot.datamodel.type.annotation.AnnotationCategory;
import com.alvirio.nextprot.datamodel.type.cv.QualityQualifier;
import com.alvirio.nextprot.datamodel.type.cv.ResourceAssocType;
import com.alvirio.nextprot.datamodel.type.cv.ResourceType;
import com.alvirio.nextprot.datamodel.type.cv.SpecificityQualifierType;
import com.alvirio.nextprot.datamodel.type.cv.SynonymType;
import com.alvirio.nextprot.datamodel.util.BeanUtils;
import com.alvirio.nextprot.datamodel.util.ProxyHelper;
import com.alvirio.nextprot.datamodel.visitor.AnnotationVisitor;
import com.alvirio.nextprot.datamodel.visitor.Visitable;
import com.alvirio.nextprot.datamodel.visitor.helper.ResourceVisitorHelper;
import com.alvirio.nextprot.datamodel.visitor.helper.SequenceIdentifierHelper;
import com.alvirio.nextprot.exception.AssociationException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.codec.digest.DigestUtils;
import org.springframework.util.StringUtils;

public class Annotation extends AnnotationGen implements Visitable<AnnotationVisitor>,
		Comparable<Annotation>,
		Commentable,
		Trackable,
		QualityFilter {

	private static final long serialVersionUID = -96079571700991331L;

	/**
	 * Rebuilt from scratch on every `getDbXrefs` call, so it only holds the result of the latest
	 * call.
	 */
	protected List<DbXref> dbXrefs;

	public void accept(AnnotationVisitor visitor) {
	}

	public QualityQualifier getQualityFilter() {
		return getQualityQualifier();
	}

	/**
	 * Returns null in this class, so `equals` treats two annotations that both rely on this as
	 * equal when their unique names match.
	 */
	public AnnotationCategory getAnnotationClass() {
		return null;
	}

	/**
	 * Compare annotation by the numeric index at the end of the unique name
	 */
	public int compareTo(Annotation o) {
		// Throws `NumberFormatException` if either unique name does not end in a number after its
		// last underscore.
		return this.computeUniqueNameIndex().compareTo(o.computeUniqueNameIndex());
	}

	public Integer computeUniqueNameIndex() {

		// The last `_`-separated token becomes the index: "CAMK2B_PPI_003" gives "003", which
		// parses to 3. A name without an underscore is parsed as a whole, and a null name throws.
		String[] items = getUniqueName().split("_"); // e.g. CAMK2B_PPI_003
		String strIndex = items[items.length - 1];

		return Integer.valueOf(strIndex);
	}

	public String computeMd5() {
		// Returns null when the description is null, empty or only whitespace, otherwise the hex
		// MD5 of the exact text, so case and spacing change the hash.
		return StringUtils.hasText(getDescription()) ? DigestUtils.md5Hex(getDescription()) : null;
	}

	/**
	 * With `parents` false only the annotation's own category is compared. With true, the parent
	 * chain is climbed to the root: for category C with parent P, `isOfCategory(P, true)` is true
	 * and `isOfCategory(P, false)` is false.
	 */
	public boolean isOfCategory(AnnotationCategory annotationCategory, boolean parents) {

		AnnotationCategory category = getAnnotationCategory();
		// A missing category is treated as broken data rather than as "no match".
		if (category == null) {
			throw new AssociationException("invalid annotation: " + getCvAnnotationType());
		}

		boolean include = category.equals(annotationCategory);

		// If not direct match, go up to the root
		while ((!include) && (category.getParent() != null) && parents) {
			category = category.getParent();
			include = category.equals(annotationCategory);

		}

		return include;
	}

	/**
	 * Nulls give back the other value. If one text contains the other, ignoring case, the
	 * containing one is kept: "kinase" and "Protein kinase" give "Protein kinase". Otherwise the
	 * two are joined, so "A" and "B" give "A; B". If the texts differ only in case, `description2`
	 * wins.
	 */
	public String mergeDescription(String description1, String description2) {
		
		if(description1 == null) return description2;
		if(description2 == null) return description1;
		
		if(description2.toLowerCase().contains(description1.toLowerCase())) return description2;
		if(description1.toLowerCase().contains(description2.toLowerCase())) return description1;
		
		return description1+"; "+description2;
	}

	public String mergeDescription(Annotation annotation) {
		// Puts this annotation's text first when its datasource CV name is exactly "Uniprot", and
		// the other annotation's text first otherwise. The datasource must be set. The merged text
		// is stored on this annotation and also returned.
		if (getDatasource().getCvName().equals("Uniprot")) {
			setDescription(this.mergeDescription(getDescription(), annotation.getDescription()));
		} else {
			setDescription(this.mergeDescription(annotation.getDescription(), getDescription()));
		}

		return getDescription();
	}

	public boolean hasMarkup() {

		if(!StringUtils.hasText(getDescription())) return false;
		
		// After the getter passes, the inherited field is read directly and searched for a literal
		// "<db_xref" tag.
		return description.contains("<db_xref");
	}

	/**
	 * Removes all associations of the object
	 */
	public void removeAssociations() {
		if (getAnnotationProteinAssocs() != null) {
			// The loop runs over a copy, so changes made to the live set by the calls below do not
			// disturb iteration. Resource links, properties and synonyms are left untouched.
			Set<AnnotationProteinAssoc> assocs = new HashSet<>(getAnnotationProteinAssocs());
			for (AnnotationProteinAssoc assoc : assocs) {
				assoc.getProteinIdentifier().removeAnnotationProteinAssoc(assoc);
			}
		}

		if (getSubjectRelationships() != null) {
			// A copy is needed because `detach` removes each relationship from this annotation's
			// own `subjectRelationships` set.
			Set<AnnotationRelationship> assocs = new HashSet<>(getSubjectRelationships());
			for (AnnotationRelationship assoc : assocs) {
				assoc.detach();
			}
		}
		if (getObjectRelationships() != null) {
			Set<AnnotationRelationship> assocs = new HashSet<>(getObjectRelationships());
			for (AnnotationRelationship assoc : assocs) {
				assoc.detach();
			}
		}
	}

	/**
	 * Returns the first `IDENTIFIER` synonym in the set's iteration order, or null if there is
	 * none.
	 */
	public AnnotationSynonym retrieveIdentifier() {
		if ((getAnnotationSynonyms() == null) || getAnnotationSynonyms().isEmpty())
			return null;

		for (AnnotationSynonym syn : getAnnotationSynonyms())
			if (syn.getSynonymType().equals(SynonymType.IDENTIFIER))
				return syn;

		return null;
	}

	/**
	 * Finds a link in either direction: first where this annotation is the subject and `annot` the
	 * object, then the reverse.
	 */
	public AnnotationRelationship retrieveAnnotationRelationship(Annotation annot) {
		if (getSubjectRelationships() != null) {
			for (AnnotationRelationship assoc : getSubjectRelationships()) {
				if (assoc.getObject().equals(annot))
					return assoc;
			}
		}
		if (getObjectRelationships() != null) {
			for (AnnotationRelationship assoc : getObjectRelationships()) {
				if (assoc.getSubject().equals(annot))
					return assoc;
			}
		}
		return null;
	}

	/**
	 * Collects the object ends of relationships in which this annotation is the subject. The
	 * result is empty, never null, when there are none.
	 */
	public Set<Annotation> retrieveLinkedObjectAnnotations() {

		Set<Annotation> annotations = new HashSet<Annotation>();

		if (getSubjectRelationships() != null) {
			for (AnnotationRelationship assoc : getSubjectRelationships()) {
				annotations.add(assoc.getObject());
			}
		}

		return annotations;
	}

	/**
	 * Mirror of `retrieveLinkedObjectAnnotations`: collects the subject ends of relationships in
	 * which this annotation is the object.
	 */
	public Set<Annotation> retrieveLinkedSubjectAnnotations() {

		Set<Annotation> annotations = new HashSet<Annotation>();

		if (getObjectRelationships() != null) {
			for (AnnotationRelationship assoc : getObjectRelationships()) {
				annotations.add(assoc.getSubject());
			}
		}

		return annotations;
	}

	public String getLabel() {
		return "";
	}

	public boolean isIsoformSpecific() {

		if (getAnnotationProteinAssocs() == null || getAnnotationProteinAssocs().isEmpty())
			return false;

		// Only the first association is checked
		for (AnnotationProteinAssoc assoc : getAnnotationProteinAssocs()) {
			return assoc.getSpecificityQualifierType().equals(SpecificityQualifierType.SPECIFIC);
		}

		return false;
	}

	public String getDisplayDescription() {
		// With no CV term, the description is returned as is, even when it is null.
		if (getCvTerm() == null) {
			return getDescription();
		}
		if (getDescription() != null && getDescription().indexOf(":")!=1)
			return getDescription();
		return getCvTerm().getCvName();
	}

	public Set<Resource> getResources() {
		// Returns null rather than an empty set when there are no resource links, so callers must
		// check for null. Resources that are equal collapse into one entry.
		if ((getAnnotationResourceAssocs() == null) || getAnnotationResourceAssocs().isEmpty())
			return null;
		Set<Resource> resources = new HashSet<>();
		for (AnnotationResourceAssoc assoc : getAnnotationResourceAssocs())
			resources.add(assoc.getResource());
		return resources;
	}

	/**
	 * Expects at most one link to the resource. It returns null for none and throws for several.
	 */
	public AnnotationResourceAssoc retrieveResourceAssoc(Resource resource) {
		Set<AnnotationResourceAssoc> assocs = retrieveResourceAssocs(resource);
		if (assocs == null)
			return null;
		if (assocs.size() > 1)
			throw new RuntimeException("More than one resource [" + resource + "].");
		return assocs.iterator().next();
	}

	public Set<AnnotationResourceAssoc> retrieveResourceAssocs(Resource resource) {
		if ((getAnnotationResourceAssocs() == null) || getAnnotationResourceAssocs().isEmpty())
			return null;
		Set<AnnotationResourceAssoc> assocs = new HashSet<>();
		for (AnnotationResourceAssoc assoc : getAnnotationResourceAssocs())
			if (assoc.getResource().equals(resource))
				assocs.add(assoc);
		// Gives null instead of an empty set when no link's resource equals `resource`.
		return !assocs.isEmpty() ? assocs : null;
	}

	public List<Publication> getPublications() {

		// Each call to `getResources` builds a new set. The helper sorts each resource into
		// publication or not, and the list follows the set's iteration order.
		if ((getResources() == null) || getResources().isEmpty())
			return null;

		List<Publication> publications = new ArrayList<>();
		for (Resource resource : getResources()) {
			ResourceVisitorHelper helper = new ResourceVisitorHelper(resource);
			if (helper.isPublication())
				publications.add(helper.getPublication());
		}

		return !publications.isEmpty() ? publications : null;
	}

	public List<DbXref> getDbXrefs() {
		if ((getResources() == null) || getResources().isEmpty())
			return null;
		dbXrefs = new ArrayList<>();
		for (Resource resource : getResources()) {
			ResourceVisitorHelper helper = new ResourceVisitorHelper(resource);
			if (helper.isDbXref())
				dbXrefs.add(helper.getDbXref());
		}
		return !dbXrefs.isEmpty() ? dbXrefs : null;
	}

	/**
	 * Filters on the type of the linked resource. The overload below filters on the link's own
	 * type instead.
	 */
	public Set<AnnotationResourceAssoc> retrieveResourceAssocsByType(ResourceType type) {
		if ((getAnnotationResourceAssocs() == null) || getAnnotationResourceAssocs().isEmpty())
			return null;
		Set<AnnotationResourceAssoc> assocs = new HashSet<AnnotationResourceAssoc>();
		for (AnnotationResourceAssoc assoc : getAnnotationResourceAssocs())
			if (assoc.getResource().getResourceType().equals(type))
				assocs.add(assoc);
		return !assocs.isEmpty() ? assocs : null;
	}

	public Set<AnnotationResourceAssoc> retrieveResourceAssocsByType(ResourceAssocType type) {
		if ((getAnnotationResourceAssocs() == null) || getAnnotationResourceAssocs().isEmpty())
			return null;
		Set<AnnotationResourceAssoc> assocs = new HashSet<>();
		// Links with no type are skipped rather than compared.
		for (AnnotationResourceAssoc assoc : getAnnotationResourceAssocs())
			if ((assoc.getType() != null) && assoc.getType().equals(type))
				assocs.add(assoc);
		return !assocs.isEmpty() ? assocs : null;
	}

	public SortedSet<ProteinIdentifier> getIsoforms() {
		if ((getAnnotationProteinAssocs() == null) || getAnnotationProteinAssocs().isEmpty())
			return null;
		SortedSet<ProteinIdentifier> isoforms = new TreeSet<>(
				new Comparator<ProteinIdentifier>() {

					public int compare(ProteinIdentifier p1, ProteinIdentifier p2) {

						// Identifiers without a main name compare as "less" and never as equal, so
						// they are always kept in the set.
						if (p1.getMainName() == null || p2.getMainName() == null)
							return -1;

						int compare = p1.getMainName().getSynonymName().compareTo(p2.getMainName().getSynonymName());

						// Same names are never treated as equal, so no
						// isoform is dropped from the set
						return compare == 0 ? -1 : compare;
					}

				});
		for (AnnotationProteinAssoc assoc : getAnnotationProteinAssocs()) {
			// Each link's protein identifier goes through `SequenceIdentifierHelper`, and the
			// identifier it returns is what gets stored.
			ProteinIdentifier isoform = new SequenceIdentifierHelper(assoc.getProteinIdentifier())
					.getProteinIdentifier();
			isoforms.add(isoform);
		}
		return isoforms;
	}

	/**
	 * Matches on the protein identifier's unique name and returns the first link found, in set
	 * order.
	 */
	public AnnotationProteinAssoc getAssocWithOneIsoform(String uniqueName) {
		if ((getAnnotationProteinAssocs() == null) || getAnnotationProteinAssocs().isEmpty())
			return null;
		for (AnnotationProteinAssoc assoc : getAnnotationProteinAssocs())
			if (assoc.getProteinIdentifier().getUniqueName().equals(uniqueName))
				return assoc;
		return null;
	}

	public boolean addProperty(AnnotationProperty property) {
		// Passes `BeanUtils` the collection name on this side and the back-reference property name
		// on the property side.
		return BeanUtils.addOneToManyAssociation(this, "annotationProperties", property, "annotation");
	}

	public boolean removeProperty(AnnotationProperty property) {
		return BeanUtils.removeOneToManyAssociation(this, "annotationProperties", property, "annotation");
	}

	/**
	 * Expects at most one property with the name. It returns null for none and throws for several.
	 */
	public AnnotationProperty retrievePropertyByName(String name) {
		Set<AnnotationProperty> properties = retrievePropertiesByName(name);
		if ((properties == null) || properties.isEmpty())
			return null;
		if (properties.size() > 1)
			throw new RuntimeException("More than one property of name [" + name + "].");
		return properties.iterator().next();
	}

	/**
	 * Reads the inherited field directly. Returns null when there are no properties at all, but an
	 * empty set when properties exist and none match. A property with a null name throws.
	 */
	public Set<AnnotationProperty> retrievePropertiesByName(String name) {
		if ((annotationProperties == null) || annotationProperties.isEmpty())
			return null;
		Set<AnnotationProperty> properties = new HashSet<>();
		for (AnnotationProperty prop : annotationProperties)
			if (prop.getPropertyName().equals(name))
				properties.add(prop);
		return properties;
	}

	public boolean addSynonym(AnnotationSynonym synonym) {
		return BeanUtils.addOneToManyAssociation(this, "annotationSynonyms", synonym, "annotation");
	}

	public boolean removeSynonym(AnnotationSynonym synonym) {
		return BeanUtils.removeOneToManyAssociation(this, "annotationSynonyms", synonym, "annotation");
	}

	/**
	 * Returns false when the resource is not linked. Otherwise it is true only if every link was
	 * removed from this annotation's set. Removal from the resource side, when asked for, does not
	 * affect the result.
	 */
	public boolean removeResource(Resource resource, boolean removeFromResource) {
		Set<AnnotationResourceAssoc> assocs = retrieveResourceAssocs(resource);
		if (assocs == null)
			return false;
		boolean removed = true;
		for (AnnotationResourceAssoc assoc : assocs) {
			removed &= BeanUtils.removeFromSet(this, "annotationResourceAssocs", assoc);
			if (removeFromResource)
				BeanUtils.removeFromSet(assoc.getResource(), "annotationResourceAssocs", assoc);
		}
		return removed;
	}

	public boolean removeResourceAssoc(AnnotationResourceAssoc assoc, boolean removeFromResource) {
		boolean removed = BeanUtils.removeFromSet(this, "annotationResourceAssocs", assoc);
		if (removeFromResource)
			BeanUtils.removeFromSet(assoc.getResource(), "annotationResourceAssocs", assoc);
		return removed;
	}
	
	/**
	 * Only the synonym from the argument set is checked for `type`. The match itself uses
	 * `AnnotationSynonym.equals`.
	 */
	public boolean hasCommonSynonym(Set<AnnotationSynonym> synonyms, SynonymType type) {
		if (getAnnotationSynonyms() != null && synonyms != null) {
			for ( AnnotationSynonym currSynonym : getAnnotationSynonyms() ) {
				for (AnnotationSynonym synonym : synonyms) {
					if (synonym.getSynonymType().equals(type) && synonym.equals(currSynonym)) {
						return true;
					}
				}
			}
		}
		return false;
	}	
	
	/**
	 * Compares the annotation type, whether each has a CV term, the term's status, the term
	 * itself, whether each has a description, and then the stored MD5 values. Those come from
	 * `getMd5`, not `computeMd5`, so they must already be filled in wherever descriptions have
	 * text.
	 */
	public boolean isSimilar(Annotation annot) {
		
		// Not the same annotation type
		if (!this.getCvAnnotationType().equals(annot.getCvAnnotationType())) return false;
		// Not the same cv term nullity
		if( (getCvTerm() == null)  != (annot.getCvTerm() == null)) return false;		
		// Not the same status
		if(getCvTerm() != null && getCvTerm().getStatus() != null && 
				(! getCvTerm().getStatus().equals(annot.getCvTerm().getStatus()) ))
			return false;
		// They both have a cv term but different
		if (getCvTerm() != null && annot.getCvTerm() != null && (! getCvTerm().equals(annot.getCvTerm()))) return false;
		// Not the same "description nullity"
		if (StringUtils.hasText(getDescription()) != StringUtils.hasText(annot.getDescription())) return false;
		// Not the same description (case/space sensitive only)
		if (StringUtils.hasText(getDescription()) && StringUtils.hasText(annot.getDescription()) &&
				(!getMd5().equals(annot.getMd5())) ) return false;

		return true;
	}
	
	
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}

		if ((o == null) || !Annotation.class.isAssignableFrom(getClass())
				|| !Annotation.class.isAssignableFrom(o.getClass())) {
			return false;
		}

		// `o` may be a proxy, so it is unwrapped before its properties are read.
		Annotation annotation = (Annotation) ProxyHelper.getObjectImplementation(o);
		// Null-safe comparison of annotation classes. Two nulls count as equal.
		if (getAnnotationClass() != null ? !getAnnotationClass().equals(annotation.getAnnotationClass())
				: annotation.getAnnotationClass() != null) {
			return false;
		}
		if (!getUniqueName().equals(annotation.getUniqueName())) {
			return false;
		}
		
		return true;
	}

	@Override
	public int hashCode() {
		int result = 17;
		// Hash uses only the unique name. Equal annotations share a unique name, so this stays
		// consistent with `equals`. A null unique name throws.
		result = 37 * result + getUniqueName().hashCode();
		return result;
	}

}
