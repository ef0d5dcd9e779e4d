/*
 * Gene identifier that walks the mapping annotations in which it is the REFERENCE, to reach its
 * master sequences, transcripts and exons. Exon mappings are ordered with
 * ExonIdentifierComparator, and exons sharing a position and length are collapsed to the one with
 * the lowest id. Given gene positions, it finds the shortest covering exon and cuts the matching
 * range from that exon's sequence. getDisplayBand trims a leading chromosome number from the band.
 */
package com.alvirio.nextprot.datamodel.identifier;

import com.alvirio.nextprot.datamodel.annotation.MappingAnnotation;
import com.alvirio.nextprot.datamodel.annotation.MappingPosition;
import com.alvirio.nextprot.datamodel.identifier.gen.GeneIdentifierGen;
import com.alvirio.nextprot.datamodel.type.cv.IdentifierType;
import com.alvirio.nextprot.datamodel.type.cv.MappingAnnotationType;
import com.alvirio.nextprot.datamodel.visitor.SequenceIdentifierVisitor;
import com.alvirio.nextprot.datamodel.visitor.helper.SequenceIdentifierHelper;
import com.alvirio.nextprot.exception.MappingException;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GeneIdentifier extends GeneIdentifierGen implements Serializable {

	private static final long serialVersionUID = 3548333378672486490L;

	/**
	 * Rebuilt on each access, so it reflects the current exon mappings.
	 */
	private SortedMap<ExonIdentifier, MappingPosition> exonsPosition;

	public GeneIdentifier() {
		this.setIdentifierType(IdentifierType.GENE);
	}

	public GeneIdentifier(Long id) {
		this();
		this.setId(id);
	}

	public GeneIdentifier(String uniqueName) {
		this();
		this.setUniqueName(uniqueName);
	}

	@Override
	public void accept(SequenceIdentifierVisitor visitor) {
		visitor.visit(this);
	}

	public Set<MasterIdentifier> getMasters() {
		Set<MasterIdentifier> masters = new HashSet<MasterIdentifier>();
		for (MappingAnnotation mapping : this.getMastersMapping()) {
			SequenceIdentifierHelper helper = new SequenceIdentifierHelper(mapping.getMappedSequenceIdentifier());
			masters.add(helper.getMasterIdentifier());
		}
		// Null instead of an empty set; the transcript and exon getters below do the same.
		return (masters.size() > 0) ? masters : null;
	}

	public Set<TranscriptIdentifier> getTranscripts() {
		Set<TranscriptIdentifier> transcripts = new HashSet<TranscriptIdentifier>();
		for (MappingAnnotation mapping : this.getTranscriptsMapping()) {
			SequenceIdentifierHelper helper = new SequenceIdentifierHelper(mapping.getMappedSequenceIdentifier());
			transcripts.add(helper.getTranscriptIdentifier());
		}
		return (transcripts.size() > 0) ? transcripts : null;
	}

	public Set<ExonIdentifier> getExons() {
		Set<ExonIdentifier> exons = new HashSet<ExonIdentifier>();
		for (MappingAnnotation mapping : this.getExonsMapping()) {
			SequenceIdentifierHelper helper = new SequenceIdentifierHelper(mapping.getMappedSequenceIdentifier());
			exons.add(helper.getExonIdentifier());
		}
		return (exons.size() > 0) ? exons : null;
	}

	public SortedSet<ExonIdentifier> getUniqueExons() {
		// Called here partly as validation: it throws MappingException when an exon does not have
		// exactly one position.
		if (this.getExonsPosition().size() == 0) {
			return null;
		}
		else {
			// Here contains() compares by position and length, not identity, so it finds a
			// different exon with the same span.
			SortedSet<ExonIdentifier> exons = new TreeSet<ExonIdentifier>(new ExonIdentifierComparator(this));
			// Not null here, since the exon position map above was non-empty.
			for (ExonIdentifier exonIdentifier : this.getExons()) {
				if (exons.contains(exonIdentifier)) {
					// The tail set of an equal element starts at the element already stored, so
					// first() is that duplicate.
					ExonIdentifier ex = exons.tailSet(exonIdentifier).first();
					// Keeps the lower id: for ids 42 and 17 with the same span, 17 stays.
					if (ex.getId() > exonIdentifier.getId()) {
						exons.remove(ex);
						exons.add(exonIdentifier);
					}
				}
				else {
					exons.add(exonIdentifier);
				}
			}
			return exons;
		}
	}

	public Map<MappingPosition, ExonIdentifier> getUniqueExonsMapping() {
		if (this.getUniqueExons() == null) {
			return null;
		} else {
			// LinkedHashMap keeps the positional order of the sorted unique exons.
			Map<MappingPosition, ExonIdentifier> exonMapping = new LinkedHashMap<MappingPosition, ExonIdentifier>();
			// Rebuilds the unique exon set a second time instead of reusing the check above.
			for (ExonIdentifier exon : this.getUniqueExons()) {
				exonMapping.put(exon.getMappedPositionOnGene(this), exon);
			}
			return exonMapping;
		}
	}

	@Override
	public Set<SequenceIdentifier> getChildIdentifiers() {
		Set<SequenceIdentifier> children = new HashSet<SequenceIdentifier>();
		// Null checks are needed because these getters return null when nothing is mapped.
		if (this.getTranscripts() != null) {
			children.addAll(this.getTranscripts());
		}
		if (this.getExons() != null) {
			children.addAll(this.getExons());
		}
		return children;
	}

	public Set<MappingAnnotation> getMastersMapping() {
		return this.retrieveMappingAnnotationByType(MappingAnnotationType.MASTER_SEQUENCE_GENE, MappingRole.REFERENCE);
	}

	public Set<MappingAnnotation> getTranscriptsMapping() {
		return this.retrieveMappingAnnotationByType(MappingAnnotationType.TRANSCRIPT_GENE, MappingRole.REFERENCE);
	}

	public Set<MappingAnnotation> getExonsMapping() {
		return this.retrieveMappingAnnotationByType(MappingAnnotationType.EXON_GENE, MappingRole.REFERENCE);
	}

	public SortedMap<ExonIdentifier, MappingPosition> getExonsPosition() {
		exonsPosition = new TreeMap<ExonIdentifier, MappingPosition>(new ExonIdentifierComparator(this));
		Set<MappingAnnotation> mappings = this.getExonsMapping();
		for (MappingAnnotation mapping : mappings) {
			ExonIdentifier exon = new SequenceIdentifierHelper(mapping.getMappedSequenceIdentifier()).getExonIdentifier();
			// A size other than 1, including zero, throws.
			if (mapping.getMappingPositions().size() == 1) {
				exonsPosition.put(exon, mapping.getMappingPositions().iterator().next());
			}
			else {
				throw new MappingException("More than one position on gene id [" + this.getId() + "] for exon id [" + exon.getId() + "]");
			}
		}
		return exonsPosition;
	}

	/**
	 * Detect the most specific mapping annotation (shortest length) that includes the position in the gene 
	 */
	public MappingAnnotation getExonMappingFromPosition (SequencePosition position) {
		MappingAnnotation exonMapping = null;
		int minLength = Integer.MAX_VALUE;
		for (MappingAnnotation mapping : this.getExonsMapping()) {
			// Only the first position of each mapping is considered.
			SequencePosition mappingPosition = mapping.getMappingPositions().iterator().next().getPosition();
			// The strict < keeps the earliest of equally short mappings. For a position covered by
			// exons of length 300 and 120, the 120 one is chosen.
			if (mappingPosition.includes(position) && mappingPosition.length() < minLength) {
				exonMapping = mapping;
				minLength = mappingPosition.length();
			}
		}
		return exonMapping;
	}
	
	public String getExonSequenceFromPosition (SequencePosition position){
		MappingAnnotation exonMapping = getExonMappingFromPosition(position);
		
		// Yields null when no exon covers the position or the covering exon has no biosequence.
		if (exonMapping!=null &&exonMapping.getMappedSequenceIdentifier().getBioSequence()!=null)
		{
			SequencePosition mappingPosition = exonMapping.getMappingPositions().iterator().next().getPosition();			
			// Offsets are relative to the exon's start: for an exon at 100 and a position of
			// length 20 starting at 130, the range is 30 to 50.
			int first = position.getFirstPosition() - mappingPosition.getFirstPosition();
			int last = first + position.length();
			return exonMapping.getMappedSequenceIdentifier().retrieveSequenceRange(first, last);
		}
		return null;
	}
	
	public String getExonSequenceFromPositionList(Collection<SequencePosition> sequencePositions)
	{
		StringBuffer sequence = new StringBuffer();
		for (SequencePosition genePosition : sequencePositions ){
			String exon = getExonSequenceFromPosition(genePosition);
			// A single uncovered position makes the whole result null; pieces are joined in the
			// collection's iteration order.
			if (exon==null){
				return null;
			}
			sequence.append(exon);
		}
			
		return sequence.toString();
	}
	
	
	public String getDisplayBand(){
		
		
		// Only bands starting with a digit are trimmed: "11q23.3" gives "q23.3", while "Xp11" is
		// returned unchanged.
		if (this.band.matches("\\d+.*")){
			// strip the leading chromosome number from the band
			Pattern pattern = Pattern.compile("\\d+([pq].*)");
			Matcher m = pattern.matcher(this.band);
			
			if (m.matches()) {
				return m.group(1);
			}
			// Digits followed by something other than p or q, such as "12cen", are returned whole.
			return this.band;
		}
		else
			return this.band;
		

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
