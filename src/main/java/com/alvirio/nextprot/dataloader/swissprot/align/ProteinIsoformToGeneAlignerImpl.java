/*
 * Aligns protein isoforms onto candidate genes and records the results on each isoform wrapper.
 * align builds one genomic context per gene id and runs the configured aligners on every isoform
 * (alignOnGenome). It then picks one best context (bestEnsemblGeneComputing) and writes positions,
 * aligned sequence, program, quality and conflicts for that context, then for the other contexts
 * without replacing the main positions (proteinOnGenome). Quality grading reads transcript exon
 * mappings through the transcript DAO. Every wrapper also gets the artificial on-master program
 * when any isoform fails on the best context, when no context exists, or when the caller forces
 * it.
 */
package com.alvirio.nextprot.dataloader.swissprot.align;

import com.alvirio.nextprot.dao.identifier.TranscriptIdentifierDAO;
import com.alvirio.nextprot.dataloader.swissprot.ProteinIdentifierWrapper;
import com.alvirio.nextprot.datamodel.annotation.MappingPosition;
import com.alvirio.nextprot.datamodel.identifier.ProteinIdentifier;
import com.alvirio.nextprot.datamodel.identifier.SequencePosition;
import com.alvirio.nextprot.datamodel.identifier.TranscriptIdentifier;
import com.alvirio.nextprot.datamodel.resource.Program;
import com.alvirio.nextprot.datamodel.type.cv.ProgramType;
import com.alvirio.nextprot.datamodel.type.cv.QualityQualifier;
import com.alvirio.nextprot.tools.sequence.ProgramInfo;
import com.alvirio.nextprot.tools.sequence.align.Aligner;
import com.alvirio.nextprot.tools.sequence.align.GenomicContext;
import com.alvirio.nextprot.tools.sequence.align.SeqAlignement;
import com.alvirio.nextprot.tools.sequence.genomiccontext.GenomicContextFactory;
import com.alvirio.nextprot.tools.sequence.splicer.DNA2AASequenceSplicer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("proteinIsoformToGeneAligner")
public class ProteinIsoformToGeneAlignerImpl implements ProteinIsoformToGeneAligner {

	private Log logger = LogFactory.getLog(ProteinIsoformToGeneAlignerImpl.class);

	/**
	 * Supplies the contexts; a null context from it means that gene is skipped.
	 */
	@Resource(name = "customGenomicContextFactory")
	private GenomicContextFactory factory;
	/**
	 * Tried in list order; for each isoform, the first aligner that returns a non-null alignment
	 * wins.
	 */
	@Resource(name = "isoformAlignerList")
	private List<Aligner> aligners;

	@Autowired
	protected TranscriptIdentifierDAO transcriptDAO;

	@Transactional
	public String align(Set<String> geneEnsemblIds, List<ProteinIdentifierWrapper> isoformWrappers) {
		return align(geneEnsemblIds, isoformWrappers, false);
	}

    @Transactional
    public String align(Set<String> geneEnsemblIds, List<ProteinIdentifierWrapper> isoformWrappers,
                        boolean forceMasterReferentialOnGene) {

		// Holds one entry per gene that yielded a context, even when no isoform aligned on it (an
		// empty inner map).
		HashMap<GenomicContext, HashMap<ProteinIdentifierWrapper, SeqAlignement>> context2isoformAlignments = new HashMap<GenomicContext, HashMap<ProteinIdentifierWrapper, SeqAlignement>>();

		if (geneEnsemblIds != null) {
            for (String geneEnsemblId: geneEnsemblIds) {
                GenomicContext context = factory.getContextFromGeneId(geneEnsemblId);
                HashMap<ProteinIdentifierWrapper, SeqAlignement> isoform2alignment = null;
                if (context != null) {
                    isoform2alignment = alignOnGenome(isoformWrappers, context);
                    context2isoformAlignments.put(context, isoform2alignment);
                }
            }
        }

		// This call may remove haplotype contexts from the map, so the loop over the other
		// contexts below never sees them.
		GenomicContext bestContext = bestEnsemblGeneComputing(context2isoformAlignments);
		boolean bAlignedOnGenome = false;
		StringBuffer msg = new StringBuffer("Isoforms not aligned (" + isoformWrappers.size() + "): ");

		if (bestContext != null) {
			// Only the best context sets the wrapper's main positions (isMaster true), and its
			// unaligned isoforms are listed in the log message.
			List<ProteinIdentifier> notAligned = proteinOnGenome(isoformWrappers, bestContext, context2isoformAlignments.get(bestContext), true);
			bAlignedOnGenome = (notAligned.size() == 0);
			for (ProteinIdentifier isoform : notAligned) {
				msg.append(isoform.getMainAccessionCode().getSynonymName() + ", ");
			}
			for (GenomicContext context : context2isoformAlignments.keySet()) {
				if (!context.equals(bestContext)) {
					proteinOnGenome(isoformWrappers, context, context2isoformAlignments.get(context), false);
				}
			}
		} else {
			msg.append("all " + isoformWrappers.size() + " isoforms (no gene found)");
		}
		// The on-master fallback is skipped only when every isoform aligned on the best gene and
		// the caller did not force it.
		if (!bAlignedOnGenome || forceMasterReferentialOnGene) {
			logger.info(msg);
			proteinOnMaster(isoformWrappers);
		}
		return (bestContext != null ? bestContext.getGene().getId() : null);
	}

