package com.alvirio.nextprot.datamodel.resource.gen;

import com.alvirio.nextprot.datamodel.common.BaseProperty;
import com.alvirio.nextprot.datamodel.resource.Resource;

/**
 * A BaseProperty of one Resource. Setting the resource does not add the property to the
 * resource's set (Resource.addProperty does both).
 */
public abstract class ResourcePropertyGen extends BaseProperty {

	protected Resource resource;

	public Resource getResource() {
		return resource;
	}

	public void setResource(Resource resource) {
		this.resource = resource;
	}
}
