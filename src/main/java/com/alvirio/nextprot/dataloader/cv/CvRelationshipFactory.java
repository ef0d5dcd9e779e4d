/*
 * Declares the relationship steps that CvDispatcher drives: loading them per batch or per wrapper,
 * then building ancestor relationships for a whole category.
 */
package com.alvirio.nextprot.dataloader.cv;

import com.alvirio.nextprot.datamodel.cv.CvTerm;
import com.alvirio.nextprot.datamodel.type.cv.CvTermCategory;

import java.util.List;

public interface CvRelationshipFactory {

    void loadRelationships(List<CvTermWrapper> wrappers);
    CvTerm loadRelationships(CvTermWrapper wrapper);
    void buildAllAncestorRelashionship(CvTermCategory category);

}
