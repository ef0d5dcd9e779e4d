/*
 * Carries one Swiss-Prot isoform entry and its alignment results to the loader: the
 * ProteinIdentifier bean, the isoform's positions on the master, on a gene, and per genomic id,
 * the alignment program per genomic id, and any alignment conflicts. The add methods create their
 * collection on first use, so each getter returns null until something has been set or added.
 * ProteinIdentifierMapper reads these fields to build and prune mapping annotations.
 */
package com.alvirio.nextprot.dataloader.swissprot;

import com.alvirio.nextprot.dataloader.Wrapper;
import com.alvirio.nextprot.dataloader.dto.RawVariant;
import com.alvirio.nextprot.datamodel.identifier.BioSequence;
import com.alvirio.nextprot.datamodel.identifier.ProteinIdentifier;
import com.alvirio.nextprot.datamodel.identifier.SequencePosition;
import com.alvirio.nextprot.datamodel.resource.Program;
import com.alvirio.nextprot.datamodel.type.annotation.AnnotationCategory;
import com.alvirio.nextprot.datamodel.type.cv.BioSequenceType;
import com.alvirio.nextprot.datamodel.type.cv.PositionQualifier;
import com.alvirio.nextprot.datamodel.type.cv.QualifierType;
import com.alvirio.nextprot.datamodel.type.cv.QualityQualifier;
import com.alvirio.nextprot.tools.sequence.align.SequenceVariant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.util.StringUtils;

public class ProteinIdentifierWrapper extends AbstractSwissProtEntryWrapper implements Wrapper<ProteinIdentifier> {

	private String datasource;
	private ProteinIdentifier wrappedBean;
	
	/**
	 * The single gene position list decides in the mapper whether genomic mappings are processed,
	 * and it stands in for master positions when no master alignment program is set.
	 */
	private List<SequencePosition> isoformPositionsOnGene;
	/**
	 * Positions keyed by genomic id, looked up with the same keys as genomicId2AlignProgram.
	 */
	private Map<String, List<SequencePosition>> isoformPositionsOnGenes;

	private String isoformSequenceFromAlignment;
	private AnnotationListWrapper alignmentConflicts;

	private Program alignmentProgramOnMaster;
	/**
	 * Its keys drive the mapper's per-genomic-id loop, so an id present only in
	 * isoformPositionsOnGenes is never processed.
	 */
	private HashMap<String, Program> genomicId2AlignProgram;
	private List<SequencePosition> isoformPositionsOnMaster; 

	private QualityQualifier alignmentQualifier;
	
	@Override
	public String getBeanId() {
		// The main accession's synonym name, the same key the mapper uses to find the stored
		// isoform.
		return wrappedBean.getMainAccessionCode().getSynonymName();
	}

	@Override
	public ProteinIdentifier getWrappedBean() {
		return wrappedBean;
	}

	public void setWrappedBean(ProteinIdentifier wrappedBean) {
		this.wrappedBean = wrappedBean;
	}

	public List<SequencePosition> getIsoformPositionsOnGene() {
		return isoformPositionsOnGene;
	}

	public void setIsoformPositionsOnGene(List<SequencePosition> isoformPositionsOnGene) {
		this.isoformPositionsOnGene = isoformPositionsOnGene;
	}

	public Map<String, List<SequencePosition>> getIsoformPositionsOnGenes() {
		return isoformPositionsOnGenes;
	}

	public void setIsoformPositionsOnGenes(Map<String, List<SequencePosition>> isoformPositionsOnSecondaryGenes) {
		this.isoformPositionsOnGenes = isoformPositionsOnSecondaryGenes;
	}

	public void addIsoformPositionsOnGene(String geneId, List<SequencePosition> isoformPositionsOnGene) {
		if(isoformPositionsOnGenes ==null)
			isoformPositionsOnGenes = new HashMap<String, List<SequencePosition>>();
		// A second call with the same gene id replaces the earlier list.
		isoformPositionsOnGenes.put(geneId,isoformPositionsOnGene);
	}

	public String getIsoformSequenceFromAlignment() {
		return isoformSequenceFromAlignment;
	}

	public void setIsoformSequenceFromAlignment(String isoformSequenceFromAlignment) {
		this.isoformSequenceFromAlignment = isoformSequenceFromAlignment;
	}