	/**
	 * Drops contexts whose gene haplotype id is longer than two characters, then returns the
	 * context with the most aligned isoforms, mutating the given map. Ties keep the first context
	 * seen in HashMap order. If no context aligned anything, the result is null, because a count
	 * must exceed zero. Example: A with a five-character haplotype id and 6 alignments, B with 3,
	 * C with 4: A is removed and C is returned.
	 */
	public GenomicContext bestEnsemblGeneComputing(
			HashMap<GenomicContext, HashMap<ProteinIdentifierWrapper, SeqAlignement>> context2isoformAlignments) {
		// detect alternative haplotype genes
		Set<GenomicContext> haplotypes = new HashSet<GenomicContext>();
		for (GenomicContext context : context2isoformAlignments.keySet()) {
			String haplotypeId = context.getGene().getHaplotypeId();

			if (haplotypeId != null && haplotypeId.length() > 2)
				haplotypes.add(context);
		}

		// When every context is a haplotype none is removed, so a gene found only on alternative
		// haplotypes can still be chosen.
		if (haplotypes.size() == context2isoformAlignments.size())
			haplotypes.clear();
		if (haplotypes.size() > 0) {
			for (GenomicContext context : haplotypes) {
				context2isoformAlignments.remove(context);
			}
		}

		int maxAlignments = 0;
		GenomicContext bestContext = null;
		for (GenomicContext context : context2isoformAlignments.keySet()) {
			if (context2isoformAlignments.get(context).size() > maxAlignments) {
				bestContext = context;
				maxAlignments = context2isoformAlignments.get(context).size();
			}
		}
		return bestContext;
	}

	/**
	 * Returns only the isoforms that some aligner matched; a missing key later means the isoform
	 * was not aligned on this context.
	 */
	@Transactional
	public HashMap<ProteinIdentifierWrapper, SeqAlignement> alignOnGenome(
			List<ProteinIdentifierWrapper> isoformWrappers, GenomicContext context) {
		HashMap<ProteinIdentifierWrapper, SeqAlignement> isoform2alignment = new HashMap<ProteinIdentifierWrapper, SeqAlignement>();
		for (ProteinIdentifierWrapper isoformWrapper : isoformWrappers) {
			ProteinIdentifier isoform = isoformWrapper.getWrappedBean();
			String protSequence = isoform.getBioSequence().getBioSequence();
			// U, the selenocysteine code, is swapped for * while aligning, and the U form is
			// written back afterwards.
			if (protSequence.contains("U"))
				isoform.getBioSequence().setBioSequence(StringUtils.replace(protSequence,"U","*"));
			SeqAlignement alignment = alignProteinIdentifier(isoform, context);
			if (protSequence.contains("U"))
				isoform.getBioSequence().setBioSequence(StringUtils.replace(protSequence,"*","U"));
			if (alignment != null) {
				isoform2alignment.put(isoformWrapper, alignment);
			}
		}
		return isoform2alignment;
	}

