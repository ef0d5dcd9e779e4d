/*
 * Records that one sequence identifier (mapped) is placed on another (reference) with a rank, and
 * holds the positions of that placement. The constructor sets the rank and both identifiers, then
 * registers the annotation in each identifier's set and derives the mapping type from the two
 * identifier type names. Positions come back sorted by MappingPosition's natural order.
 * getPositionsOnMaster turns antibody or peptide positions into master coordinates, going through
 * the master's own gene mapping when its isoforms are mapped on the gene. Equality and hashing
 * depend only on reference, mapped and rank.
 */
package com.alvirio.nextprot.datamodel.annotation;

import com.alvirio.nextprot.datamodel.annotation.gen.MappingAnnotationGen;
import com.alvirio.nextprot.datamodel.identifier.SequenceIdentifier;
import com.alvirio.nextprot.datamodel.identifier.SequencePosition;
import com.alvirio.nextprot.datamodel.type.cv.MappingAnnotationType;
import com.alvirio.nextprot.datamodel.util.BeanUtils;
import com.alvirio.nextprot.datamodel.util.SequencePositionConverter;
import com.alvirio.nextprot.datamodel.visitor.helper.SequenceIdentifierHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public class MappingAnnotation extends MappingAnnotationGen implements Serializable {

	private static final long serialVersionUID = -2728477438499504380L;

	public MappingAnnotation(){
		super();
	}

	public MappingAnnotation(Long id) {
		this();
		setId(id);
	}

	public MappingAnnotation(SequenceIdentifier reference, SequenceIdentifier mapped) {
	    // Mappings built without a rank get rank 0, so two such mappings between the same
	    // identifiers are equal.
	    this(reference, mapped, 0);
    }

	public MappingAnnotation(SequenceIdentifier reference, SequenceIdentifier mapped, int rank) {
		// The rank must be set before adding this mapping to the sets, since the hashCode function
		// uses the rank to avoid duplicate mappings.
		setRank(rank);
		setReferenceSequenceIdentifier(reference);
		setMappedSequenceIdentifier(mapped);
		// Both identifiers must already be set, because the sets hash this object from reference,
		// mapped and rank.
		BeanUtils.addToSet(reference, "referenceOfMappingAnnotations", this);
		BeanUtils.addToSet(mapped, "mappedOnMappingAnnotations", this);

		// The mapped type comes first: a mapped type named ANTIBODY on a reference named
		// MASTER_SEQUENCE gives ANTIBODY_MASTER_SEQUENCE.
		String typeName = mapped.getIdentifierType().name() + "_" + reference.getIdentifierType().name();
		MappingAnnotationType mappingType = MappingAnnotationType.valueOf(typeName);
		if (mappingType == null)
			throw new IllegalArgumentException("No mapping type defined for [" + typeName + "]");

		setMappingAnnotationType(mappingType);
	}

	public boolean detach() {
	    // The &= does not short-circuit, so the mapped side is always removed too; the result is
	    // true only when both removals report true.
	    boolean removed =  BeanUtils.removeFromSet(getReferenceSequenceIdentifier(), "referenceOfMappingAnnotations", this);
	    removed &=  BeanUtils.removeFromSet(getMappedSequenceIdentifier(), "mappedOnMappingAnnotations", this);
	    return removed;
	}

	public boolean addMappingPosition(final MappingPosition position) {
		// Names both ends of the link, the mappingPositions collection here and the
		// mappingAnnotation property on the position.
		return BeanUtils.addOneToManyAssociation(this, "mappingPositions", position, "mappingAnnotation");
	}

	public boolean removeMappingPosition(final MappingPosition position) {
		return BeanUtils.removeOneToManyAssociation(this, "mappingPositions", position, "mappingAnnotation");
	}

	// Get MappingPositions sorted from 1 to n
	public SortedSet<MappingPosition> getSortedMappingPositions() {
		// A fresh copy on every call; positions that compare equal collapse into one entry.
		return new TreeSet<MappingPosition>(getMappingPositions());
	}

	// Get SequencePositions sorted contained in MappingPositions sorted from 1 to n
	public List<SequencePosition> getSortedSequencePositions() {
		List<SequencePosition> positions = new ArrayList<SequencePosition>();
		for( MappingPosition position : getSortedMappingPositions() ) {
			positions.add(position.getPosition());
		}
		return positions;
	}

	// Get SequencePositions contained in MappingPositions sorted from 1 to n
	public List<SequencePosition> getSequencePositions() {		
		List<SequencePosition> sequencePositions = new ArrayList<SequencePosition>();
		if( getSortedMappingPositions() == null) {
			return sequencePositions;
		}
		for( MappingPosition position : getSortedMappingPositions() ) {
			sequencePositions.add(position.getPosition());
		}
		return sequencePositions;
	}

   public List<SequencePosition> getPositionsOnMaster() {

       // Only antibody-on-master and peptide-on-master mappings are accepted; any other type
       // throws.
       if (! (getMappingAnnotationType().equals(MappingAnnotationType.ANTIBODY_MASTER_SEQUENCE)
               || getMappingAnnotationType().equals(MappingAnnotationType.PEPTIDE_MASTER_SEQUENCE))) {
           throw new RuntimeException("This mapping is not an antibody or peptide mapping on master "
                   + this.getReferenceSequenceIdentifier().getUniqueName() + " / " + this.getMappedSequenceIdentifier().getUniqueName());
       }
       SequenceIdentifierHelper helper = new SequenceIdentifierHelper(getReferenceSequenceIdentifier());
       List<SequencePosition> positionsOnMaster = new ArrayList<>();
       SequencePositionConverter converter = new SequencePositionConverter();
       // The master reached from the reference identifier decides whether the stored positions are
       // already master coordinates or gene coordinates.
       if (! helper.getMasterIdentifier().areIsoformsMappedOnGene()) {
           // the peptide / antibodies are mapped on the master identifier, nothing to do
           positionsOnMaster = getSequencePositions();
       } else {
           // the peptide / antibodies are mapped on the gene identifier, do the conversion
           for (SequencePosition positionOnGene : this.getSequencePositions()) {
               // Each gene position is converted against the master's sorted gene mapping
               // positions; a null result is dropped rather than kept.
               SequencePosition positionOnMaster = converter.sequencePositionFromGeneToTranscript(positionOnGene, helper.getMasterIdentifier().getMappingOnGene().getSortedMappingPositions());
               if (positionOnMaster != null) {
                   positionsOnMaster.add(positionOnMaster);
               }
           }
       }
       // Merging only applies once there are at least two positions to join.
       if (positionsOnMaster.size() > 1) {
           converter.mergeAdjacentPositions(positionsOnMaster);
       }
       return positionsOnMaster;
   }

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || !this.getClass().equals(o.getClass()))
			return false;

		MappingAnnotation mapping = (MappingAnnotation) o;
		// The database id and the mapping positions are ignored, so two mappings between the same
		// identifiers with the same rank are equal.
		if (!getMappedSequenceIdentifier().equals(mapping.getMappedSequenceIdentifier()))
			return false;
		if (!getReferenceSequenceIdentifier().equals(mapping.getReferenceSequenceIdentifier()))
			return false;
		if (!getRank().equals(mapping.getRank()))
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Combines the same three fields as equals with the usual 17/37 scheme, keeping equal
		// objects on equal hashes.
		int result = 17;
		result = 37 * result + getReferenceSequenceIdentifier().hashCode();
		result = 37 * result + getMappedSequenceIdentifier().hashCode();
		result = 37 * result + getRank().hashCode();
		return result;
	}

}
