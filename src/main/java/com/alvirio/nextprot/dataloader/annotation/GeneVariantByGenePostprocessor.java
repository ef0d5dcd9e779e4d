/*
 * Propagates genomic variants of a gene onto the protein isoforms of each of its masters, turning
 * nucleotide changes into amino-acid changes that are loaded as protein variants. processBean
 * walks the gene's masters, and for each master mapped on the gene processVariantPropagation maps
 * every gene VARIANT annotation to the set of RawVariant it yields. processOneVariantPropagation
 * converts the variant position from gene to transcript, widens it to a codon, maps it back to
 * gene positions, translates the original and mutated codons and checks them against the isoform
 * sequence. All raw variants of a master are loaded through masterVariantsLoader before
 * processVariantAssociation links each genomic variant to the resulting protein annotations.
 */
package com.alvirio.nextprot.dataloader.annotation;

import com.alvirio.nextprot.dataloader.Loader;
import com.alvirio.nextprot.dataloader.dto.RawAnnotation;
import com.alvirio.nextprot.dataloader.dto.RawVariant;
import com.alvirio.nextprot.dataloader.processor.AbstractSequenceIdentifierPostprocessor;
import com.alvirio.nextprot.dataloader.swissprot.AnnotationListWrapper;
import com.alvirio.nextprot.datamodel.annotation.Annotation;
import com.alvirio.nextprot.datamodel.annotation.AnnotationProperty;
import com.alvirio.nextprot.datamodel.annotation.AnnotationRelationship;
import com.alvirio.nextprot.datamodel.annotation.AnnotationResourceAssoc;
import com.alvirio.nextprot.datamodel.annotation.IdentifierFeaturePosition;
import com.alvirio.nextprot.datamodel.annotation.Variant;
import com.alvirio.nextprot.datamodel.cv.CvDatasource;
import com.alvirio.nextprot.datamodel.identifier.GeneIdentifier;
import com.alvirio.nextprot.datamodel.identifier.MasterIdentifier;
import com.alvirio.nextprot.datamodel.identifier.ProteinIdentifier;
import com.alvirio.nextprot.datamodel.identifier.SequencePosition;
import com.alvirio.nextprot.datamodel.type.annotation.AnnotationCategory;
import com.alvirio.nextprot.datamodel.type.cv.CvTermRelationshipType;
import com.alvirio.nextprot.datamodel.util.SequencePositionConverter;
import com.alvirio.nextprot.datamodel.visitor.helper.AnnotationVisitorHelper;
import com.alvirio.nextprot.datamodel.visitor.helper.ResourceVisitorHelper;
import com.alvirio.nextprot.exception.AssociationException;
import com.alvirio.nextprot.tools.sequence.translation.DNATranslator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.biojava.bio.symbol.IllegalAlphabetException;
import org.biojava.bio.symbol.IllegalSymbolException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service("geneVariantByGenePostprocessor")
public class GeneVariantByGenePostprocessor extends AbstractSequenceIdentifierPostprocessor<GeneIdentifier> {

	@Resource(name = "masterVariantsLoader")
	private Loader<MasterIdentifier, AnnotationListWrapper> masterVariantsLoader;

	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	public GeneIdentifier processBean(GeneIdentifier gene) {

		// ONE GENE to MANY MASTER
		if (gene.getMasters() == null) {
			System.err.println("Ensembl Variant Loader: No master found for the gene: " + gene.getUniqueName());
			// A gene without masters yields null instead of the gene.
			return null;
		}

		for (MasterIdentifier master : gene.getMasters()) {
			// Masters not flagged as mapped on the gene produce no protein variants.
			if (master.isMappedOnGene()) {

				// ONE MASTER : ONE GENOMIC VARIANT -> MANY PROTEIN VARIANT
				Map<Variant, Set<RawVariant>> mapGenomicToProteinRawVariant = processVariantPropagation(gene, master);
				// A null map means the gene has no VARIANT annotations, so nothing is loaded for
				// this master.
				if (mapGenomicToProteinRawVariant != null) {
					AnnotationListWrapper wrapper = initAnnotationListWrapper(master);
					for (Variant variant : mapGenomicToProteinRawVariant.keySet()) {
						// Protein variants of every genomic variant of this master go into one
						// wrapper, so the loader is called once per master.
						wrapper.getWrappedBean().addAll(mapGenomicToProteinRawVariant.get(variant));
					}
					// Loading runs before processVariantAssociation, which reads getDbAnnotation
					// from these same RawVariant objects.
					masterVariantsLoader.load(wrapper);

					// ONE GENOMIC VARIANT <-> MANY PROTEIN VARIANT
					processVariantAssociation(mapGenomicToProteinRawVariant);
				}
			}
		}
		return gene;
	}

