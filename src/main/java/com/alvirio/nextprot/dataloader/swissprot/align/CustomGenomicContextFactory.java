/*
 * Builds a GenomicContext for one gene identifier by loading the gene through the DAO and turning
 * its name, chromosome, haplotype, start, end and strand into a SeqGene. Each of the gene's
 * transcript mappings becomes a SeqTranscript. getContextFromGeneId is the entry point and calls
 * the private helpers in order, all inside its one transaction: lookup, then gene, then the
 * transcript list, then each transcript. Each transcript's splicer holds that transcript's mapped
 * segments on the gene, and it is paired with the transcript's stored sequence.
 */
package com.alvirio.nextprot.dataloader.swissprot.align;

import com.alvirio.nextprot.dao.identifier.GeneIdentifierDAO;
import com.alvirio.nextprot.datamodel.annotation.MappingAnnotation;
import com.alvirio.nextprot.datamodel.annotation.MappingPosition;
import com.alvirio.nextprot.datamodel.identifier.GeneIdentifier;
import com.alvirio.nextprot.datamodel.identifier.TranscriptIdentifier;
import com.alvirio.nextprot.datamodel.visitor.helper.SequenceIdentifierHelper;
import com.alvirio.nextprot.tools.sequence.SeqGene;
import com.alvirio.nextprot.tools.sequence.SeqTranscript;
import com.alvirio.nextprot.tools.sequence.align.GenomicContext;
import com.alvirio.nextprot.tools.sequence.genomiccontext.GenomicContextFactory;
import com.alvirio.nextprot.tools.sequence.splicer.DNA2AASequenceSplicer;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.orm.ObjectRetrievalFailureException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("customGenomicContextFactory")
public class CustomGenomicContextFactory implements GenomicContextFactory {

	@Autowired
	private GeneIdentifierDAO geneIdentifierDAO;

	@Transactional
	public GenomicContext getContextFromGeneId(String ensemblId) {

		try {
			GeneIdentifier gene = getGeneIdentifierFromDb(ensemblId);
			GenomicContext context = new GenomicContext();
			context.setGene(initSeqGene(gene));
			List<SeqTranscript> seqTranscripts = initSeqTranscriptList(gene.getTranscriptsMapping());
			context.setListTranscripts(seqTranscripts);
			return context;
		} catch (ObjectRetrievalFailureException e) {
			// unknown gene: no context
		}
		// Reached only when the lookup threw ObjectRetrievalFailureException;
		// ProteinIsoformToGeneAlignerImpl skips a gene whose context is null.
		return null;
	}

	private GeneIdentifier getGeneIdentifierFromDb(String ensemblId) {

		return geneIdentifierDAO.findByEnsemblId(ensemblId);
	}

	private SeqGene initSeqGene(GeneIdentifier gene) {
		// The name passed is the synonym name of the gene's main accession code, and the first and
		// last positions are boxed to Long for the SeqGene constructor.
		return new SeqGene(gene.getMainAccessionCode().getSynonymName(), gene.getChromosome(), gene.getHaplotype(),
				new Long(gene.getPositionOnChromosome().getFirstPosition()), new Long(gene.getPositionOnChromosome()
						.getLastPosition()), gene.getStrand());
	}

	private List<SeqTranscript> initSeqTranscriptList(Set<MappingAnnotation> transcriptMappings) {
		List<SeqTranscript> seqTranscripts = new ArrayList<SeqTranscript>();

		// One SeqTranscript is built per mapping, in the iteration order of the given set.
		for (MappingAnnotation mapping : transcriptMappings) {
			seqTranscripts.add(initSeqTranscript(mapping));
		}
		return seqTranscripts;
	}

	private SeqTranscript initSeqTranscript(MappingAnnotation mapping) {
		TranscriptIdentifier transcript = new SequenceIdentifierHelper(mapping.getMappedSequenceIdentifier())
				.getTranscriptIdentifier();
		DNA2AASequenceSplicer splicer = new DNA2AASequenceSplicer();

		// Segments are added in sorted order, each given as its first position on the gene and its
		// length, so the splicer's chunks follow the mapping's order.
		for (MappingPosition mappingPosition : mapping.getSortedMappingPositions()) {
			Integer startOnGene = mappingPosition.getPosition().getFirstPosition();
			Integer length = mappingPosition.getPosition().length();

			splicer.addChunk(startOnGene, length);
		}

		SeqTranscript seqTranscript = new SeqTranscript(mapping.getMappedSequenceIdentifier().getMainAccessionCode()
				.getSynonymName(), splicer, transcript.getBioSequence().getBioSequence());

		return seqTranscript;
	}
}
