package com.alvirio.nextprot.dao.annotation;

import com.alvirio.nextprot.dao.DAO;
import com.alvirio.nextprot.datamodel.annotation.AnnotationSynonym;
import com.alvirio.nextprot.datamodel.type.cv.SynonymType;

import java.util.List;

/**
 *
 * AnnotationSynonymDAO Interface
 *
 */
public interface AnnotationSynonymDAO extends DAO<AnnotationSynonym, Long> {

	// finds the synonyms of the given type for the parent regions of an annotation
	List<AnnotationSynonym> findAllRegionParentSynonym(Long annotationId, SynonymType synonymType);
}
