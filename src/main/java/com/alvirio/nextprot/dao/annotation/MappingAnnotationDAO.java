/*
 * Lookup contract for MappingAnnotation records by identifier unique name and mapping type; it
 * does not extend the generic DAO.
 */
package com.alvirio.nextprot.dao.annotation;

import com.alvirio.nextprot.datamodel.annotation.MappingAnnotation;
import com.alvirio.nextprot.datamodel.type.cv.MappingAnnotationType;

import java.util.List;

/**
 *
 * MappingAnnotationDAO Interface
 *
*/
public interface MappingAnnotationDAO {

	public List<MappingAnnotation> findByTypeAndReferenceIdentifierUniqueName(final String identifier, final MappingAnnotationType mappingAnnotationType);

}
