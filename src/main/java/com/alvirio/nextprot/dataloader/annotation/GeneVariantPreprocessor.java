/*
 * Prepares raw gene variants for loading. The gene is looked up using the wrapper's accession as
 * an Ensembl id, and each variant's chromosome positions are rewritten relative to that gene. A
 * deletion with no sequences gets its original taken from the gene's exons. Variants on the strand
 * opposite the gene then have their sequences complemented, unless the datasource is excluded.
 * Position conversion runs before complementing, so an original filled from the exons is also
 * complemented when the strands differ.
 */
package com.alvirio.nextprot.dataloader.annotation;

import com.alvirio.nextprot.dao.identifier.GeneIdentifierDAO;
import com.alvirio.nextprot.dataloader.dto.RawAnnotation;
import com.alvirio.nextprot.dataloader.dto.RawVariant;
import com.alvirio.nextprot.dataloader.processor.DataPreprocessor;
import com.alvirio.nextprot.dataloader.swissprot.AnnotationListWrapper;
import com.alvirio.nextprot.datamodel.identifier.GeneIdentifier;
import com.alvirio.nextprot.datamodel.identifier.SequencePosition;
import com.alvirio.nextprot.exception.LoaderException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.biojava.bio.seq.DNATools;
import org.biojava.bio.symbol.IllegalAlphabetException;
import org.biojava.bio.symbol.IllegalSymbolException;
import org.biojava.bio.symbol.SymbolList;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service("geneVariantPreprocessor")
public class GeneVariantPreprocessor implements DataPreprocessor<AnnotationListWrapper>  {

	@Autowired protected GeneIdentifierDAO geneIdentifierDAO;
	
	@Override @Transactional(propagation=Propagation.REQUIRED)
	public AnnotationListWrapper preprocessWrapper(final AnnotationListWrapper wrapper, final boolean tolerateIncompleteData) {
		
		// The accession must resolve to a gene, because the conversion and the strand lookup below
		// both use it without a null check.
		GeneIdentifier gene = this.geneIdentifierDAO.findByEnsemblId(wrapper.getAc());
		
		this.convertFeaturePositionsFromChromosomeToGene(gene, wrapper.getWrappedBean());
		
		List<String> reversedDatasources = Arrays.asList("cosmic", "clinvar"); // prevent reverse process for variants from this list
		
		// The datasource is lowercased before the lookup, so mixed-case names such as "ClinVar"
		// are excluded too, and their variants keep their sequences as given.
		if (!reversedDatasources.contains(wrapper.getDatasource().toLowerCase())) {
            this.processReverseVariant(wrapper.getWrappedBean(), gene.getStrand());
		}

	    return wrapper;
	}
	
	protected void convertFeaturePositionsFromChromosomeToGene(GeneIdentifier gene, final List<RawAnnotation> rawAnnotations) {
		
		SequencePosition processedPosition;
		int geneFirst, geneLength, first, last, tmpFirst;
		boolean bSameStrand;			
		
		// for each feature positions update the offset to match the gene 
		for (RawAnnotation rawAnnotation : rawAnnotations) {
			// Every annotation in the wrapper is cast to a raw variant, so any other annotation
			// type fails here.
			RawVariant rawVariant = (RawVariant) rawAnnotation;
			// A variant without positions throws and aborts the whole wrapper, not just that
			// variant.
			if (rawVariant.getFeaturePositions() == null || rawVariant.getFeaturePositions().isEmpty())
				throw new IllegalArgumentException("A variant MUST have at least one position. " + rawVariant.toString() );

			List<SequencePosition> processedPositions = new ArrayList<>(); 

			// A variant strand of 0 counts as the gene's strand, so its positions are only shifted
			// and never mirrored.
			bSameStrand = gene.getStrand().equals(rawVariant.getStrand()) || rawVariant.getStrand() == 0;
								
			for (SequencePosition position : rawVariant.getFeaturePositions()) {
					
				geneFirst = gene.getPositionOnChromosome().getFirstPosition();
				// Gene length counts both ends, so a gene spanning 1000..1999 has length 1000.
				geneLength = gene.getPositionOnChromosome().getLastPosition() - geneFirst + 1;

				first = position.getFirstPosition() - geneFirst;
				// With the gene starting at 1000, a variant at 1010..1012 gives first 10 and last
				// 13, because last is shifted one further than first.
				last = position.getLastPosition() - geneFirst + 1;
				if (!bSameStrand) {
					tmpFirst = first;
					// On the opposite strand the span is mirrored within the gene: with length
					// 1000, first 10 and last 13 become 1000-13 = 987 and 1000-10 = 990, which
					// keeps first below last.
					first = geneLength - last;
					last = geneLength - tmpFirst;
				}
				
				processedPosition = new SequencePosition(first, last);
				processedPositions.add(processedPosition);
			}			
			
			rawVariant.setProcessedFeaturePositions(processedPositions);
			
			// for an exon deleted, update the original using the gene sequence
			if (rawVariant.getOriginal().length() == 0 && rawVariant.getVariant().length()==0 && processedPositions.size()>0) {
				String deletedSequence = gene.getExonSequenceFromPositionList(processedPositions);
			    rawVariant.setOriginal(deletedSequence);
			}			
		}
	}


	private void processReverseVariant(List<RawAnnotation> rawAnnotList, Integer geneStrand) {
						
		for (RawAnnotation annot : rawAnnotList) {
			
			RawVariant  rawVariant = (RawVariant)annot;
			
			// Variants with strand 0 or with the gene's strand are left unchanged.
			if (rawVariant.getStrand()!=0 && !rawVariant.getStrand().equals(geneStrand)) {
			
				// complement the sequences when the variant lies on the strand opposite to the gene
				try {
	
					// Null, empty and "-" sequences are skipped because they hold no bases to
					// complement.
					if (rawVariant.getVariant() != null && !rawVariant.getVariant().isEmpty() && !rawVariant.getVariant().equals("-")) {
						SymbolList variantSym = DNATools.createDNA(rawVariant.getVariant());
						rawVariant.setVariant(DNATools.complement(variantSym).seqString());
					}
	
					if (rawVariant.getOriginal() != null && !rawVariant.getOriginal().isEmpty() && !rawVariant.getOriginal().equals("-")) {
						SymbolList originalSym = DNATools.createDNA(rawVariant.getOriginal());
						rawVariant.setOriginal(DNATools.complement(originalSym).seqString());
					}
	
				} catch (IllegalAlphabetException e) {
					// Alphabet and symbol errors from the DNA parser are rethrown as
					// LoaderException carrying only the message.
					throw new LoaderException(e.getMessage());
				} catch (IllegalSymbolException e) {
					throw new LoaderException(e.getMessage());
				}
			}
		}
	}

}