	/**
	 * Writes one context's alignment results onto each wrapper and returns the isoforms that had
	 * no alignment on that context.
	 */
	@Transactional
	public List<ProteinIdentifier> proteinOnGenome(List<ProteinIdentifierWrapper> isoformWrappers,
			GenomicContext context, HashMap<ProteinIdentifierWrapper, SeqAlignement> isoform2alignment, boolean isMaster) {
		// saving data
		List<ProteinIdentifier> notAligned = new ArrayList<ProteinIdentifier>();
		for (ProteinIdentifierWrapper isoformWrapper : isoformWrappers) {
			ProteinIdentifier isoform = isoformWrapper.getWrappedBean();

			SeqAlignement alignment = isoform2alignment.get(isoformWrapper);
			if (alignment == null) {
				notAligned.add(isoform);
				continue;
			}
			List<SequencePosition> positions = extractPosition(alignment);
			// Only the master call replaces the wrapper's main positions; every call records the
			// positions under the gene id.
			if (isMaster)
				isoformWrapper.setIsoformPositionsOnGene(positions);
			isoformWrapper.addIsoformPositionsOnGene(context.getGene().getId(), positions);

			String alignedSequence = extractAlignedProteinSequence(alignment, context.getGene().getChromsomeId());
			String protSequence = isoform.getBioSequence().getBioSequence();
			// The aligned sequence comes back with * where U stood in the input, so it is turned
			// back.
			if (protSequence.contains("U"))
				alignedSequence = StringUtils.replace(alignedSequence, "*","U");
			isoformWrapper.setIsoformSequenceFromAlignment(alignedSequence);
			Program alignmentProgram = getAlignmentProgram(alignment);
			isoformWrapper.addGenomicId2AlignProgram(context.getGene().getId(), alignmentProgram);
			QualityQualifier qualifier = null;
			// GOLD means an exact CDS with at least one transcript whose splice sites are
			// conserved; SILVER means an exact CDS otherwise; BRONZE means the CDS is not exact.
			if (alignment.isExactCDS()) {
				// This call can shrink the alignment's transcript list to the conserved
				// transcripts, and the loop below then uses the shrunk list.
				if (areSplicingSitesConserved(alignment)) {
					qualifier = QualityQualifier.GOLD;
				} else {
					qualifier = QualityQualifier.SILVER;
				}
			} else {
				qualifier = QualityQualifier.BRONZE;
			}

			// The qualifier is set only if the alignment lists at least one transcript.
			for (String transcriptId : alignment.getListTranscriptId()) {
				isoformWrapper.addGenomicId2AlignProgram(transcriptId, alignmentProgram);
				isoformWrapper.setAlignmentQualifier(qualifier);
			}
			if (alignment.getVariants() != null && !alignment.getVariants().isEmpty()) {
				isoformWrapper.addAlignmentConflicts(alignment.getVariants());
			}
		}
		return notAligned;
	}

	@Transactional
	public void proteinOnMaster(List<ProteinIdentifierWrapper> isoformWrappers) {
		Program alignmentProgram = getAlignmentProgram(null);
		for (ProteinIdentifierWrapper isoformWrapper : isoformWrappers) {
			isoformWrapper.setAlignmentProgramOnMaster(alignmentProgram);
		}
	}

