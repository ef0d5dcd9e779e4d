/*
 * Links an annotation to a resource and records the link's qualifier, evidence code, assigning
 * datasource, type, experimental context and named properties. The constructors fill in these
 * fields and add the new link to the annotation's annotationResourceAssocs set through BeanUtils.
 * They add it to the resource's set only when synchronizeResource is true, and detach removes it
 * from both sets. The property lookups by name support the expression-level getter and the
 * comparison of "Metadata" properties in equals and hashCode. Both compare by content, so a link
 * stored in a hash set must not have these fields changed while it is there.
 */
package com.alvirio.nextprot.datamodel.annotation;

import com.alvirio.nextprot.datamodel.annotation.gen.AnnotationResourceAssocGen;
import com.alvirio.nextprot.datamodel.cv.CvDatasource;
import com.alvirio.nextprot.datamodel.cv.CvTerm;
import com.alvirio.nextprot.datamodel.resource.Resource;
import com.alvirio.nextprot.datamodel.type.cv.QualifierType;
import com.alvirio.nextprot.datamodel.type.cv.ResourceAssocType;
import com.alvirio.nextprot.datamodel.util.BeanUtils;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class AnnotationResourceAssoc extends AnnotationResourceAssocGen implements Serializable {

	/**
	 * Fixed serialization id, so serialized links stay readable as long as the class shape is
	 * compatible.
	 */
	private static final long serialVersionUID = 4685369363363977849L;
	
	public AnnotationResourceAssoc() {
	
	}

	/**
	 * Builds a link that knows only its id and marks it as positive evidence; it registers with no
	 * annotation or resource.
	 */
	public AnnotationResourceAssoc(Long id) {
		this();
		this.setId(id);
		this.setIsNegativeEvidence(false);
		
	}	
	
	/**
	 * Qualifier-based link. synchronizeResource is unboxed, so passing null throws
	 * NullPointerException.
	 */
	public AnnotationResourceAssoc(Annotation annotation, Resource resource, QualifierType qualifier, CvDatasource assignedBy, ResourceAssocType type, Boolean synchronizeResource) {
		this();
		this.setAnnotation(annotation);
		this.setResource(resource);
		this.setQualifierType(qualifier);
		this.setAssignedBy(assignedBy);
		this.setType(type);
		this.setIsNegativeEvidence(false);
		
		// The annotation side is always registered; the resource side only when
		// synchronizeResource is true.
		BeanUtils.addToSet(annotation, "annotationResourceAssocs", this);
		
		if (synchronizeResource) 
			BeanUtils.addToSet(resource, "annotationResourceAssocs", this);
	}
	
	/**
	 * Same as the qualifier constructor but records an evidence code term instead of a qualifier.
	 */
	public AnnotationResourceAssoc(Annotation annotation, Resource resource, CvTerm eco, CvDatasource assignedBy, ResourceAssocType type, Boolean synchronizeResource) {
		this();
		this.setAnnotation(annotation);
		this.setResource(resource);
		this.setEvidenceCode(eco);
		this.setAssignedBy(assignedBy);
		this.setType(type);
		this.setIsNegativeEvidence(false);
		
		BeanUtils.addToSet(annotation, "annotationResourceAssocs", this);
		
		if (synchronizeResource) 
			BeanUtils.addToSet(resource, "annotationResourceAssocs", this);		
	}
	
	/**
	 * Minimal link with neither qualifier nor evidence code; it registers the same way as the
	 * other constructors.
	 */
	public AnnotationResourceAssoc(Annotation annotation, Resource resource, Boolean synchronizeResource) {
		this();
		this.setAnnotation(annotation);
		this.setResource(resource);
		this.setIsNegativeEvidence(false);
		
		BeanUtils.addToSet(annotation, "annotationResourceAssocs", this);
		
		if (synchronizeResource) 
			BeanUtils.addToSet(resource, "annotationResourceAssocs", this);
	}

	// This method breaks the bidirectional relationship with the annotation and the resource
	public boolean detach() {
		// The &= operator does not short-circuit, so the resource removal runs even when the
		// annotation removal fails; the result is true only if both removals succeed.
		boolean removed = BeanUtils.removeFromSet(this.getAnnotation(), "annotationResourceAssocs", this);
		removed &= BeanUtils.removeFromSet(this.getResource(), "annotationResourceAssocs", this);				
		return removed;
	}

	public boolean addProperty(AnnotationResourceAssocProperty property) {
		// Passes the collection name and the back-reference property name, so BeanUtils can update
		// both sides of the property link.
		return BeanUtils.addOneToManyAssociation(this, "annotationResourceAssocProperties", property, "annotationResourceAssoc");
	}	

	public boolean removeProperty(AnnotationResourceAssocProperty property) {
		return BeanUtils.removeOneToManyAssociation(this, "annotationResourceAssocProperties", property, "annotationResourceAssoc");
	}
	
	/**
	 * Returns null when the property collection itself is null, and an empty set when it exists
	 * but nothing matches. A property whose name is null makes equals throw NullPointerException.
	 */
	public Set<AnnotationResourceAssocProperty> retrievePropertiesByName(String name) {
		Set<AnnotationResourceAssocProperty> properties;

		if (this.annotationResourceAssocProperties==null)
			return null;
        
		properties = new HashSet<AnnotationResourceAssocProperty>();
		for (AnnotationResourceAssocProperty prop : this.annotationResourceAssocProperties) {
        	if (prop.getPropertyName().equals(name)) {
        		properties.add(prop);
        	}
        }
		
		return properties;
	}
	
	/**
	 * Returns null for zero matches and throws RuntimeException for two or more, so callers can
	 * rely on at most one property per name.
	 */
	public AnnotationResourceAssocProperty retrievePropertyByName(String name) {

		Set<AnnotationResourceAssocProperty> properties;

		properties = retrievePropertiesByName(name);		
		if (properties== null || properties.size()==0) 
			return null;
		
		if (properties.size()>1) {
			throw new RuntimeException("More than one property of name ["+name+"].");
		}
		
		return properties.iterator().next();
	}	
	
	
    /**
     * Capitalizes only the first character, for example "high" becomes "High". An empty value is
     * returned as it is, because substring(0,1) would throw on it.
     */
    public String getExpressionLevel() {
    	AnnotationResourceAssocProperty p = retrievePropertyByName("expressionLevel");
    	String value;
    	
    	if (p==null)
    		return null;
    	
    	value = p.getPropertyValue();
    	if (value==null)
    		return null;
    	
    	if (value.length() > 0)
    		return value.substring(0,1).toUpperCase() + value.substring(1);
    	
    	return value;
    }
    
    
    /**
     * Reads the detection method's CV name through the experimental context, returns null if any
     * step is missing, and capitalizes the first letter the same way as getExpressionLevel.
     */
    public String getDetectionMethod() {
    	String value;

    	if (this.experimentalContext==null) 
    		return null;
    	
    	if (this.experimentalContext.getDetectionMethod()==null)
    		return null;
   	
    	value = this.experimentalContext.getDetectionMethod().getCvName();
    	if (value==null)
    		return null;
    	
    	if (value.length() > 0)
    		return value.substring(0,1).toUpperCase() + value.substring(1);
    	
    	return value;
    }
    
	// equals and hash methods 
    
    @Override
    public boolean equals(Object o) {
		if (this == o) {
		    return true;
		}
		// getClass equality rather than instanceof, so an instance of a subclass never equals a
		// plain link.
		if ((o == null) || !getClass().equals(o.getClass())) {
		    return false;
		}
			
		AnnotationResourceAssoc assoc = (AnnotationResourceAssoc) o;
	
		// Annotations are compared only when both are set, so a link with no annotation can equal
		// one that has an annotation.
		if ((this.getAnnotation()!=null) && (assoc.getAnnotation()!=null) && !this.getAnnotation().equals(assoc.getAnnotation()))
			return false;

		// The resource of this link must be non-null or this line throws.
		if ( ! this.getResource().equals(assoc.getResource()) )
		    return false;
	
		// Each field below is checked in a pair: set on one side only means not equal, and set on
		// both sides means compared with equals.
		if ( ((this.getQualifierType()==null) ? true : false) != ((assoc.getQualifierType()==null) ? true : false) )
			return false;
		if ((this.getQualifierType()!=null) && (assoc.getQualifierType()!=null) && !this.getQualifierType().equals(assoc.getQualifierType()))
			return false;
		
		if ( ((this.getEvidenceCode()==null) ? true : false) != ((assoc.getEvidenceCode()==null) ? true : false) )
			return false;
		if ((this.getEvidenceCode()!=null) && (assoc.getEvidenceCode()!=null) && !this.getEvidenceCode().equals(assoc.getEvidenceCode()))
			return false;
	
		if ( ((this.getAssignedBy()==null) ? true : false) != ((assoc.getAssignedBy()==null) ? true : false) )
			return false;
		if ((this.getAssignedBy()!=null) && (assoc.getAssignedBy()!=null) && !this.getAssignedBy().equals(assoc.getAssignedBy()))
			return false;
	
		if ( ((this.getExperimentalContext()==null) ? true : false) != ((assoc.getExperimentalContext()==null) ? true : false) )
			return false;
		if ((this.getExperimentalContext()!=null) && (assoc.getExperimentalContext()!=null) && !this.getExperimentalContext().equals(assoc.getExperimentalContext()))
			return false;

		// This checks whether the property collections are null, not whether a "Metadata" property
		// exists. The next check throws if either side holds more than one "Metadata" property.
		if ( ((this.retrievePropertiesByName("Metadata")==null) ? true : false) != ((assoc.retrievePropertiesByName("Metadata")==null) ? true : false) )
			return false;
		if ((this.retrievePropertyByName("Metadata")!=null) && (assoc.retrievePropertyByName("Metadata")!=null) && !this.retrievePropertyByName("Metadata").equals(assoc.retrievePropertyByName("Metadata")))
			return false;

		// Like the annotation, the type counts only when both links have one.
		if ((this.getType()!=null) && (assoc.getType()!=null) && !this.getType().equals(assoc.getType()))
			return false;
		
		if ( ((this.getIsNegativeEvidence()==null) ? true : false) != ((assoc.getIsNegativeEvidence()==null) ? true : false) )
			return false;
		if ((this.getIsNegativeEvidence()!=null) && (assoc.getIsNegativeEvidence()!=null) && !this.getIsNegativeEvidence().equals(assoc.getIsNegativeEvidence()))
			return false;	
	
		return true;
		
    }	
    
    @Override
    public int hashCode() {
		// Annotation and resource must be non-null or this throws. The resource is hashed by
		// its id, not as an object. The type is not hashed, since equals lets a null type match any.
		int result = 17;
		
		result = 37 * result + this.getAnnotation().hashCode();
		result = 37 * result + this.getResource().getId().hashCode();
		if (this.getQualifierType() != null)
			result = 37 * result + this.getQualifierType().hashCode();
		
		if (this.getEvidenceCode() != null)
			result = 37 * result + this.getEvidenceCode().hashCode();

		if (this.getIsNegativeEvidence()!=null)
			result = 37 * result + this.getIsNegativeEvidence().hashCode();
		
		if (this.getAssignedBy()!=null) 
			result = 37 * result + this.getAssignedBy().hashCode();
		if (this.getExperimentalContext()!=null)
			result = 37 * result + this.getExperimentalContext().hashCode();
		
		// Uses the same single "Metadata" lookup as equals, so a duplicate "Metadata" property
		// makes hashing throw too.
		if (this.retrievePropertyByName("Metadata")!=null)
			result = 37 * result + this.retrievePropertyByName("Metadata").hashCode();
		
		return result;
	}
}