	public BioSequence getBioSequenceFromalignment() {
		
		// A null, empty or whitespace-only alignment sequence is rejected; otherwise a new PROTEIN
		// BioSequence is built on each call.
		if (!StringUtils.hasText(getIsoformSequenceFromAlignment()))
			throw new IllegalArgumentException("No sequence from alignment is defined");
		
		BioSequence bioSequence = new BioSequence();
		bioSequence.setBioSequence(getIsoformSequenceFromAlignment());
		bioSequence.setBioSequenceType(BioSequenceType.PROTEIN);
		
		return bioSequence;		
	}

	public AnnotationListWrapper getAlignmentConflicts() {
		return alignmentConflicts;
	}

	public void setAlignmentConflicts(AnnotationListWrapper alignmentConflicts) {
		this.alignmentConflicts = alignmentConflicts;
	}

	public void addAlignmentConflicts(List<SequenceVariant> alignmentVariations) {
		// Null or empty input adds nothing and leaves alignmentConflicts null.
		if(alignmentVariations == null || alignmentVariations.isEmpty())
			return;

		if(getAlignmentConflicts()==null){
			// On first use the conflict list starts empty and is marked as not pre-computed.
			alignmentConflicts = new AnnotationListWrapper();
			alignmentConflicts.setWrappedBean(new ArrayList<>());
			alignmentConflicts.setPreComputedFeatures(false);
		}

		String category = AnnotationCategory.ALIGNMENT_CONFLICT.getLabel();
		String description ="Difference between genomic translated sequence and swissprot sequence";
		QualifierType qualifierType=QualifierType.UNKNOWN;

		// Each sequence variant becomes one ALIGNMENT_CONFLICT RawVariant with qualifier type
		// UNKNOWN and a single protein position.
		for(SequenceVariant seqVariant:alignmentVariations){
			RawVariant conflict = new RawVariant(category,description,qualifierType);
			conflict.setBiosequenceType("PROTEIN");

			SequencePosition position = buildSequencePosition(seqVariant);

			conflict.addFeaturePosition(position);
			// The conflict's original residues are taken from the variant's to side and its
			// variant residues from the from side.
			conflict.setOriginal(seqVariant.getTo());
			conflict.setVariant(seqVariant.getFrom());

			getAlignmentConflicts().getWrappedBean().add(conflict);
		}
		// Set to NextProt after every non-empty call.
		alignmentConflicts.setDatasource("NextProt");
	}

	private SequencePosition buildSequencePosition(SequenceVariant seqVariant)
	{
		Integer startPosition = seqVariant.getPosition();
		// The start is position plus 1 and the end is position plus the length of the from
		// residues; for example, position 9 with "AB" gives 10 to 11, and an empty from string
		// gives 10 to 9.
		SequencePosition position = new SequencePosition(startPosition+1, startPosition+seqVariant.getFrom().length());
		position.setFirstPositionQualifier(PositionQualifier.KNOWN);
		position.setLastPositionQualifier(PositionQualifier.KNOWN);
		return position;
	}

	public boolean addPositionOnMaster(SequencePosition pos) {

		if(isoformPositionsOnMaster == null)
			isoformPositionsOnMaster = new ArrayList<SequencePosition>();
		// Returns the List.add result, which is true for this ArrayList.
		return isoformPositionsOnMaster.add(pos);
	}

	public String getDatasource() {
		return datasource;
	}

	public void setDatasource(String datasource) {
		this.datasource = datasource;
	}
	
	public Program getAlignmentProgramOnMaster() {
		return alignmentProgramOnMaster;
	}

	public void setAlignmentProgramOnMaster(Program alignmentProgram) {
		this.alignmentProgramOnMaster = alignmentProgram;
	}

	public List<SequencePosition> getIsoformPositionsOnMaster() {
		return isoformPositionsOnMaster;
	}

	public HashMap<String,Program> getGenomicId2AlignProgram() {
		return genomicId2AlignProgram;
	}

	public void addGenomicId2AlignProgram(String id,Program alignProgram) {
		if(genomicId2AlignProgram == null) genomicId2AlignProgram = new HashMap<String, Program>();
		genomicId2AlignProgram.put(id,alignProgram);
	}
	public void setGenomicId2AlignProgram(HashMap<String, Program> genomicId2AlignProgram) {this.genomicId2AlignProgram = genomicId2AlignProgram;}

	public void setIsoformPositionsOnMaster(List<SequencePosition> isoformPositionsOnMaster) {this.isoformPositionsOnMaster = isoformPositionsOnMaster;}

	public QualityQualifier getAlignmentQualifier() {	return alignmentQualifier;	}

	public void setAlignmentQualifier(QualityQualifier alignmentQualifier) {this.alignmentQualifier = alignmentQualifier;}
}
