/*
 * Adds to the BaseProperty fields a reference to the annotation-resource association that owns the
 * property, the back-reference for that association's annotationResourceAssocProperties set; the
 * setter only assigns it and does not add the property to that set.
 */
package com.alvirio.nextprot.datamodel.annotation.gen;

import com.alvirio.nextprot.datamodel.annotation.AnnotationResourceAssoc;
import com.alvirio.nextprot.datamodel.common.BaseProperty;

public abstract class AnnotationResourceAssocPropertyGen extends BaseProperty {
	
	
	protected AnnotationResourceAssoc annotationResourceAssoc;
		
	public AnnotationResourceAssoc getAnnotationResourceAssoc() {
		return annotationResourceAssoc;
	}
	public void setAnnotationResourceAssoc(
			AnnotationResourceAssoc annotationResourceAssoc) {
		this.annotationResourceAssoc = annotationResourceAssoc;
	}
	
	
	
}
