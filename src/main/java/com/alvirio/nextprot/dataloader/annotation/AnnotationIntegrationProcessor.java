/*
 * Post-processing contract that turns a sequence identifier's annotations of one category into
 * integrated annotations, with full, repeat and incremental variants. The incremental variant is
 * selected by annotation unique name, and each variant returns an annotation set.
 */
package com.alvirio.nextprot.dataloader.annotation;

import com.alvirio.nextprot.dataloader.processor.DataPostprocessor;
import com.alvirio.nextprot.datamodel.annotation.Annotation;
import com.alvirio.nextprot.datamodel.identifier.SequenceIdentifier;
import com.alvirio.nextprot.datamodel.type.annotation.AnnotationCategory;

import java.util.Set;

public interface AnnotationIntegrationProcessor extends DataPostprocessor<SequenceIdentifier> {

	public Set<Annotation> processIntegration(AnnotationCategory category, SequenceIdentifier seqIdentifier);
	public Set<Annotation> reprocessIntegration(AnnotationCategory category, SequenceIdentifier seqIdentifier);
	public Set<Annotation> processIncrementalIntegration(AnnotationCategory category, SequenceIdentifier seqIdentifier, String annotUniqueName);
}
