/*
 * Holds the state shared by all resources as plain fields with pass-through accessors: the id and
 * hbnVersion, internal date info, the resource type, a description, and four sets linking the
 * resource to properties and to annotation, identifier and partnership associations. Setters store
 * the given reference and getters return it unchanged, so a caller adding to a returned set
 * changes this bean's own set. getId overrides the BaseBean accessor, so code holding only a
 * BaseBean, such as AssignedOrSequenceGenerator, can read this key.
 */
package com.alvirio.nextprot.datamodel.resource.gen;

import com.alvirio.nextprot.datamodel.BaseBean;
import com.alvirio.nextprot.datamodel.InternalDateInfo;
import com.alvirio.nextprot.datamodel.annotation.AnnotationResourceAssoc;
import com.alvirio.nextprot.datamodel.identifier.IdentifierResourceAssoc;
import com.alvirio.nextprot.datamodel.partnership.PartnershipResourceAssoc;
import com.alvirio.nextprot.datamodel.resource.ResourceProperty;
import com.alvirio.nextprot.datamodel.type.cv.ResourceType;

import java.util.Set;

import org.hibernate.search.annotations.DocumentId;

/**
 * Base state of every resource (xref, publication, program). The subclasses set resourceType in
 * their constructors. The association sets are the inverse sides of the *ResourceAssoc beans'
 * "resource" and of ResourceProperty's "resource"; they start null and are filled through BeanUtils.
 */
public abstract class ResourceGen extends BaseBean {

	/**
	 * Search document id of the indexed subclass (Publication).
	 */
	@DocumentId
	protected Long id;
	protected Integer hbnVersion;
	protected InternalDateInfo internalDateInfo;

	protected ResourceType resourceType;
	protected String description;

	protected Set<ResourceProperty> resourceProperties;
	protected Set<AnnotationResourceAssoc> annotationResourceAssocs;
	protected Set<IdentifierResourceAssoc> identifierResourceAssocs;
	protected Set<PartnershipResourceAssoc> partnershipResourceAssocs;

	@Override
	public Long getId() {
		return id;
	}

	/**
	 * Where the mapping uses AssignedOrSequenceGenerator, an id set here before the first save is
	 * kept instead of one drawn from the sequence.
	 */
	public void setId(Long id) {
		this.id = id;
	}

	public Integer getHbnVersion() {
		return hbnVersion;
	}

	public void setHbnVersion(Integer hbnVersion) {
		this.hbnVersion = hbnVersion;
	}

	public InternalDateInfo getInternalDateInfo() {
		return internalDateInfo;
	}

	public void setInternalDateInfo(InternalDateInfo internalDateInfo) {
		this.internalDateInfo = internalDateInfo;
	}

	public ResourceType getResourceType() {
		return resourceType;
	}

	/**
	 * Nothing ties the stored type to the concrete subclass, so calling this after construction
	 * changes what getResourceType reports.
	 */
	public void setResourceType(ResourceType resourceType) {
		this.resourceType = resourceType;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Set<ResourceProperty> getResourceProperties() {
		return resourceProperties;
	}

	/**
	 * Swaps the whole set without touching each property's resource field
	 * (ResourcePropertyGen.setResource), so both sides must be set by the caller.
	 */
	public void setResourceProperties(Set<ResourceProperty> resourceProperties) {
		this.resourceProperties = resourceProperties;
	}

	public Set<AnnotationResourceAssoc> getAnnotationResourceAssocs() {
		return annotationResourceAssocs;
	}

	public void setAnnotationResourceAssocs(Set<AnnotationResourceAssoc> annotationResourceAssocs) {
		this.annotationResourceAssocs = annotationResourceAssocs;
	}

	public Set<IdentifierResourceAssoc> getIdentifierResourceAssocs() {
		return identifierResourceAssocs;
	}

	public void setIdentifierResourceAssocs(Set<IdentifierResourceAssoc> identifierResourceAssocs) {
		this.identifierResourceAssocs = identifierResourceAssocs;
	}

	public Set<PartnershipResourceAssoc> getPartnershipResourceAssocs() {
		return partnershipResourceAssocs;
	}

	public void setPartnershipResourceAssocs(Set<PartnershipResourceAssoc> partnershipResourceAssocs) {
		this.partnershipResourceAssocs = partnershipResourceAssocs;
	}
}
