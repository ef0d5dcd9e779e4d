/*
 * Exon identifier that finds its own EXON_GENE mapping annotations, in which it is the mapped
 * side. From them it resolves the genes it lies on and reads its position on a given gene.
 * updatePositionOnGene converts chromosome coordinates into gene-relative ones using that gene's
 * chromosome span and strand, then writes them into the mapping for that gene. A gene mapping
 * carrying more than one position is rejected with AssociationException.
 */
package com.alvirio.nextprot.datamodel.identifier;

import com.alvirio.nextprot.datamodel.annotation.MappingAnnotation;
import com.alvirio.nextprot.datamodel.annotation.MappingPosition;
import com.alvirio.nextprot.datamodel.type.cv.IdentifierType;
import com.alvirio.nextprot.datamodel.type.cv.MappingAnnotationType;
import com.alvirio.nextprot.datamodel.visitor.SequenceIdentifierVisitor;
import com.alvirio.nextprot.datamodel.visitor.helper.SequenceIdentifierHelper;
import com.alvirio.nextprot.exception.AssociationException;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class ExonIdentifier extends SequenceIdentifier implements Serializable {

	private static final long serialVersionUID = 3647078218453629742L;

	public ExonIdentifier() {
		this.setIdentifierType(IdentifierType.EXON);
	}

	public ExonIdentifier(Long id) {
		this();
		this.setId(id);
	}

	@Override
	public void accept(SequenceIdentifierVisitor visitor) {
		visitor.visit(this);
	}

	/**
	 * Requires a position on the given gene, because getMappedPositionOnGene returns null when
	 * there is none.
	 */
	public int length(GeneIdentifier gene) {
		return this.getMappedPositionOnGene(gene).getPosition().length();
	}

	public Set<GeneIdentifier> getGenes() {
		Set<GeneIdentifier> genes = new HashSet<GeneIdentifier>();
		for (MappingAnnotation mapping : this.getMappingsOnGene()) {
			SequenceIdentifierHelper helper = new SequenceIdentifierHelper(mapping.getReferenceSequenceIdentifier());
			genes.add(helper.getGeneIdentifier());
		}
		// Returns null rather than an empty set when no gene mapping exists.
		return (genes.size() > 0) ? genes : null;
	}

	public Set<MappingAnnotation> getMappingsOnGene() {
		return this.retrieveMappingAnnotationByType(MappingAnnotationType.EXON_GENE, MappingRole.IS_MAPPED);
	}

	public MappingAnnotation getMappingOnGene(GeneIdentifier gene) {
		Set<MappingAnnotation> mappings = this.retrieveMappingAnnotationByType(MappingAnnotationType.EXON_GENE, MappingRole.IS_MAPPED);
		if (mappings == null || mappings.isEmpty()) {
			return null;
		}
		else {
			for (MappingAnnotation mapping : mappings) {
				// The first mapping whose reference equals the gene wins.
				if (mapping.getReferenceSequenceIdentifier().equals(gene)) {
					return mapping;
				}
			}
			return null;
		}
	}

	public MappingPosition getMappedPositionOnGene(GeneIdentifier gene) {
		MappingAnnotation mappingOnGene = this.getMappingOnGene(gene);
		if (mappingOnGene == null || mappingOnGene.getMappingPositions() == null || mappingOnGene.getMappingPositions().isEmpty()) {
			return null;
		}
		else if (mappingOnGene.getMappingPositions().size() > 1) {
			throw new AssociationException("More than one mapping on gene for exon [" + this.getUniqueName() + "]");
		}
		else {
			return mappingOnGene.getMappingPositions().iterator().next();
		}
	}

	/**
	 * The conversion runs before any write, so an invalid strand or a negative offset throws
	 * without touching the mapping.
	 */
	public boolean updatePositionOnGene(GeneIdentifier gene, Integer fisrtPositionOnChromosome, Integer lastPositionOnChromosome) {
		MappingAnnotation mappingOnGene = this.getMappingOnGene(gene);
		SequencePosition positionOnGene = this.calculatePositionOnGene(fisrtPositionOnChromosome, lastPositionOnChromosome,
				gene.getPositionOnChromosome(), gene.getStrand());
		return this.updatePositionOnGene(mappingOnGene, positionOnGene);
	}

	private SequencePosition calculatePositionOnGene(Integer firstPosOnChr, Integer lastPosOnChr, SequencePosition genePositionOnChr, Integer strand) {
		Integer firstPositionGene = null;
		Integer lastPositionGene = null;
		// Plus strand: offsets run from the gene's first position. With the gene starting at 1000
		// and the exon at 1010..1050, the result is 10 and 51.
		if (strand.equals(1)) {
			firstPositionGene = firstPosOnChr - genePositionOnChr.getFirstPosition();
			lastPositionGene = lastPosOnChr - genePositionOnChr.getFirstPosition() + 1;
		}
		else if (strand.equals(-1)) {
			firstPositionGene = strand * (lastPosOnChr - genePositionOnChr.getLastPosition());
			lastPositionGene = strand * (firstPosOnChr - genePositionOnChr.getLastPosition()) + 1;
		}
		// A strand other than 1 or -1 leaves both values null and falls into the exception, as
		// does an exon lying before the gene's reference end.
		if (firstPositionGene != null && lastPositionGene != null && firstPositionGene >= 0 && lastPositionGene >= 0) {
			return new SequencePosition(firstPositionGene, lastPositionGene);
		}
		else {
			throw new IllegalArgumentException("Both positions of exon on a gene must be positive");
		}
	}

	/**
	 * A null position set gets a new position added. A single differing position is overwritten in
	 * place, while a single equal one returns false. An empty non-null set also gets a new
	 * position added.
	 */
	private boolean updatePositionOnGene(MappingAnnotation mappingOnGene, SequencePosition position) {
		boolean updated = false;
		if (mappingOnGene.getMappingPositions() == null || mappingOnGene.getMappingPositions().isEmpty()) {
			updated = mappingOnGene.addMappingPosition(new MappingPosition(position));
		}
		else if (mappingOnGene.getMappingPositions().size() == 1 && !mappingOnGene.getMappingPositions().iterator().next().getPosition().equals(position)) {
			// The existing MappingPosition object is modified rather than replaced.
			mappingOnGene.getMappingPositions().iterator().next().setPosition(position);
			updated = true;
		}
		else if (mappingOnGene.getMappingPositions().size() > 1) {
			throw new AssociationException("More than one mapping position for exon [" + this.getUniqueName() + "] on gene");
		}
		return updated;
	}

	@Override
	public boolean equals(Object o) {
		return super.equals(o);
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}
}
