/*
 * Base for annotations located by sequence positions: it stores positions, orders features by
 * start, projects positions onto the master sequence and checks containment in an isoform.
 * Similarity also requires equal position sets, and equality is left to Annotation.
 */
package com.alvirio.nextprot.datamodel.annotation;

import com.alvirio.nextprot.datamodel.identifier.ProteinIdentifier;
import com.alvirio.nextprot.datamodel.identifier.SequencePosition;
import com.alvirio.nextprot.datamodel.type.annotation.AnnotationCategory;
import com.alvirio.nextprot.datamodel.util.BeanUtils;
import com.alvirio.nextprot.datamodel.util.SequencePositionConverter;
import com.alvirio.nextprot.datamodel.visitor.helper.SequenceIdentifierHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public abstract class Feature extends Annotation implements Serializable {

	private static final long serialVersionUID = 4617973845682909654L;

	@Override
	public AnnotationCategory getAnnotationClass() {
		return AnnotationCategory.FEATURE;
	}
	
    /**
     * Non-features fall back to the base ordering; features are ordered by their lowest position,
     * and features that start alike by the base ordering, so that a sorted set keeps both.
     * A feature with no positions makes first() throw NoSuchElementException.
     */
    @Override	
	public int compareTo(Annotation o) {
		if (!o.getAnnotationClass().equals(AnnotationCategory.FEATURE))
			return super.compareTo(o);
		IdentifierFeaturePosition otherFirstPosition = new TreeSet<IdentifierFeaturePosition>(o.getIdentifierFeaturePositions()).first();
		IdentifierFeaturePosition firstPosition = new TreeSet<IdentifierFeaturePosition>(getIdentifierFeaturePositions()).first();

		int compare = firstPosition.compareTo(otherFirstPosition);
		return compare != 0 ? compare : super.compareTo(o);
	}

	/**
	 * Passes the back-reference name "annotation", so BeanUtils can update both the feature's
	 * collection and the position.
	 */
	public boolean addPosition(IdentifierFeaturePosition position) {
		return BeanUtils.addOneToManyAssociation(this, "identifierFeaturePositions", position, "annotation");
	}
	
	public boolean removePosition(IdentifierFeaturePosition position) {
		return BeanUtils.removeOneToManyAssociation(this, "identifierFeaturePositions", position, "annotation");
	}	
	
	/**
	 * Returns a new TreeSet on each call, so changing it leaves the feature's own positions
	 * untouched.
	 */
	public SortedSet<IdentifierFeaturePosition> getSortedFeaturePositions() {
		return new TreeSet<IdentifierFeaturePosition>(this.getIdentifierFeaturePositions());
	}
	
	/**
	 * Works only for annotations on a master identifier and throws RuntimeException otherwise. The
	 * result is sorted by position, with adjacent positions merged when there are two or more.
	 */
	public List<SequencePosition> getPositionOnMaster() {
		SequenceIdentifierHelper helper = new SequenceIdentifierHelper(this.getSequenceIdentifier());
		List<SequencePosition> positionsOnMaster = null;
		SequencePositionConverter converter =null;
		
		if (!helper.isMasterIdentifier())
			throw new RuntimeException("This annoation is not defined on the master "+this.getUniqueName());

		positionsOnMaster = new ArrayList<SequencePosition>();
		converter = new SequencePositionConverter();
		
		//isoforms not mapped on the gene: the feature positions are taken as they are
		if (!helper.getMasterIdentifier().areIsoformsMappedOnGene()) {
			positionsOnMaster = new ArrayList<SequencePosition>();
			for (IdentifierFeaturePosition positionArtificialMapping : this.getSortedFeaturePositions()) {
				positionsOnMaster.add(positionArtificialMapping.getPosition());
			}
		} else {
			//positions are on the gene and are converted to positions on the master
			for (IdentifierFeaturePosition positionOnGene : this.getSortedFeaturePositions()) {
				// Converts a gene position through the master's sorted mapping on the gene; a null
				// result means the position is not on this transcript.
				SequencePosition positionOnMaster = converter.sequencePositionFromGeneToTranscript(
						positionOnGene.getPosition(), 
						helper.getMasterIdentifier().getMappingOnGene().getSortedMappingPositions()
				);
				
				//if start site not on this transcript, skip
				if (positionOnMaster == null) {
					continue;
				} 
							
				positionsOnMaster.add(positionOnMaster);
			}
		} 
		
		if (positionsOnMaster.size() > 1) {
			converter.mergeAdjacentPositions(positionsOnMaster);
		}
		
		return positionsOnMaster;
	}

	public Boolean containedInIsoform(ProteinIdentifier protein) {
		// Every feature position must fall within the isoform's mapping on the master. A feature
		// with no positions counts as contained, and a null position collection throws.
		List<SequencePosition> positionsList = protein.getMappingOnMaster().getSequencePositions();
		for (IdentifierFeaturePosition position : this.identifierFeaturePositions) {
			if (!position.getPosition().isIncludedInList(positionsList)) {
				return false;
			}
		}
		return true;
	}
	
	@Override
	public boolean isSimilar(Annotation annot) {
		if (!super.isSimilar(annot))
			return false;
		
		return hasSamePosition(annot);
	}

	public boolean hasSamePosition(Annotation annot) {
		// Two null position collections count as equal, while null against non-null does not.
		// Otherwise the two collections are compared with set equality, so order does not matter.
		if ( ((this.getIdentifierFeaturePositions()==null) ? true : false) != ((annot.getIdentifierFeaturePositions()==null) ? true : false) )
			return false;
		if ((this.getIdentifierFeaturePositions()!=null) && (annot.getIdentifierFeaturePositions()!=null) && !this.getIdentifierFeaturePositions().equals(annot.getIdentifierFeaturePositions()))
			return false;
		
		return true;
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