	// ONE MASTER
	private Map<Variant, Set<RawVariant>> processVariantPropagation(GeneIdentifier gene, MasterIdentifier master) {

		if (master.getIsoforms() == null) {
			// A master without isoforms aborts the whole gene with an exception, whereas a gene
			// without variants only logs and returns null.
			throw new AssociationException("No isoforms found for the master: " + master.getUniqueName());
		}

		// ONE GENE
		if (gene.retrieveAnnotationByCategory(AnnotationCategory.VARIANT) == null) {
			System.err.println("No variants found for the gene: " + gene.getUniqueName());
			return null;
		}

		Map<Variant, Set<RawVariant>> mapGenomicToProteinRawVariant = new HashMap<Variant, Set<RawVariant>>();
		// ONE GENOMIC VARIANT
		for (Annotation annot : gene.retrieveAnnotationByCategory(AnnotationCategory.VARIANT)) {

			// Each genomic variant gets its own set, which stays empty when no isoform covers it
			// or every amino-acid change is dropped.
			Variant geneVariant = new AnnotationVisitorHelper(annot).getVariant();
			mapGenomicToProteinRawVariant.put(geneVariant, processOneVariantPropagation(geneVariant, master, gene));
		}
		return mapGenomicToProteinRawVariant;
	}

	// ONE VARIANT
	private Set<RawVariant> processOneVariantPropagation(Variant geneVariant, MasterIdentifier master, GeneIdentifier gene) {
		Set<RawVariant> variantList = new HashSet<RawVariant>();

		// CHECKING ORIGINAL SEQUENCE
		// Variants for same base positions
		Map<List<SequencePosition>, List<String>> isoformByVariant = new HashMap<List<SequencePosition>, List<String>>();
		Map<List<SequencePosition>, SequencePosition> basePositionByVariant = new HashMap<List<SequencePosition>, SequencePosition>();
		// Original amino acids
		Map<List<SequencePosition>, String> aaByVariant = new HashMap<List<SequencePosition>, String>();

		// Both flags can end up true when different isoforms read the variant in different codons.
		boolean isSynonymousCoding = false;
		boolean isNonSynonymousCoding = false;

		SequencePositionConverter converter = new SequencePositionConverter();

		try {
			// ONE ISOFORM
			for (ProteinIdentifier isoform : master.getIsoforms()) {

				// On transcript
				SequencePosition basePosition = converter.sequencePositionFromGeneToTranscript(((IdentifierFeaturePosition) geneVariant.getIdentifierFeaturePositions().iterator().next()).getPosition(),
						isoform.getMappingOnMaster().getSortedMappingPositions());

				// A null transcript position means this isoform's mapping does not cover the
				// variant, so the isoform is skipped.
				if (basePosition == null) {
					continue;
				}

				// On Protein
				SequencePosition aaPosition = computePositionOnProtein(basePosition);
				List<SequencePosition> genePositions = converter.sequencePositionFromProteinToGene(aaPosition, isoform.getMappingOnMaster().getSortedMappingPositions());
				if (!isoformByVariant.containsKey(genePositions)) {
					isoformByVariant.put(genePositions, new ArrayList<String>());
					// The base position is recorded only for the first isoform reaching a codon
					// location; later isoforms at that location reuse it.
					basePositionByVariant.put(genePositions, basePosition);
				}
				isoformByVariant.get(genePositions).add(isoform.getMainAccessionCode().getSynonymName());

				// Each isoform sharing a location overwrites this entry, so the residues of the
				// last such isoform are compared.
				aaByVariant.put(genePositions, isoform.retrieveSequenceRange(aaPosition));
			}

			// RUN PROPAGATION ON EACH DIFFERENT GENE POSITIONS
			for (List<SequencePosition> genePositions : isoformByVariant.keySet()) {

				SequencePosition basePosition = basePositionByVariant.get(genePositions);
				// GENE SEQUENCE
				String codon = gene.getExonSequenceFromPositionList(genePositions);

				if (codon == null) {
					continue;
				}

				StringBuffer originalCodon = new StringBuffer(codon);
				// The offset inside the codon is the first base position modulo 3; for first
				// position 7 the codon starts at 6 and the variant replaces character 1 of the
				// codon string.
				StringBuffer variantCodon = computeVariantCodon(originalCodon, geneVariant.getVariantSequence(), basePosition.getFirstPosition() % 3, basePosition.length());

				String originalAa = dnaToProtein(originalCodon.toString(), gene.getChromosome());
				String variantAa = dnaToProtein(variantCodon.toString(), gene.getChromosome());

				// Amino acid changed
				if (!originalAa.equals(variantAa)) {

					String spOriginal = aaByVariant.get(genePositions);
					// CHECKING ON EXISTING SEQUNCE
					if (!originalAa.equals(spOriginal)) {

						// SWAP ORIGINAL SEQUENCE AND VARIANT
						if (variantAa.equals(spOriginal)) {
							System.err.println("SWAP VARIANT, ORIGINAL SEQUENCE ERROR: gene=" + gene.getUniqueName() + "; master=" + master.getUniqueName() + "; variant="
									+ getVariantAcc(geneVariant) + "; gene original=" + originalAa + "; gene variant=" + variantAa + "; protein original=" + aaByVariant.get(genePositions));
							// Example: gene original A, gene variant V, protein residue V gives a
							// protein variant from V to A.
							variantAa = originalAa;
							originalAa = spOriginal;
						}
						// NOT A PROPAGABLE VARIANT
						else {
							System.err.println("NOT PROPAGABLE VARIANT, ORIGINAL SEQUENCE ERROR: gene=" + gene.getUniqueName() + "; master=" + master.getUniqueName() + "; variant="
									+ getVariantAcc(geneVariant) + "; gene original=" + originalAa + "; gene variant=" + variantAa + "; protein original=" + aaByVariant.get(genePositions));
							// Clearing the shared isoform list leaves the variant with no isoform
							// names, so the size check below drops it while the consequence flag
							// is still set.
							isoformByVariant.get(genePositions).clear();
						}
					}

					isNonSynonymousCoding = true;

					// PROTEIN VARIANT CREATE
					RawVariant proteinVariant = createProteinVariant(geneVariant, originalAa, variantAa);
					proteinVariant.setIsoformNames(isoformByVariant.get(genePositions));
					proteinVariant.setProcessedFeaturePositions(genePositions);

					if (proteinVariant.getIsoformNames().size() > 0) {
						variantList.add(proteinVariant);
					}
				} else {
					// Same amino acid before and after the change, so no protein variant is
					// created.
					isSynonymousCoding = true;
				}
			}

			// Consequences are recorded on the genomic variant itself, once per kind found across
			// all codon locations.
			if (isNonSynonymousCoding)
				geneVariant.addProperty(new AnnotationProperty("consequence", "NON_SYNONYMOUS_CODING"));
			if (isSynonymousCoding)
				geneVariant.addProperty(new AnnotationProperty("consequence", "SYNONYMOUS_CODING"));

		} catch (IllegalSymbolException e) {
			e.printStackTrace();
			// Translation errors are rethrown as AssociationException without the original cause
			// attached.
			throw new AssociationException();
		} catch (IllegalAlphabetException e) {
			e.printStackTrace();
			throw new AssociationException();
		}
		return variantList;
	}

