package com.alvirio.nextprot.datamodel.identifier;

import com.alvirio.nextprot.datamodel.annotation.Annotation;
import com.alvirio.nextprot.datamodel.annotation.IdentifierFeaturePosition;
import com.alvirio.nextprot.datamodel.annotation.MappingAnnotation;
import com.alvirio.nextprot.datamodel.annotation.MappingPosition;
import com.alvirio.nextprot.datamodel.annotation.Region;
import com.alvirio.nextprot.datamodel.resource.DbXref;
import com.alvirio.nextprot.datamodel.type.annotation.AnnotationCategory;
import com.alvirio.nextprot.datamodel.type.cv.IdentifierType;
import com.alvirio.nextprot.datamodel.type.cv.MappingAnnotationType;
import com.alvirio.nextprot.datamodel.type.cv.ResourceType;
import com.alvirio.nextprot.datamodel.util.ProxyHelper;
import com.alvirio.nextprot.datamodel.visitor.SequenceIdentifierVisitor;
import com.alvirio.nextprot.datamodel.visitor.helper.AnnotationVisitorHelper;
import com.alvirio.nextprot.datamodel.visitor.helper.SequenceIdentifierHelper;
import com.alvirio.nextprot.exception.AssociationException;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;

public class TranscriptIdentifier extends SequenceIdentifier implements Serializable {
    private static final long serialVersionUID = 5650835825822861841L;

    public TranscriptIdentifier() {
        // The other constructors chain to this one, so the identifier type is always TRANSCRIPT.
        this.setIdentifierType(IdentifierType.TRANSCRIPT);
    }
    
    public TranscriptIdentifier(Long id) {
        this();
        this.setId(id);
    }

    public TranscriptIdentifier(String uniqueName) {
        this();
        this.setUniqueName(uniqueName);
    }

    @Override
    public void accept(SequenceIdentifierVisitor visitor) {
        visitor.visit(this);
    }

    public GeneIdentifier getGene() {
          // Returns null when there is no gene mapping. More than one mapping throws
          // AssociationException from getMappingOnGene.
          MappingAnnotation mapping = getMappingOnGene();
        if (mapping == null) return null;
          SequenceIdentifierHelper helper = new SequenceIdentifierHelper(mapping.getReferenceSequenceIdentifier());
          return helper.getGeneIdentifier();
    }

    public DbXref getENSPDbXref() {
        // Returns the first DATABASE resource met while iterating whose accession starts with
        // "ENSP", or null if there is none.
        for (IdentifierResourceAssoc ira: getIdentifierResourceAssocs()) {
            if (ira.getResource().getResourceType().equals(ResourceType.DATABASE)) {
                DbXref xref = (DbXref) ProxyHelper.getObjectImplementation(ira.getResource());
                if (xref.getAccession().startsWith("ENSP")) {
                    return xref;
                }
            }
        }
        return null;
    }
    
    public MappingAnnotation getMappingOnGene() {
          // This transcript is the mapped side of a TRANSCRIPT_GENE mapping. Zero mappings give
          // null, one is returned, and more than one throws.
          Set<MappingAnnotation> mappings = retrieveMappingAnnotationByType(MappingAnnotationType.TRANSCRIPT_GENE, SequenceIdentifier.MappingRole.IS_MAPPED);
          if ((mappings == null) || (mappings.isEmpty())) return null;
        if (mappings.size() > 1)
            throw new AssociationException("Transcript [" + getUniqueName() + "] is mapped to more than one gene.");
        return mappings.iterator().next();
    }

     /**
     * Returns the mappings between exons and this transcript.
     */
    public Set<MappingAnnotation> getExonsMapping() {
          // Here the transcript is the reference side, the reverse of the role used for the gene
          // mapping.
          return retrieveMappingAnnotationByType(MappingAnnotationType.EXON_TRANSCRIPT, SequenceIdentifier.MappingRole.REFERENCE);
    }

     /**
     * Returns the exons of this transcript.
     * 
     * @return the set of exons or null if there is none
     */
    public Set<ExonIdentifier> getExons() {
          // Exons equal under ExonIdentifier.equals collapse into one entry, and the HashSet keeps
          // no order.
          Set<ExonIdentifier> exons = new HashSet<ExonIdentifier>();
          for (MappingAnnotation mapping : this.getExonsMapping()) {
              SequenceIdentifierHelper helper = new SequenceIdentifierHelper(mapping.getMappedSequenceIdentifier());
              exons.add(helper.getExonIdentifier());
          }
          // An empty result is returned as null, so callers must check for null before iterating.
          return exons.size() > 0 ? exons : null;
    }

    /**
     * Returns transcript sequence from exons sequences:
     *
     * - retrieve the gene ;
     * - find exon at gene mapping positions, and join all the subsequences together.
     * - make the assumption there is no gap, no truncated sequence, not even a piece of sequence missing.
     */
    public String getBioSequenceFromMapping() {
        StringBuilder buildSequence = new StringBuilder();
        GeneIdentifier gene = this.getGene();
        // Requires a gene mapping. Pieces are appended in the order getSortedMappingPositions
        // yields them. Both getGene and getMappingOnGene throw if more than one gene is mapped.
        for (MappingPosition position : getMappingOnGene().getSortedMappingPositions()) {
            buildSequence.append(gene.getExonSequenceFromPosition(position.getPosition()));
        }

        return buildSequence.toString();
    }

    /**
     * Checks that the transcript sequence equals the sequence rebuilt from the exon mapping positions.
     */
    public void checkSequenceFromMapping() {
        // Exact, case-sensitive string comparison. Any difference throws a RuntimeException.
        if (!this.getBioSequence().getBioSequence().equals(getBioSequenceFromMapping())) {
            throw new RuntimeException("Transcript sequence cannot be reconstructed from exons !!!");
        }
    }

     /**
     * Returns transcript coding sequence, extracted at the position of the coding region,
     * or the whole transcript sequence if there is no coding region.
     * 
     * @return transcript coding sequence
     */
    public String getCodingSequence() {
        Region region = this.getCodingRegion();
        if (region == null)
            return this.getBioSequence().getBioSequence();
        // Exactly one position is accepted for the coding region.
        if (region.getIdentifierFeaturePositions().size() != 1) {
            throw new IllegalArgumentException("More than one position for coding region on transcript");
        }
        return this.getBioSequence().extractSequence(
                ((IdentifierFeaturePosition) region.getIdentifierFeaturePositions().iterator().next()).getPosition());
    }

    /**
     * returns if any, the Region annotation for covering coding part on transcript
     */
    public Region getCodingRegion() {
        // A null result means there is no coding region. More than one annotation throws.
        SortedSet<Annotation> annotations = retrieveAnnotationByCategory(AnnotationCategory.CODING_SEQUENCE);
        if (annotations == null)
            return null;
        if (annotations.size() > 1)
            throw new IllegalArgumentException("more than one coding sequence annotation for transcript");
        return new AnnotationVisitorHelper(annotations.first()).getRegion();
    }
    
    @Override
    public boolean equals(Object o) {
        // Equality and hashing both stay with the superclass, keeping the pair consistent.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
