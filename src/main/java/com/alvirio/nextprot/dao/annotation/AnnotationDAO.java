/*
 * Query contract for Annotation entities, which adds these lookups to the generic DAO operations
 * keyed by Long. Single annotations are found by identifier or accession number. Lists are found
 * by category and isoform unique names, or by a sequence identifier and annotation categories.
 * Per-isoform queries, keyed by an isoform unique name, return DTOs for PTMs, variants,
 * subcellular locations, expression, regions, processed features and COSMIC variants rather than
 * Annotation entities.
 */
package com.alvirio.nextprot.dao.annotation;

import com.alvirio.nextprot.dao.DAO;
import com.alvirio.nextprot.datamodel.annotation.Annotation;
import com.alvirio.nextprot.datamodel.annotation.dto.CosmicVariantDTO;
import com.alvirio.nextprot.datamodel.annotation.dto.ExpressionDTO;
import com.alvirio.nextprot.datamodel.annotation.dto.FeatureDTO;
import com.alvirio.nextprot.datamodel.annotation.dto.SubcellularLocationDTO;
import com.alvirio.nextprot.datamodel.annotation.dto.VariantDTO;
import com.alvirio.nextprot.datamodel.identifier.SequenceIdentifier;
import com.alvirio.nextprot.datamodel.type.annotation.AnnotationCategory;

import java.util.List;

/**
 * This interface allow request operations over annotations.
 *
*/

public interface AnnotationDAO extends DAO<Annotation, Long> {
    
	public Annotation findByIdentifier(final String identifier);
    public Annotation findByAccessionNumber(final String accessionNumber);
        
	/**
	 * Besides the category and isoform names, this also takes a list of ids as input.
	 */
	public List<Annotation> findMasterAnnotationsByCategoryAndIsoformUniqueNames(final String category, final List<String> isoformUniqueNames, List<Long> ids);
    public List<Annotation> findAnnotationsByIdentifierAndTypes(final SequenceIdentifier identifier, final List<AnnotationCategory> annotationCategories);
    
    /**
     * Each of the following takes one isoform unique name and returns a list of DTOs.
     */
    public List<FeatureDTO> findPtmByIsoform(final String isoformUniqueName);
    public List<VariantDTO> findVariantByIsoform(final String isoformUniqueName);
    public List<SubcellularLocationDTO> findSubcellularByIsoform(final String isoformUniqueName);
    public List<ExpressionDTO> findExpression(final String isoformUniqueName); 
    public List<FeatureDTO> findRegionByIsoform(final String isoformUniqueName);
    public List<FeatureDTO> findProcessedByIsoform(final String isoformUniqueName);
    public List<CosmicVariantDTO> findCosmicVariantByIsoform(final String isoformUniqueName);
}
