/*
 * Evidence value linking a Resource with an assigner name, a Publication held as metadata, and a
 * qualifier type. The DbXref and Publication views are not stored. They are derived on each call
 * by a ResourceVisitorHelper built over the current resource. Equality and hashing use only the
 * resource and the assigner.
 */
package com.alvirio.nextprot.datamodel.resource;

import com.alvirio.nextprot.datamodel.type.cv.QualifierType;
import com.alvirio.nextprot.datamodel.util.ProxyHelper;
import com.alvirio.nextprot.datamodel.visitor.helper.ResourceVisitorHelper;

public class Evidence {	
	
	Resource resource;
	Publication metadata;
	String assignedBy;
	QualifierType evidenceQualifier;
	
	public Resource getResource() {
		return resource;
	}
	/**
	 * A new helper is built on every call, so the result always reflects the resource set at that
	 * moment.
	 */
	public DbXref getDbXref() {
		ResourceVisitorHelper helper = new ResourceVisitorHelper(resource);
		return helper.getDbXref();
	}
	public Publication getPublication() {
		ResourceVisitorHelper helper = new ResourceVisitorHelper(resource);
		return helper.getPublication();
	}
	public void setResource(Resource resource) {
		this.resource = resource;
	}
	public String getAssignedBy() {
		return assignedBy;
	}
	public void setAssignedBy(String assignedBy) {
		this.assignedBy = assignedBy;
	}
	public Publication getMetadata() {
		return metadata;
	}
	public void setMetadata(Publication metadata) {
		this.metadata = metadata;
	}
	public QualifierType getEvidenceQualifier() {
		return evidenceQualifier;
	}
	public void setEvidenceQualifier(QualifierType evidenceQualifier) {
		this.evidenceQualifier = evidenceQualifier;
	}
	
	/**
	 * The argument is unwrapped by ProxyHelper before the cast, so a proxied Evidence compares by
	 * its real fields. Metadata and evidence qualifier are ignored. This object's resource and
	 * assignedBy must be non-null.
	 */
	@Override
	public boolean equals(Object o) {
		Evidence evidence = (Evidence) ProxyHelper.getObjectImplementation(o);
		if (!this.getResource().equals(evidence.getResource()))
			return false;
		if (!this.getAssignedBy().equals(evidence.getAssignedBy()))
			return false;
		return true;
	}

	/**
	 * Hashes the same two fields equals compares, e.g. 37*(37*17 + resourceHash) + assignedByHash,
	 * so equal evidences hash alike.
	 */
	@Override
	public int hashCode() {
		int result = 17;
		result = 37 * result + this.getResource().hashCode();
		result = 37 * result + this.getAssignedBy().hashCode();
		return result;
	}	
	
}