	/**
	 * Checks, for each transcript of the alignment, every protein segment against that
	 * transcript's exon positions. A transcript passes when each segment equals an exon, or lies
	 * inside one whose inner boundaries are not 1 to 6 positions away from the segment's. If any
	 * transcript passes, the passing ones replace the alignment's list, and the result tells
	 * whether any passed. With no gaps it returns true without lookups or narrowing.
	 */
	@Transactional
	public boolean areSplicingSitesConserved(SeqAlignement alignment) {
		List<SequencePosition> proteinPositions = extractPosition(alignment);
		Set<String> transcriptOK = new HashSet<String>();
		Set<String> transcriptNotOK = new HashSet<String>();
		// we do not check splicing site when there are no gaps
		if (alignment.getNbGaps() == 0)
			return true;
		for (String transcriptId : alignment.getListTranscriptId()) {
			boolean isOK = true;
			TranscriptIdentifier transcript = transcriptDAO.findByEnsemblId(transcriptId);
			// The TreeSet orders the exons, and contains relies on SequencePosition's comparison.
			SortedSet<SequencePosition> transcriptPositions = new TreeSet<SequencePosition>();
			for (MappingPosition p : transcript.getMappingOnGene().getMappingPositions()) {
				transcriptPositions.add(p.getPosition());
			}
			for (SequencePosition pPos : proteinPositions) {
				boolean bFound = false;
				if (transcriptPositions.contains(pPos)) {
					bFound = true;
					continue;
				}
				int i = 0;
				for (SequencePosition tPos : transcriptPositions) {
					if (tPos.includes(pPos)) {
						// The start gap is ignored on the first exon and the end gap on the last.
						// Example: a middle exon 100-200 with segment 103-200 gives firstLack 3
						// and fails; segment 110-200 gives 10 and passes.
						int firstLack = (i == 0 ? 0 : pPos.getFirstPosition() - tPos.getFirstPosition());
						int lastLack = ((i == transcriptPositions.size()-1) ? 0 : tPos.getLastPosition() - pPos.getLastPosition());
						if ((0 < firstLack && firstLack <= 6) || (0 < lastLack && lastLack <= 6))
							isOK = false;
						bFound = true;
						break;
					}
					i++;
				}
				// A segment inside no exon fails the transcript, and the first failure stops
				// checking that transcript's remaining segments.
				if (!bFound)
					isOK = false;
				if (!isOK)
					break;
			}
			if (isOK)
				transcriptOK.add(transcriptId);
			else
				transcriptNotOK.add(transcriptId);
		}
		if (transcriptOK.size() > 0) {
			alignment.setListTranscriptId(transcriptOK);
		}
		return transcriptOK.size() > 0;
	}

	/**
	 * Returns the first non-null alignment from the aligners in list order, or null if none
	 * aligns; debug output goes to standard error.
	 */
	private SeqAlignement alignProteinIdentifier(ProteinIdentifier isoform, GenomicContext context) {
		SeqAlignement alignment = null;
		if (logger.isDebugEnabled())
			System.err.println("ALG\t" + "isoform=" + isoform.getMainAccessionCode().getSynonymName() + "; " + "chr="
					+ context.getGene().getChromsomeId());
		for (Aligner aligner : aligners) {
			alignment = aligner.align(context, isoform.getBioSequence().getBioSequence());
			if (alignment != null) {
				if (logger.isDebugEnabled())
					System.err.println("ALG\tsummary=" + alignment.getProgramInfo().getProgramName() + ":"
							+ alignment.getSummaryTxt());
				return alignment;
			}
		}
		return null;
	}

	private List<SequencePosition> extractPosition(SeqAlignement alignment) {
		DNA2AASequenceSplicer splicer = alignment.getSequenceSplicer();

		List<SequencePosition> positions = new ArrayList<SequencePosition>();
		// Each chunk becomes a position from its start to start plus length: from 1000 with length
		// 90 gives 1000 to 1090. The long start is narrowed to int.
		for (DNA2AASequenceSplicer.Chunk chunk : splicer.getChunks()) {
			Integer start = Long.valueOf(chunk.getFrom()).intValue();
			SequencePosition position = new SequencePosition(start, start + chunk.getLength());
			positions.add(position);
		}
		return positions;
	}

	private String extractAlignedProteinSequence(SeqAlignement alignment, String chromosome) {
		return alignment.getExtractedSequence().aaSequenceString(true);
	}

	/**
	 * A null alignment stands for the artificial on-master mapping; otherwise the program name and
	 * version come from the alignment's ProgramInfo.
	 */
	private Program getAlignmentProgram(SeqAlignement alignment) {
		Program program = null;
		if (alignment == null) {
			program = new Program("NextprotMappingOnMaster", "1.0", ProgramType.SEQ_MAPPING);
			program.setDescription("Artificial mapping of the isoform on the master");
		} else {
			ProgramInfo info = alignment.getProgramInfo();
			program = new Program(info.getProgramName(), info.getProgramVersion(), ProgramType.ALIGNMENT);
			program.setDescription("Alignment between a sequence isoform and a list of transcripts");
		}
		return program;
	}


}