	/**
	 * Widens a base range to whole codons before converting it to protein coordinates: first 7 and
	 * last 8 become 6 and 9, last 9 stays 9 and last 10 becomes 12.
	 */
	public SequencePosition computePositionOnProtein(SequencePosition basePosition) {
		SequencePosition codonPosition = new SequencePosition();

		int firstCodonIndex = basePosition.getFirstPosition() % 3;
		codonPosition.setFirstPosition(basePosition.getFirstPosition() - firstCodonIndex);

		int lastCodonIndex = (basePosition.getLastPosition() % 3 == 0) ? 3 : (basePosition.getLastPosition() % 3);
		codonPosition.setLastPosition(basePosition.getLastPosition() + (3 - lastCodonIndex));
		SequencePositionConverter converter = new SequencePositionConverter();
		return converter.convertPosition(codonPosition, false);
	}

	/**
	 * Replaces length characters starting at codonIndex with the variant bases, so a null variant
	 * acts as a deletion: codon GCA with variant T at index 1, length 1 gives GTA. An empty codon
	 * yields the variant bases alone.
	 */
	public StringBuffer computeVariantCodon(StringBuffer originalCodon, String variant, int codonIndex, int length) throws IllegalSymbolException {

		StringBuffer variantCodon = null;
		if (variant == null) {
			variant = "";
		}
		if (originalCodon.length() > 0) {
			variantCodon = new StringBuffer(originalCodon);
			variantCodon.replace(codonIndex, codonIndex + length, variant);
		} else {
			variantCodon = new StringBuffer(variant);
		}

		return variantCodon;
	}

