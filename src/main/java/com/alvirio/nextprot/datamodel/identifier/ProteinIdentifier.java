/*
 * Models one protein isoform and finds its mappings onto the master sequence, transcripts, genes,
 * antibodies and peptides by filtering its mapping annotations by type and role. Its main
 * computation walks the isoform's sorted coding segments on a gene and turns each segment into the
 * amino-acid positions where it starts and ends, tracking the reading-frame phase across segments.
 * These results are cached per gene in aaMappingOnGenes. getExonsComposition then reads that cache
 * to build ranked exon DTOs, which it caches per gene in geneExonDTOs, so the amino-acid cache
 * must be filled first. compareTo puts the master's displayed isoform first.
 */
package com.alvirio.nextprot.datamodel.identifier;

import com.alvirio.nextprot.datamodel.annotation.Annotation;
import com.alvirio.nextprot.datamodel.annotation.AnnotationProteinAssoc;
import com.alvirio.nextprot.datamodel.annotation.MappingAnnotation;
import com.alvirio.nextprot.datamodel.annotation.MappingPosition;
import com.alvirio.nextprot.datamodel.identifier.dto.ExonDTO;
import com.alvirio.nextprot.datamodel.type.annotation.AnnotationCategory;
import com.alvirio.nextprot.datamodel.type.cv.IdentifierType;
import com.alvirio.nextprot.datamodel.type.cv.MappingAnnotationType;
import com.alvirio.nextprot.datamodel.type.cv.QualityQualifier;
import com.alvirio.nextprot.datamodel.type.identifier.CodingStatus;
import com.alvirio.nextprot.datamodel.type.property.PropertyName;
import com.alvirio.nextprot.datamodel.util.SequencePositionConverter;
import com.alvirio.nextprot.datamodel.visitor.SequenceIdentifierVisitor;
import com.alvirio.nextprot.datamodel.visitor.helper.SequenceIdentifierHelper;
import com.alvirio.nextprot.exception.AssociationException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class ProteinIdentifier extends SequenceIdentifier implements Comparable<ProteinIdentifier> {

    private static final long serialVersionUID = 7650925094560470254L;
    /**
     * Links between annotations and this isoform; getIsoformAnnotations reads them and returns
     * null when this is null or empty.
     */
    private Set<AnnotationProteinAssoc> annotationProteinAssocs;

    /**
     * Exon DTO sets keyed by gene unique name, created lazily by getExonDTOs; an empty set stands
     * for "not built yet" and a non-empty one is returned as is.
     */
    private Map<String, SortedSet<ExonDTO>> geneExonDTOs;

    /**
     * Keyed by gene unique name: maps each isoform segment on that gene to a two-element array
     * holding the amino-acid position where the segment starts and where it ends.
     * initAAMappingOnGene fills it; getAminoAcidPositions and findMatchedAminoAcidPositions read
     * it without checking that the gene entry exists.
     */
    private Map<String, Map<MappingPosition, AminoAcidPosition[]>> aaMappingOnGenes;

    public ProteinIdentifier() {
        // Every constructor chains here, so each instance starts typed as PROTEIN_ISOFORM.
        setIdentifierType(IdentifierType.PROTEIN_ISOFORM);
    }

    public ProteinIdentifier(Long id) {
        this();
        setId(id);
    }

    public ProteinIdentifier(String uniqueName) {
        this();
        setUniqueName(uniqueName);
    }

    @Override
    public void accept(SequenceIdentifierVisitor visitor) {
        // Double dispatch: the visitor's overload for ProteinIdentifier is chosen at compile time
        // from the static type of this.
        visitor.visit(this);
    }

    @Override
    public int compareTo(ProteinIdentifier o) {

        // Expects a master mapping to exist, because getDisplayIsoformAC dereferences the result
        // of getMasterIdentifier.
        String displayedIsoformAC = getDisplayIsoformAC();

        // Converted so it can be compared directly with unique names below.
        displayedIsoformAC = convertIdentifierAccessionCodeToUniqueName(displayedIsoformAC);

        // Equal unique names skip the displayed-isoform check and reach the final compareTo, which
        // returns 0. Example: if the displayed isoform is B, compare(B, A) gives -1 and compare(A,
        // B) gives 1, even though A sorts before B as a string.
        if (displayedIsoformAC != null && !this.getUniqueName().equals(o.getUniqueName())) {
            if (this.getUniqueName().equals(displayedIsoformAC))
                return -1;
            if (o.getUniqueName().equals(displayedIsoformAC))
                return 1;
        }
         return this.getUniqueName().compareTo(o.getUniqueName());
    }

    /**
     * Reads the master's SWISSPROT_DISPLAYED_ISOFORM property and returns null when the master has
     * no such property.
     */
    private String getDisplayIsoformAC() {
        /* look for displayed */
        IdentifierProperty displayIsoformProperty = ((MasterIdentifier) this.getMasterIdentifier()).retrievePropertyByName(PropertyName.SWISSPROT_DISPLAYED_ISOFORM);
        if (displayIsoformProperty != null)
            return displayIsoformProperty.getPropertyValue();
        else
            return null;
    }

    public String getLabel() {

        // Used only when there is neither a main name nor a main identifier.
        String name = "Iso 1";

        if (this.getMainName() != null)
            name = this.getMainName().getSynonymName();
        else if (this.getMainIdentifier() != null)
            name = this.getMainIdentifier().getSynonymName();

        // The whole name must be digits: "3" becomes "Iso 3", while "3a" or "Alpha" is kept as it
        // is.
        if (name.matches("\\d+"))
            name = "Iso " + name;

        return name;
    }

    public MappingAnnotation getMappingOnMaster() {
        // Only IS_MAPPED mappings of the master-sequence type count; more than one is treated as
        // inconsistent data and raises AssociationException, and none gives null.
        Set<MappingAnnotation> mappings = this.retrieveMappingAnnotationByType(MappingAnnotationType.PROTEIN_ISOFORM_MASTER_SEQUENCE,
                MappingRole.IS_MAPPED);

        if (mappings == null || mappings.isEmpty())
            return null;
        else if (mappings.size() > 1)
            throw new AssociationException("Protein [" + getUniqueName() + "] is mapped to more than one master.");
        else
            return mappings.iterator().next();
    }

    public Set<MappingAnnotation> getMappingsOnTranscript() {
        Set<MappingAnnotation> mappings = this.retrieveMappingAnnotationByType(MappingAnnotationType.PROTEIN_ISOFORM_TRANSCRIPT,
                MappingRole.IS_MAPPED);

        // Null rather than an empty set when there are no transcript mappings, so callers test for
        // null.
        if (mappings == null || mappings.isEmpty())
            return null;

        return mappings;
    }

    /**
     * Returns null when the argument is not a gene, but an empty set when the gene has no matching
     * transcript mapping. The reference of each transcript mapping is resolved as a transcript and
     * kept when that transcript's gene equals the given gene.
     */
    public Set<MappingAnnotation> getMappingsOnTranscriptByGene(SequenceIdentifier sequenceIdentifier) {
        SequenceIdentifierHelper helper = new SequenceIdentifierHelper(sequenceIdentifier);
        if (!helper.isGeneIdentifier())
            return null;
        GeneIdentifier gene = helper.getGeneIdentifier();
        Set<MappingAnnotation> allMappings = getMappingsOnTranscript();
        Set<MappingAnnotation> mappings = new HashSet<MappingAnnotation>();
        if (allMappings != null) {
            for (MappingAnnotation mapping : allMappings) {
                helper = new SequenceIdentifierHelper(mapping.getReferenceSequenceIdentifier());
                TranscriptIdentifier transcript = helper.getTranscriptIdentifier();
                if (transcript.getGene().equals(gene))
                    mappings.add(mapping);
            }
        }
        return mappings;
    }

    public MappingAnnotation getMappingOnTranscript(TranscriptIdentifier transcript) {
        Set<MappingAnnotation> mappings = getMappingsOnTranscript();
        if (mappings != null) {
            for (MappingAnnotation mapping : mappings) {
                // Matching relies on equals of the reference identifier; the first match in set
                // iteration order is returned.
                if (mapping.getReferenceSequenceIdentifier().equals(transcript))
                    return mapping;
            }
        }
        return null;
    }

    public Set<MappingAnnotation> getMappingsOnGene() {
        Set<MappingAnnotation> mappings = this.retrieveMappingAnnotationByType(MappingAnnotationType.PROTEIN_ISOFORM_GENE,
                MappingRole.IS_MAPPED);

        // Same contract as getMappingsOnTranscript: null, never an empty set, when nothing is
        // mapped.
        if (mappings == null || mappings.isEmpty())
            return null;

        return mappings;
    }

    public MappingAnnotation getMappingOnGene(GeneIdentifier gene) {
        Set<MappingAnnotation> mappings = getMappingsOnGene();
        if (mappings != null) {
            for (MappingAnnotation mapping : mappings) {
                // Returns the first gene mapping whose reference equals the gene, or null.
                if (mapping.getReferenceSequenceIdentifier().equals(gene))
                    return mapping;
            }
        }
        return null;
    }

    public boolean isAlignedOnTranscript(GeneIdentifier gene, TranscriptIdentifier transcript) {

        // True only when a transcript mapping exists and its quality qualifier is GOLD; any other
        // qualifier, or no mapping, gives false.
        MappingAnnotation mOnTranscript = getMappingOnTranscript(transcript);

        if (mOnTranscript == null)
            return false;

        if (mOnTranscript.getQualityQualifier().equals(QualityQualifier.GOLD))
            return true;

        else
            return false;
    }

    public Map<MappingPosition, AminoAcidPosition[]> computeAminoAcidPositionOnGene(GeneIdentifier gene) {

        // Null when the gene mapping is missing or has no positions. This check comes before the
        // cache, so a cached entry is not returned if the mapping disappeared.
        if (getMappingOnGene(gene) == null || getMappingOnGene(gene).getMappingPositions() == null
                || getMappingOnGene(gene).getMappingPositions().isEmpty())
            return null;

        // The check is per gene, so each gene computes its entry once and later calls reuse it.
        if (aaMappingOnGenes == null || aaMappingOnGenes.get(gene.getUniqueName()) == null) {
            this.initAAMappingOnGene(gene);
        }
        return aaMappingOnGenes.get(gene.getUniqueName());
    }

    public SortedSet<ExonDTO> getExonsComposition(GeneIdentifier gene, Map<MappingPosition, ExonIdentifier> exons,
                                                  boolean transcriptExons) {

        // getExonDTOs also stores an empty placeholder, which guarantees geneExonDTOs is non-null
        // for the put below. A non-empty cached set is returned whatever the exons and
        // transcriptExons arguments are.
        SortedSet<ExonDTO> exonDTOsF = getExonDTOs(gene.getUniqueName());
        if (!exonDTOsF.isEmpty())
            return exonDTOsF;

        if (getMappingOnGene(gene) == null)
            return null;

        // The DTO builders read aaMappingOnGenes directly, so it must be filled for this gene
        // first.
        if (aaMappingOnGenes == null || aaMappingOnGenes.get(gene.getUniqueName()) == null)
            this.computeAminoAcidPositionOnGene(gene);

        SortedSet<MappingPosition> isoformPositionsOnGene = this.getMappingOnGene(gene).getSortedMappingPositions();
        SortedSet<ExonDTO> dtos = null;

        // true walks the supplied exons and classifies each one against the coding span; false
        // walks the isoform's coding segments and attaches a matching exon to each.
        if (transcriptExons) {
            dtos = this.buildExonDTOFromTranscript(isoformPositionsOnGene, exons, gene.getUniqueName());
        } else {
            dtos = this.buildExonDTOFromPositionOnGene(isoformPositionsOnGene, exons, gene.getUniqueName());
        }

        // Replaces the empty placeholder; if the built set is empty, the next call rebuilds it.
        geneExonDTOs.put(gene.getUniqueName(), dtos);
        return dtos;
    }

    /**
     * Visits exons in MappingPosition order and classifies each against the span from the first
     * isoform segment to the last. rank grows by one for each DTO added, so a CODING exon that
     * yields several segment DTOs uses several ranks. Exons with a status other than NOT_CODING
     * and CODING that have no amino-acid positions add no DTO and use no rank.
     */
    private SortedSet<ExonDTO> buildExonDTOFromTranscript(SortedSet<MappingPosition> isoformPositionsOnGene,
                                                          Map<MappingPosition, ExonIdentifier> exons, String geneUniqueName) {

        SortedSet<ExonDTO> exonDTOs = new TreeSet<ExonDTO>();
        int rank = 0;
        Map<MappingPosition, CodingStatus> exonStatus = new LinkedHashMap<MappingPosition, CodingStatus>();
        SortedSet<MappingPosition> exonPositions = new TreeSet<MappingPosition>(exons.keySet());
        for (MappingPosition position : exonPositions) {
            CodingStatus status = this.getCodingStatus(position.getPosition(), isoformPositionsOnGene.first().getPosition(),
                    isoformPositionsOnGene.last().getPosition());
            exonStatus.put(position, status);
            ExonDTO dto = null;

            // For CODING the exon's own position is the lookup key, which finds a value only when
            // the exon span is itself a key of the amino-acid cache; otherwise null leads to the
            // matched-segments branch below.
            AminoAcidPosition[] aaPositions = getAAPosition(geneUniqueName, isoformPositionsOnGene, position, status);

            ExonIdentifier exon = exons.get(position);

            if (aaPositions != null) {
                dto = new ExonDTO(exon.getId(), exon.getMainAccessionCode().getSynonymName(), status, position.getPosition(),
                        rank, aaPositions[0], aaPositions[1]);
                rank++;
                exonDTOs.add(dto);
                continue;
            } else if (aaPositions == null && status.equals(CodingStatus.NOT_CODING)) {
                dto = new ExonDTO(exon.getId(), exon.getMainAccessionCode().getSynonymName(), status, position.getPosition(),
                        rank, null, null);
                rank++;
                exonDTOs.add(dto);
                continue;
            } else if (aaPositions == null && status.equals(CodingStatus.CODING)) {

                // there is a mapping between exon and a part of the isoform
                Map<MappingPosition, AminoAcidPosition[]> matchedAAPositions = findMatchedAminoAcidPositions(geneUniqueName,
                        position);

                // Each isoform segment lying wholly inside the exon gets its own DTO, in sorted
                // segment order.
                for (Map.Entry<MappingPosition, AminoAcidPosition[]> aa : matchedAAPositions.entrySet()) {
                    SequencePosition seqPosition = aa.getKey().getPosition();
                    // The id joins the decimal first and last positions: first 120 and last 245
                    // give 120245.
                    Long dtoId = Long.valueOf(seqPosition.getFirstPosition().toString() + seqPosition.getLastPosition().toString());
                    dto = new ExonDTO(dtoId, null, status, seqPosition, rank, aa.getValue()[0], aa.getValue()[1]);
                    rank++;
                    exonDTOs.add(dto);
                }
            }
        }
        return exonDTOs;
    }

    /**
     * Produces one DTO per isoform segment, with rank equal to the segment's index. Status: a
     * single segment is MONO; otherwise index 0 is START, the last is STOP and the rest are
     * CODING. For three segments this gives START, CODING, STOP.
     */
    private SortedSet<ExonDTO> buildExonDTOFromPositionOnGene(SortedSet<MappingPosition> isoformPositionsOnGene,
                                                              Map<MappingPosition, ExonIdentifier> exons, String geneUniqueName) {

        SortedSet<ExonDTO> exonDTOs = new TreeSet<ExonDTO>();
        int rank = 0;
        for (MappingPosition isoPosition : isoformPositionsOnGene) {
            boolean last = (rank == ((int) (isoformPositionsOnGene.size() - 1)));
            CodingStatus status = (isoformPositionsOnGene.size() == 1) ? CodingStatus.MONO : ((rank == 0) ? CodingStatus.START
                    : last ? CodingStatus.STOP : CodingStatus.CODING);
            // A zero-length last segment is marked STOP_ONLY instead of STOP.
            if (last && isoPosition.getPosition().length() == 0)
                status = CodingStatus.STOP_ONLY;

            ExonDTO dto = null;
            MappingPosition exonPosition = findPossibleMatchingExonPosition(exons, isoPosition, rank, last);

            ExonIdentifier exon = (exonPosition == null) ? null : exons.get(exonPosition);
            // Indexed without a null check; initAAMappingOnGene stores an array for every segment,
            // and zero-length segments get an array of two nulls.
            AminoAcidPosition[] aaPositions = getAminoAcidPositions(geneUniqueName, isoPosition);
            // With a matching exon the DTO carries the exon's span and id; without one it carries
            // the segment's span and an id built by joining its first and last positions.
            SequencePosition seqIsoPosition = exon != null ? getExonPosition(exons, exon) : isoPosition.getPosition();
            Long dtoId = exon != null ? exon.getId() : Long.valueOf(seqIsoPosition.getFirstPosition().toString()
                    + seqIsoPosition.getLastPosition().toString());
            dto = new ExonDTO(dtoId, exon != null ? exon.getMainAccessionCode().getSynonymName() : null, status,
                    seqIsoPosition, rank, aaPositions[0], aaPositions[1]);
            rank++;
            exonDTOs.add(dto);
        }
        return exonDTOs;
    }

    /**
     * Linear scan by unique name: returns the key of the first entry whose exon has the same
     * unique name, or null.
     */
    private SequencePosition getExonPosition(Map<MappingPosition, ExonIdentifier> exons, ExonIdentifier exon) {
        for (Map.Entry<MappingPosition, ExonIdentifier> entry : exons.entrySet()) {
            if (exon.getUniqueName().equals(entry.getValue().getUniqueName()))
                return entry.getKey().getPosition();
        }
        return null;
    }

    /**
     * An exon whose span equals the segment is returned at once. For the first segment, exons that
     * only share its end are candidates, since the exon may start before coding does; for the last
     * segment, exons that only share its start are candidates. Among candidates the shortest wins:
     * for a first segment [100,250], exons [50,250] and [80,250] give [80,250]. A single segment
     * is both first and last, and the first-segment test runs before the others.
     */
    private MappingPosition findPossibleMatchingExonPosition(Map<MappingPosition, ExonIdentifier> exons,
                                                             MappingPosition isoformPosition, int rank, boolean last) {

        MappingPosition matchingExonPosition = null;
        for (MappingPosition exonPosition : exons.keySet()) {
            if (rank == 0 && exonPosition.getPosition().getLastPosition().equals(isoformPosition.getPosition().getLastPosition())) {
                if (matchingExonPosition == null
                        || exonPosition.getPosition().length() < matchingExonPosition.getPosition().length())
                    matchingExonPosition = exonPosition;
            } else if (last && exonPosition.getPosition().getFirstPosition().equals(isoformPosition.getPosition().getFirstPosition())) {
                if (matchingExonPosition == null
                        || exonPosition.getPosition().length() < matchingExonPosition.getPosition().length())
                    matchingExonPosition = exonPosition;
            } else if (exonPosition.getPosition().getFirstPosition().equals(isoformPosition.getPosition().getFirstPosition())
                    && exonPosition.getPosition().getLastPosition().equals(isoformPosition.getPosition().getLastPosition())) {
                return exonPosition;
            }
        }
        return matchingExonPosition;
    }

    private AminoAcidPosition[] getAAPosition(String geneUniqueName, SortedSet<MappingPosition> isoformPositionsOnGene,
                                              MappingPosition exonPosition, CodingStatus status) {

        // START and MONO read the first segment's entry, STOP and STOP_ONLY read the last one,
        // CODING looks up the exon's own position, and NOT_CODING and NONE have none.
        switch (status) {

            case NOT_CODING:
            case NONE:
                return null;
            case MONO:
            case START:
                return getAminoAcidPositions(geneUniqueName, isoformPositionsOnGene.first());
            case CODING:
                return getAminoAcidPositions(geneUniqueName, exonPosition);
            case STOP:
            case STOP_ONLY:
                return getAminoAcidPositions(geneUniqueName, isoformPositionsOnGene.last());
            default:
                return null;

        }
    }

    private CodingStatus getCodingStatus(SequencePosition exonPosition, SequencePosition first, SequencePosition last) {
        // first equals last only when the isoform has a single coding segment.
        boolean mono = first.equals(last);
        if (mono) {

            // With one segment, the exon is MONO only if it includes that whole segment.
            return (exonPosition.includes(first)) ? CodingStatus.MONO : CodingStatus.NOT_CODING;
        } else {
            // The exon overlaps or touches the coding span. Positions on the gene are half-open, so an
            // exon that only touches it at a boundary holds no coding residue and is NOT_CODING.
            if (exonPosition.getLastPosition() >= first.getFirstPosition()
                    && exonPosition.getFirstPosition() <= last.getLastPosition()) {
                // Tests run in order. With first [100,150] and last [300,360]: exon [80,130] is
                // START, [200,260] is CODING and [340,400] is STOP. An exon covering the whole
                // span, such as [50,400], is START because that test comes first.
                if (exonPosition.getFirstPosition() < first.getFirstPosition()
                        && exonPosition.getLastPosition() > first.getFirstPosition()) {
                    return CodingStatus.START;
                } else if (exonPosition.getFirstPosition() >= first.getFirstPosition()
                        && exonPosition.getLastPosition() <= last.getLastPosition()) {
                    return CodingStatus.CODING;
                } else if (exonPosition.getFirstPosition() < last.getLastPosition()
                        && exonPosition.getLastPosition() > last.getLastPosition()) {
                    return CodingStatus.STOP;
                } else if (exonPosition.getFirstPosition().equals(last.getFirstPosition())
                        && exonPosition.getFirstPosition().equals(last.getLastPosition())) {
                    // Reached only when the last segment is zero-length at p and the exon starts
                    // at p but ends after it, for example exon [360,400] with last [360,360]; an
                    // exon ending at p is already CODING.
                    return CodingStatus.STOP_ONLY;
                } else
                    return CodingStatus.NOT_CODING;
            } else
                return CodingStatus.NOT_CODING;

        }
    }

    /**
     * Lazily creates the cache and an empty set for the gene, so callers never get null.
     */
    private SortedSet<ExonDTO> getExonDTOs(String geneUniqueName) {
        if (geneExonDTOs == null)
            geneExonDTOs = new HashMap<String, SortedSet<ExonDTO>>();
        if (geneExonDTOs.get(geneUniqueName) == null)
            geneExonDTOs.put(geneUniqueName, new TreeSet<ExonDTO>());
        return geneExonDTOs.get(geneUniqueName);
    }

    /**
     * Requires initAAMappingOnGene to have run for this gene; returns null when the position is
     * not a key.
     */
    private AminoAcidPosition[] getAminoAcidPositions(String geneUniqueName, MappingPosition positionOnGene) {
        return aaMappingOnGenes.get(geneUniqueName).get(positionOnGene);
    }

    /**
     * Collects the isoform segments that lie wholly inside the exon span, bounds inclusive; the
     * LinkedHashMap keeps sorted order so ranks follow gene order.
     */
    private Map<MappingPosition, AminoAcidPosition[]> findMatchedAminoAcidPositions(String geneUniqueName,
                                                                                    MappingPosition exonOnGene) {
        Map<MappingPosition, AminoAcidPosition[]> aaPositions = new LinkedHashMap<MappingPosition, AminoAcidPosition[]>();
        Map<MappingPosition, AminoAcidPosition[]> isoOnGene = aaMappingOnGenes.get(geneUniqueName);
        for (MappingPosition position : new TreeSet<MappingPosition>(isoOnGene.keySet())) {
            if (position.getPosition().getFirstPosition() >= exonOnGene.getPosition().getFirstPosition()
                    && position.getPosition().getLastPosition() <= exonOnGene.getPosition().getLastPosition()) {
                aaPositions.put(position, isoOnGene.get(position));
            }
        }
        return aaPositions;
    }

    private void initAAMappingOnGene(GeneIdentifier gene) {

        if (aaMappingOnGenes == null)
            aaMappingOnGenes = new HashMap<String, Map<MappingPosition, AminoAcidPosition[]>>();

        if (aaMappingOnGenes.get(gene.getUniqueName()) == null)
            aaMappingOnGenes.put(gene.getUniqueName(), new LinkedHashMap<MappingPosition, AminoAcidPosition[]>());

        // Precondition: the gene mapping exists; computeAminoAcidPositionOnGene checks this before
        // calling here.
        SortedSet<MappingPosition> isoformPositionsOnGene = this.getMappingOnGene(gene).getSortedMappingPositions();
        Map<MappingPosition, AminoAcidPosition[]> aaMappingOnGeneF = aaMappingOnGenes.get(gene.getUniqueName());
        // start is the amino-acid index reached so far; phase is the number of nucleotides of the
        // current codon already used, that is, the running nucleotide total mod 3.
        int start = 0;
        int phase = 0;
        BioSequence aaSequence = this.getBioSequence();
        for (MappingPosition positionOnGene : isoformPositionsOnGene) {
            int length = (int) positionOnGene.getPosition().length();
            AminoAcidPosition[] aaPositions = new AminoAcidPosition[2];
            // A zero-length segment gets an array of two nulls and leaves start and phase
            // unchanged.
            if (length == 0) {
                aaMappingOnGeneF.put(positionOnGene, aaPositions);
                continue;
            }
            // The segment starts at the current residue with the incoming phase, before start
            // moves on.
            aaPositions[0] = new AminoAcidPosition(start, start + 1, phase,
                    aaSequence.extractSequence(new SequencePosition(start, start + 1)));
            // Nucleotides needed to finish a codon split by the previous segment; zero when the
            // segment begins on a codon boundary.
            int incompleteStartCoden = (phase == 0) ? 0 : 3 - phase;
            int completeCoden = (length - incompleteStartCoden) > 0 ? (int) Math.floor((length - incompleteStartCoden) / 3.0) : 0;
            int newphase = (length + phase) % 3;
            // Trace: segments of 10, 8 and 3 nucleotides. The first (phase 0) ends at residue 3
            // with phase 1; the second starts at residue 3, needs 2 more, adds 2 full codons and
            // ends at residue 5 with phase 0; the third ends at residue 6.
            if (phase == 0 && newphase == 0) {
                start += completeCoden;
                // The segment ends on a codon boundary, so its last residue is the one just before
                // the new start.
                aaPositions[1] = new AminoAcidPosition(start - 1, start, newphase, aaSequence.extractSequence(new SequencePosition(
                        start - 1, start)));
            } else if (phase == 0 && newphase > 0) {
                start += completeCoden;
                aaPositions[1] = new AminoAcidPosition(start, start + 1, newphase, aaSequence.extractSequence(new SequencePosition(
                        start, start + 1)));
            } else if (phase > 0 && newphase == 0) {
                start = start + completeCoden + 1;
                aaPositions[1] = new AminoAcidPosition(start - 1, start, newphase, aaSequence.extractSequence(new SequencePosition(
                        start - 1, start)));
            } else if (phase > 0 && newphase > 0) {
                // When the segment does not get past the split codon (phase 1, length 1), start
                // stays put and both ends name the same residue.
                start = (length - (3 - phase)) > 0 ? start + completeCoden + 1 : start + completeCoden;
                aaPositions[1] = new AminoAcidPosition(start, start + 1, newphase, aaSequence.extractSequence(new SequencePosition(
                        start, start + 1)));
            }

            // Carried into the next segment so a codon split across segments is counted once.
            phase = newphase;

            aaMappingOnGeneF.put(positionOnGene, aaPositions);
        }
    }

    /**
     * @return antibodies mapping position, or empty IsCollection if not set.
     */
    public Set<MappingAnnotation> getAntibodiesMapping() {
        // REFERENCE role: this isoform is the reference side and the antibodies are the mapped
        // sequences.
        return this.retrieveMappingAnnotationByType(MappingAnnotationType.ANTIBODY_PROTEIN_ISOFORM, MappingRole.REFERENCE);
    }

    public Set<AntibodyIdentifier> getAntibodies() {
        Set<MappingAnnotation> mappings = getAntibodiesMapping();
        Set<AntibodyIdentifier> antibodies = new HashSet<AntibodyIdentifier>();
        // No null check, so this relies on the retrieval returning an empty set when there are no
        // mappings.
        for (MappingAnnotation mapping : mappings) {
            AntibodyIdentifier antibody = new SequenceIdentifierHelper(mapping.getMappedSequenceIdentifier())
                    .getAntibodyIdentifier();
            // Mappings that resolve to the same antibody collapse into one set entry.
            antibodies.add(antibody);
        }
        return antibodies;
    }

    /**
     * @return peptides mapping position, or empty IsCollection if not set.
     */
    public Set<MappingAnnotation> getPeptidesMapping() {
        // REFERENCE role again: the peptides are the mapped side of each mapping.
        return this.retrieveMappingAnnotationByType(MappingAnnotationType.PEPTIDE_PROTEIN_ISOFORM, MappingRole.REFERENCE);
    }

    public Set<PeptideIdentifier> getPeptides() {
        Set<MappingAnnotation> mappings = getPeptidesMapping();
        Set<PeptideIdentifier> peptides = new HashSet<PeptideIdentifier>();
        for (MappingAnnotation mapping : mappings) {
            PeptideIdentifier peptide = new SequenceIdentifierHelper(mapping.getMappedSequenceIdentifier())
                    .getPeptideIdentifier();
            // Equal peptides from different mappings collapse into one entry.
            peptides.add(peptide);
        }
        return peptides;
    }

    public Set<Annotation> getIsoformAnnotations() {

        // Null rather than an empty set when there are no associations; callers such as
        // retrieveAnnotationByCategory test for it.
        if (this.getAnnotationProteinAssocs() == null || this.getAnnotationProteinAssocs().isEmpty())
            return null;

        Set<Annotation> isoformAnnotations = new HashSet<Annotation>();
        for (AnnotationProteinAssoc assoc : this.getAnnotationProteinAssocs()) {
            // An annotation reached through several associations appears once.
            isoformAnnotations.add(assoc.getAnnotation());
        }
        return isoformAnnotations;
    }

    @Override
    public SortedSet<Annotation> retrieveAnnotationByCategory(AnnotationCategory annotationCategory) {

        Set<Annotation> isoformAnnotation = this.getIsoformAnnotations();

        // No annotations gives null; otherwise filtering by category is left to
        // categorizeAnnotation.
        if (isoformAnnotation == null || isoformAnnotation.isEmpty())
            return null;

        return this.categorizeAnnotation(isoformAnnotation, annotationCategory);
    }

    public MasterIdentifier getMasterIdentifier() {

        // Any AssociationException from several master mappings propagates to the caller.
        MappingAnnotation mappingOnMaster = this.getMappingOnMaster();
        if (mappingOnMaster == null)
            return null;

        SequenceIdentifierHelper helper = new SequenceIdentifierHelper(mappingOnMaster.getReferenceSequenceIdentifier());
        return helper.getMasterIdentifier();
    }

    /**
     * Requires a master, which is dereferenced at once. When the master's isoforms are not mapped
     * on a gene, the master-mapping positions are already in master coordinates; otherwise they
     * are gene positions converted through the master's own gene mapping.
     */
    public List<SequencePosition> getPositionOnMaster() {

        List<SequencePosition> positionsOnMaster = null;
        if (!this.getMasterIdentifier().areIsoformsMappedOnGene()) {
            positionsOnMaster = new ArrayList<SequencePosition>();
            for (MappingPosition positionOnGene : this.getMappingOnMaster().getSortedMappingPositions()) {
                positionsOnMaster.add(positionOnGene.getPosition());
            }
        } else {
            positionsOnMaster = convertFromGeneToMasterReferential();
        }

        SequencePositionConverter converter = new SequencePositionConverter();

        // The converter's mergeAdjacentPositions is skipped for zero or one position.
        if (positionsOnMaster.size() > 1)
            converter.mergeAdjacentPositions(positionsOnMaster);

        return positionsOnMaster;
    }

    private List<SequencePosition> convertFromGeneToMasterReferential() {
        List<SequencePosition> positionsOnMaster = new ArrayList<SequencePosition>();

        SequencePositionConverter converter = new SequencePositionConverter();

        // Each isoform segment is converted with the master's sorted gene positions;
        // getMasterIdentifier is called again on each pass.
        for (MappingPosition positionOnGene : this.getMappingOnMaster().getSortedMappingPositions()) {
            SequencePosition positionOnMaster = converter.sequencePositionFromGeneToTranscript(positionOnGene.getPosition(), this
                    .getMasterIdentifier().getMappingOnGene().getSortedMappingPositions());
            positionsOnMaster.add(positionOnMaster);
        }
        return positionsOnMaster;
    }

    @Override
    public boolean equals(Object o) {
        // Equality comes from SequenceIdentifier; the private per-gene caches here play no part in
        // it.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Overridden together with equals so that equal objects give equal hash codes.
        return super.hashCode();
    }

    public Set<AnnotationProteinAssoc> getAnnotationProteinAssocs() {
        // Returns the stored set itself, so changes made through it show up in
        // getIsoformAnnotations.
        return this.annotationProteinAssocs;
    }

    public void setAnnotationProteinAssocs(Set<AnnotationProteinAssoc> annotationProteinAssocs) {
        this.annotationProteinAssocs = annotationProteinAssocs;
    }
}