	/**
	 * Null or empty DNA is returned as given without translating; otherwise the gene's chromosome
	 * and 1 are passed to DNATranslator.
	 */
	public String dnaToProtein(String dna, String chromosome) throws IllegalSymbolException, IllegalAlphabetException {

		if (dna == null || dna.length() == 0) {
			return dna;
		}

		DNATranslator translator = new DNATranslator();
		return translator.translate(dna, chromosome, 1);
	}

	/**
	 * Only dbxref resources of the genomic variant are copied, each keeping its evidence code,
	 * type, assigned-by and quality qualifier.
	 */
	public RawVariant createProteinVariant(Variant geneVariant, String originalAa, String variantAa) {
		RawVariant proteinVariant = new RawVariant(geneVariant.getAnnotationCategory().getLabel(), geneVariant.getDescription());
		proteinVariant.setBiosequenceType("PROTEIN");
		proteinVariant.setOriginal(originalAa);
		proteinVariant.setVariant(variantAa);
		for (AnnotationResourceAssoc assoc : geneVariant.getAnnotationResourceAssocs()) {
			ResourceVisitorHelper helper = new ResourceVisitorHelper(assoc.getResource());
			if (helper.isDbXref()) {
				AnnotationResourceAssoc newAssoc = proteinVariant.addResource(helper.getDbXref(), assoc.getEvidenceCode(), assoc.getType());
				newAssoc.setAssignedBy(assoc.getAssignedBy());
				newAssoc.setQualityQualifier(assoc.getQualityQualifier());
			}
		}
		proteinVariant.setDatasource(geneVariant.getDatasource().getCvName());
		return proteinVariant;
	}

	/**
	 * Returns the first dbxref accession not starting with ENSG, or an empty string; it is used
	 * only in the log messages.
	 */
	private String getVariantAcc(Variant geneVariant) {
		for (AnnotationResourceAssoc assoc : geneVariant.getAnnotationResourceAssocs()) {
			ResourceVisitorHelper helper = new ResourceVisitorHelper(assoc.getResource());
			if (helper.isDbXref() && (!helper.getDbXref().getAccession().startsWith("ENSG"))) {
				return helper.getDbXref().getAccession();
			}
		}
		return ("");
	}

	/**
	 * The wrapper is keyed by the master accession and marked as having precomputed features,
	 * matching the gene positions set on each RawVariant.
	 */
	private AnnotationListWrapper initAnnotationListWrapper(MasterIdentifier master) {
		AnnotationListWrapper proteinVariants = new AnnotationListWrapper();
		proteinVariants.setWrappedBean(new ArrayList<RawAnnotation>());
		proteinVariants.setAc(master.getDbXref().getAccession());
		proteinVariants.setAnnotationCategory(AnnotationCategory.VARIANT);
		proteinVariants.setDatasource("Ensembl");
		proteinVariants.setPreComputedFeatures(true);
		return proteinVariants;
	}

	/*
	 * Links each genomic variant to its protein variants through a "derived into" relationship
	 * with the Ensembl datasource.
	 */
	protected void processVariantAssociation(Map<Variant, Set<RawVariant>> mapGenomicToProteinRawVariant) {

		// The Ensembl datasource is looked up once per call and shared by every relationship built
		// below.
		CvDatasource datasource = getEnsemblCvDatasourceFromDb();

		for (Variant geneVariant : mapGenomicToProteinRawVariant.keySet()) {

			for (RawVariant proteinVariant : mapGenomicToProteinRawVariant.get(geneVariant)) {
				AnnotationRelationship relationship = new AnnotationRelationship(geneVariant, proteinVariant.getDbAnnotation(), CvTermRelationshipType.DERIVED_INTO);
				relationship.setDatasource(datasource);
			}
		}
	}

	private CvDatasource getEnsemblCvDatasourceFromDb() {
		return getCvDatasourceFromDb("Ensembl");
	}
}
