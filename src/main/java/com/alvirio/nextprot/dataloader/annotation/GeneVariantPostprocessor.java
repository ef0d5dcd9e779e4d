/*
 * Propagates gene-level variants of one datasource onto a master's protein isoforms and loads the
 * resulting protein variants. processBean walks each gene of the master. For each accepted gene
 * variant, processOneVariantPropagation maps its gene position onto each isoform's transcript and
 * widens it to whole codons. It then translates the original and variant codons and checks the
 * result against the isoform's own residue. Equal protein variants from all genes are merged,
 * loaded through masterVariantsLoader, and then linked back to their gene variants. The datasource
 * is held per thread, so setDatasource must run on the same thread before processBean.
 */
package com.alvirio.nextprot.dataloader.annotation;

import com.alvirio.nextprot.dataloader.Loader;
import com.alvirio.nextprot.dataloader.dto.RawVariant;
import com.alvirio.nextprot.dataloader.processor.AbstractSequenceIdentifierPostprocessor;
import com.alvirio.nextprot.dataloader.processor.QualityQualifierProcessor;
import com.alvirio.nextprot.dataloader.swissprot.AnnotationListWrapper;
import com.alvirio.nextprot.datamodel.annotation.Annotation;
import com.alvirio.nextprot.datamodel.annotation.AnnotationProperty;
import com.alvirio.nextprot.datamodel.annotation.AnnotationRelationship;
import com.alvirio.nextprot.datamodel.annotation.AnnotationResourceAssoc;
import com.alvirio.nextprot.datamodel.annotation.AnnotationResourceAssocProperty;
import com.alvirio.nextprot.datamodel.annotation.IdentifierFeaturePosition;
import com.alvirio.nextprot.datamodel.annotation.Variant;
import com.alvirio.nextprot.datamodel.cv.CvDatasource;
import com.alvirio.nextprot.datamodel.identifier.GeneIdentifier;
import com.alvirio.nextprot.datamodel.identifier.MasterIdentifier;
import com.alvirio.nextprot.datamodel.identifier.ProteinIdentifier;
import com.alvirio.nextprot.datamodel.identifier.SequencePosition;
import com.alvirio.nextprot.datamodel.resource.DbXref;
import com.alvirio.nextprot.datamodel.type.annotation.AnnotationCategory;
import com.alvirio.nextprot.datamodel.type.cv.CvTermRelationshipType;
import com.alvirio.nextprot.datamodel.util.SequencePositionConverter;
import com.alvirio.nextprot.datamodel.visitor.helper.AnnotationVisitorHelper;
import com.alvirio.nextprot.datamodel.visitor.helper.ResourceVisitorHelper;
import com.alvirio.nextprot.exception.AssociationException;
import com.alvirio.nextprot.tools.sequence.translation.DNATranslator;

import java.util.ArrayList;
import java.util.Arrays;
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
import org.springframework.util.StringUtils;

@Service("geneVariantPostprocessor")
public class GeneVariantPostprocessor extends AbstractSequenceIdentifierPostprocessor<MasterIdentifier> {

	/**
	 * Receives one wrapper per master holding the merged protein variants built in processBean.
	 */
	@Resource(name = "masterVariantsLoader")
	private Loader<MasterIdentifier, AnnotationListWrapper> masterVariantsLoader;
	/**
	 * Applied to each protein variant's db annotation only after the DERIVED_INTO relationship to
	 * its gene variant has been built.
	 */
	@Resource(name = "annotationQualityQualifierProcessor")
	private QualityQualifierProcessor<Annotation> qualityProcessor;

	/**
	 * Each thread carries its own datasource. It is set by setDatasource and read by
	 * getDatasource; a thread that never set it reads null.
	 */
	private ThreadLocal<CvDatasource> datasource = new ThreadLocal<>();

	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	public MasterIdentifier processBean(MasterIdentifier master) {

		// A master without genes gets this datasource's existing variant annotations removed, and
		// null is returned instead of the master.
		if (master.getGenes() == null || master.getGenes().isEmpty()) {
			System.err.println("Genomic Variant Loader: No gene found for the master: " + master.getUniqueName());
			this.removeAllVariantsByDatasource(master);

			return null;
		}

		// Map <GeneVariant ->
		// List<RawVariant>>
		Map<Variant, Set<RawVariant>> mapGenomicToProteinRawVariant = new HashMap<Variant, Set<RawVariant>>();
		for (GeneIdentifier gene : master.getGenes()) {
			Map<Variant, Set<RawVariant>> mapGenomicToProteinRawVariantByGene = this.processVariantPropagation(gene,
					master);

			// A gene without variant annotations yields null and is skipped. putAll lets a later
			// gene overwrite the entry of an equal Variant key.
			if (mapGenomicToProteinRawVariantByGene != null)
				mapGenomicToProteinRawVariant.putAll(mapGenomicToProteinRawVariantByGene);
		}

		if (mapGenomicToProteinRawVariant.size() > 0) {
			AnnotationListWrapper wrapper = initAnnotationListWrapper(master);
			// Besides deduplicating, mergeRawVariants rewrites the sets inside the map so that
			// duplicates are replaced by their kept representative. The association step below
			// therefore works on the same objects that were loaded.
			wrapper.getWrappedBean().addAll(this.mergeRawVariants(mapGenomicToProteinRawVariant));

			// Loading runs before processVariantAssociation, which reads getDbAnnotation of these
			// same RawVariant objects.
			masterVariantsLoader.load(wrapper);

			this.processVariantAssociation(mapGenomicToProteinRawVariant);

		} else {
			// Propagation produced nothing, so the stale variants of this datasource are cleared,
			// as in the no-gene case.
			System.err.println("Genomic Variant Loader: No variants found for the master: " + master.getUniqueName());
			this.removeAllVariantsByDatasource(master);
		}

		return master;
	}

	/**
	 * Returns one representative per group of equal protein variants. Representatives are chosen
	 * in map iteration order, and each duplicate's resources are added to its representative. For
	 * example, two gene variants each giving cv term X, original A, variant V and the same
	 * processed positions return a single RawVariant carrying both resource sets.
	 */
	public List<RawVariant> mergeRawVariants(Map<Variant, Set<RawVariant>> mapGenomicToProteinRawVariant) {

		// Maps every raw variant seen so far to its representative. A representative maps to
		// itself, so values() may list the same representative more than once.
		Map<RawVariant, RawVariant> variantEquivalent = new HashMap<RawVariant, RawVariant>();
		List<RawVariant> rawVariants = new ArrayList<RawVariant>();

		// for each gene variant
		for (Variant genomicVariant : mapGenomicToProteinRawVariant.keySet()) {

			// list of raw variant
			Set<RawVariant> tmpRawVariants = mapGenomicToProteinRawVariant.get(genomicVariant);
			// Duplicates are only collected here and swapped after the inner loop, because
			// removing from tmpRawVariants while iterating it would break the iteration.
			List<RawVariant> mergedVariants = new ArrayList<RawVariant>();

			// for each variant
			for (RawVariant rawVariant : tmpRawVariants) {

				boolean found = false;

				// A linear scan over all representatives kept so far, so the cost grows with the
				// square of the variant count.
				for (RawVariant eqRawVariant : variantEquivalent.values()) {

					// merge with the following the ones if already merged
					if (this.areEqualVariants(rawVariant, eqRawVariant)) {

						// yes same properties, merged into eqRawVariantList
						mergedVariants.add(rawVariant);
						// The duplicate is recorded against the representative it matched first,
						// which the swap step below looks up.
						variantEquivalent.put(rawVariant, eqRawVariant);

						for (AnnotationResourceAssoc aresAssoc : rawVariant.getResourceAssocs()) {
							eqRawVariant.addResource(aresAssoc);
						}

						found = true;
						break;
					}
				}

				// No match means this variant becomes a new representative and is part of the
				// returned list.
				if (!found) {
					variantEquivalent.put(rawVariant, rawVariant);
					rawVariants.add(rawVariant);
				}
			}

			// Each duplicate is replaced in its gene variant's set by its representative. If two
			// duplicates share one representative, the set keeps a single entry.
			for (RawVariant mergeVariant : mergedVariants) {
				tmpRawVariants.remove(mergeVariant);
				tmpRawVariants.add(variantEquivalent.get(mergeVariant));
			}
		}

		return rawVariants;
	}

	// overhead delete all variants by datasource
	private void removeAllVariantsByDatasource(MasterIdentifier master) {

		// A master with no variant category has nothing to remove.
		if (master.retrieveAnnotationByCategory(AnnotationCategory.VARIANT) == null)
			return;

		// Matches are removed in a second pass, after the scan of the master's variant list has
		// finished.
		Set<Annotation> anotations = new HashSet<Annotation>();

		for (Annotation annot : master.retrieveAnnotationByCategory(AnnotationCategory.VARIANT)) {
			// Matches by datasource cv name, whereas processVariantPropagation compares datasource
			// objects with equals.
			if (annot.getDatasource().getCvName().equals(this.getDatasource().getCvName())) {
				anotations.add(annot);
			}
		}

		for (Annotation annot : anotations) {
			master.removeAnnotation(annot);
		}

	}

	// propagate each gene variant of the current datasource to the master's isoforms
	private Map<Variant, Set<RawVariant>> processVariantPropagation(GeneIdentifier gene, MasterIdentifier master) {

		// Isoforms are required, because every variant position is mapped through an isoform's
		// gene mapping.
		if (master.getIsoforms() == null)
			throw new AssociationException("No isoforms found for the master: " + master.getUniqueName());

		// if there is no variants set and exit
		if (gene.retrieveAnnotationByCategory(AnnotationCategory.VARIANT) == null) {
			// Returning null rather than an empty map tells processBean to skip this gene.
			System.err.println("No variants found for the gene: " + gene.getUniqueName());
			return null;
		}

		Map<Variant, Set<RawVariant>> mapGenomicToProteinRawVariant = new HashMap<Variant, Set<RawVariant>>();

		// for each gene variant
		for (Annotation annot : gene.retrieveAnnotationByCategory(AnnotationCategory.VARIANT)) {

			// if the datasource is not correct or quality is low, skip it
			if (!annot.getDatasource().equals(this.getDatasource())
					|| annot.getQualityQualifier().getIntegerValue() > 50) {
				// Variants of another datasource, or with a quality integer value above 50, are
				// not propagated.
				continue;
			}

			AnnotationVisitorHelper visitor = new AnnotationVisitorHelper(annot);
			Variant geneVariant = visitor.getVariant();

			Set<RawVariant> rawVariants = this.processOneVariantPropagation(geneVariant, master, gene,
					master.getGene());
			// Gene variants that produced no protein variant get no map entry, so no relationship
			// is built for them.
			if (rawVariants != null && !rawVariants.isEmpty())
				mapGenomicToProteinRawVariant.put(geneVariant, rawVariants);
		}

		return mapGenomicToProteinRawVariant;
	}

	// compute DNA positions of a gene variant, translate DNA --> Prot, and compare results
	private Set<RawVariant> processOneVariantPropagation(Variant geneVariant, MasterIdentifier master,
			GeneIdentifier gene, GeneIdentifier masterGene) {

		// Filled with one RawVariant per group of isoforms sharing the same gene codon positions.
		Set<RawVariant> variantList = new HashSet<RawVariant>();

		// for each protein isoform, compute protein variant, check equivalence
		// to swissprot single variant translation
		Map<List<SequencePosition>, List<String>> isoformByVariant = new HashMap<>();
		// All four maps are keyed by the codon's gene positions, so isoforms whose codon falls on
		// the same gene bases are handled as one group.
		Map<List<SequencePosition>, SequencePosition> basePositionByVariant = new HashMap<List<SequencePosition>, SequencePosition>();
		Map<List<SequencePosition>, List<SequencePosition>> masterGenePositionByVariant = new HashMap<List<SequencePosition>, List<SequencePosition>>();
		Map<List<SequencePosition>, String> aaByVariant = new HashMap<>();
		
		// consequence type
		boolean isSynonymousCoding = false;
		// Both flags may end up true when different isoform groups give different outcomes.
		boolean isNonSynonymousCoding = false;
		
		SequencePositionConverter converter = new SequencePositionConverter();

		try {

			// retrieve DNA positions / all isoforms
			for (ProteinIdentifier isoform : master.getIsoforms()) {

				// if gene is annotated
				if (isoform.getMappingOnGene(gene) == null
						|| isoform.getMappingOnGene(gene).getMappingPositions() == null)
					continue;

				// master transcript base position
				SequencePosition basePosition = converter.sequencePositionFromGeneToTranscript(
						((IdentifierFeaturePosition) geneVariant.getIdentifierFeaturePositions().iterator().next())
								.getPosition(),
						isoform.getMappingOnGene(gene).getSortedMappingPositions());

				// if position null (not on the isoform) continue
				if (basePosition == null)
					continue;

				// compute AA position from base positions
				SequencePosition aaPosition = this.computePositionOnProtein(basePosition);
				
				// gene positions isoform / reference
				List<SequencePosition> genePositions = converter.sequencePositionFromProteinToGene(aaPosition,
						isoform.getMappingOnGene(gene).getSortedMappingPositions());
				
				// master gene positions isoform / reference
				List<SequencePosition> masterGenePositions = converter.sequencePositionFromProteinToGene(aaPosition,
						isoform.getMappingOnMaster().getSortedMappingPositions());
				// Overwritten for each isoform in a group, so the last isoform's master-gene
				// positions are kept.
				masterGenePositionByVariant.put(genePositions, masterGenePositions);
				
				// aggregate isoforms by variant
				if (!isoformByVariant.containsKey(genePositions)) {
					// The first isoform seen for a group fixes its base position. Later isoforms
					// only add their names.
					isoformByVariant.put(genePositions, new ArrayList<>());
					basePositionByVariant.put(genePositions, basePosition);
				}

				// one variant exist on many isoforms
				isoformByVariant.get(genePositions).add(isoform.getMainAccessionCode().getSynonymName());

				// amino acid range from the isoform
				aaByVariant.put(genePositions, isoform.retrieveSequenceRange(aaPosition));
			}

			// Second pass: one translation and comparison per distinct codon group.
			for (List<SequencePosition> genePositions : isoformByVariant.keySet()) {

				// get variant position
				SequencePosition basePosition = basePositionByVariant.get(genePositions);

				// frame shift if the difference of length is not a factor of 3
				if ((geneVariant.getVariantSequence().length() - basePosition.length()) % 3 != 0) {
					// For example, one replaced base with variant sequence "AG" gives 2 - 1 = 1, a
					// frameshift. A three-base deletion to "" gives 0 - 3 = -3, which Java's %
					// turns into 0, so it is translated normally.
					System.err.println(String.format(
							"FRAMESHIFT: unique name=%s; original sequence = %s [%d]; variant sequence = %s [%d].",
							geneVariant.getUniqueName(), geneVariant.getOriginalSequence(), basePosition.length(),
							geneVariant.getVariantSequence(), geneVariant.getVariantSequence().length()));
					geneVariant.addProperty(new AnnotationProperty("consequence", "FRAMESHIFT_CODING"));
					continue;
				}

				// gene positions --> exon sequence
				String codon = gene.getExonSequenceFromPositionList(genePositions);
				// Without an exon sequence for these positions there is nothing to translate.
				if (codon == null)
					continue;

				// A copy is used so the variant codon can be edited while the original stays
				// intact.
				StringBuffer originalCodon = new StringBuffer(codon);
				// The offset inside the codon is the base position modulo 3. For a codon GCT,
				// offset 1, length 1 and variant "A", the result is GAT.
				StringBuffer variantCodon = this.computeVariantCodon(originalCodon, geneVariant.getVariantSequence(),
						basePosition.getFirstPosition() % 3, basePosition.length());

				// translation
				String originalAa = this.dnaToProtein(originalCodon.toString(), gene.getChromosome());
				// Translation failures raise biojava exceptions, which are turned into
				// AssociationException below.
				String variantAa = this.dnaToProtein(variantCodon.toString(), gene.getChromosome());
				
				// consequences type
				if(originalAa.equals("*") && variantAa.equals("*")) {
					// These three stop-codon cases each record their own consequence and create no
					// protein variant for the group; "*" is treated as a stop.
					geneVariant.addProperty(new AnnotationProperty("consequence", "SYNONYMOUS_CODING"));
					continue;
				}else if(originalAa.equals("*")) {
					geneVariant.addProperty(new AnnotationProperty("consequence", "STOP_LOST"));
					continue;
				} else if(variantAa.equals("*")) {
					geneVariant.addProperty(new AnnotationProperty("consequence", "STOP_GAINED"));
					continue;
				}

				// checks
				if (!originalAa.equals(variantAa)) {

					// compute adequate protein variant
					String spOriginal = aaByVariant.get(genePositions);

					// check if different / SwissProt
					if (!originalAa.equals(spOriginal)) {

						// if the opposite is true, swap aa
						if (variantAa.equals(spOriginal)) {

							// warning
							System.err.println(("SWAP VARIANT, ORIGINAL SEQUENCE ERROR: " + "gene=" + gene.getUniqueName()
									+ "; master=" + master.getUniqueName() + "; variant=" + this.getVariantAcc(geneVariant)
									+ "; gene original=" + originalAa + "; gene variant=" + variantAa
									+ "; protein original=" + aaByVariant.get(genePositions)));

							// swap
							variantAa = originalAa;
							// For example, gene original A, gene variant V and isoform residue V
							// give a protein variant V to A: the isoform is taken as the
							// reference.
							originalAa = spOriginal;

						} else {

							// warning
							System.err.println(
									("NOT PROPAGABLE VARIANT, ORIGINAL SEQUENCE ERROR: " + "gene=" + gene.getUniqueName()
											+ "; master=" + master.getUniqueName() + "; variant="
											+ this.getVariantAcc(geneVariant) + "; gene original=" + originalAa
											+ "; gene variant=" + variantAa + "; protein original="
											+ aaByVariant.get(genePositions)));

							// no propagation, if both be wrong, remove isoform to be propagated on
							isoformByVariant.get(genePositions).clear();
						}

					}

					// This is built even when the isoform list was just cleared, but the size
					// check below drops it in that case.
					RawVariant proteinVariant = this.createProteinVariant(geneVariant, originalAa, variantAa);
					// Shares the list object held in isoformByVariant.
					proteinVariant.setIsoformNames(isoformByVariant.get(genePositions));
					// These positions take part in the equality check used when merging variants.
					proteinVariant.setProcessedFeaturePositions(masterGenePositionByVariant.get(genePositions));
					if (proteinVariant.getIsoformNames() != null &&  proteinVariant.getIsoformNames().size() > 0) {
						variantList.add(proteinVariant);
					}

					// Set even when the variant was dropped for having no isoforms.
					isNonSynonymousCoding = true;

				} else { // same amino acid
					// Same amino acid: no protein variant, only a synonymous consequence.
					isSynonymousCoding = true;
				}
			}
			
			// Consequences are added once per gene variant after all groups, not once per group.
			if(isNonSynonymousCoding)
				geneVariant.addProperty(new AnnotationProperty("consequence", "NON_SYNONYMOUS_CODING"));
			if(isSynonymousCoding)
				geneVariant.addProperty(new AnnotationProperty("consequence", "SYNONYMOUS_CODING"));

		} catch (IllegalSymbolException e) {
			// The stack trace is printed because the AssociationException thrown next carries no
			// message or cause.
			e.printStackTrace();
			throw new AssociationException();
		} catch (IllegalAlphabetException e) {
			e.printStackTrace();
			throw new AssociationException();
		}

		// May be empty when every group was skipped, was synonymous, or was not propagable.
		return variantList;
	}

	// extend a base position to whole codons and convert it to a protein position
	public SequencePosition computePositionOnProtein(SequencePosition basePosition) {
		// The first position is rounded down to a multiple of 3 and the last up to one. For
		// example, 7..8 becomes 6..9, while 6..9 stays unchanged.
		SequencePosition codonPosition = new SequencePosition();

		// compute position of codon from given base position
		int firstCodonIndex = basePosition.getFirstPosition() % 3;
		codonPosition.setFirstPosition(basePosition.getFirstPosition() - firstCodonIndex);

		// A last position already divisible by 3 maps to index 3, so nothing is added to it.
		int lastCodonIndex = (basePosition.getLastPosition() % 3 == 0) ? 3 : (basePosition.getLastPosition() % 3);
		codonPosition.setLastPosition(basePosition.getLastPosition() + (3 - lastCodonIndex));

		// compute protein positions
		SequencePositionConverter converter = new SequencePositionConverter();
		return converter.convertPosition(codonPosition, false);
	}

	// compute original and variant codon
	public StringBuffer computeVariantCodon(StringBuffer originalCodon, String variant, int codonIndex, int length)
			throws IllegalSymbolException {
		// An empty original codon makes the variant sequence the whole result. A null variant is
		// treated as a deletion.
		StringBuffer variantCodon = null;

		if (variant == null)
			variant = "";

		if (originalCodon.length() > 0) {
			variantCodon = new StringBuffer(originalCodon);
			// Replaces length characters starting at codonIndex with the variant, which may be
			// longer or shorter than the replaced span.
			variantCodon.replace(codonIndex, codonIndex + length, variant);
		} else
			variantCodon = new StringBuffer(variant);

		return variantCodon;
	}

	// translate dna into protein with the genetic code of the given chromosome
	public String dnaToProtein(String dna, String chromosome) throws IllegalSymbolException, IllegalAlphabetException {
		// Null or empty input is returned unchanged, so a fully deleted codon translates to an
		// empty string.
		if (dna == null || dna.length() == 0)
			return dna;

		DNATranslator translator = new DNATranslator();
		String aa = translator.translate(dna, chromosome, 1);

		return aa;
	}

	// create protein variant
	public RawVariant createProteinVariant(Variant geneVariant, String originalAa, String variantAa) {
		// Category label and description are copied from the gene variant; original and variant
		// are set from the translated residues.
		RawVariant proteinVariant = new RawVariant(geneVariant.getAnnotationCategory().getLabel(),
				geneVariant.getDescription());
		proteinVariant.setBiosequenceType("PROTEIN");
		proteinVariant.setOriginal(originalAa);
		proteinVariant.setVariant(variantAa);

		// variant resources
		for (AnnotationResourceAssoc assoc : geneVariant.getAnnotationResourceAssocs()) {
			// A DbXref resource is kept as is, and a publication is reduced to its PubMed
			// cross-reference. For any other resource xref stays null and the association is
			// skipped.
			ResourceVisitorHelper helper = new ResourceVisitorHelper(assoc.getResource());
			DbXref xref = null;

			if (helper.isDbXref()) {
				xref = helper.getDbXref();
			} else if (helper.isPublication()) {
				xref = helper.getPublication().getPubmedDbXref();
			}

			if (xref != null) {
				AnnotationResourceAssoc newAssoc = proteinVariant.addResource(xref, assoc.getEvidenceCode(),
						assoc.getType());
				// Context, assigner and quality are copied onto the new association so merged and
				// loaded variants keep their evidence details.
				newAssoc.setExperimentalContext(assoc.getExperimentalContext());
				newAssoc.setAssignedBy(assoc.getAssignedBy());
				newAssoc.setQualityQualifier(assoc.getQualityQualifier());

				// Properties are copied as new objects with name, value and cv term.
				for (AnnotationResourceAssocProperty property : assoc.getAnnotationResourceAssocProperties()) {
					AnnotationResourceAssocProperty newProperty = new AnnotationResourceAssocProperty(
							property.getPropertyName(), property.getPropertyValue());
					newProperty.setCvTermValue(property.getCvTermValue());
					newAssoc.addProperty(newProperty);
				}
			}

		}

		// variant properties
		List<String> includedProperties = Arrays.asList("mutation aa");
		for (AnnotationProperty property : geneVariant.getAnnotationProperties()) {
			// Only properties named "mutation aa" are carried over; the match ignores case because
			// the name is lower-cased first.
			if (includedProperties.contains(property.getPropertyName().toLowerCase())) {
				proteinVariant
						.addProperty(new AnnotationProperty(property.getPropertyName(), property.getPropertyValue()));
			}
		}

		// datasource
		proteinVariant.setDatasource(geneVariant.getDatasource().getCvName());

		// The datasource is stored by cv name, the same form the loader wrapper uses.
		return proteinVariant;
	}

	// never null, first non-ENSG dbxref accession of the gene variant, empty if none
	private String getVariantAcc(Variant geneVariant) {

		for (AnnotationResourceAssoc assoc : geneVariant.getAnnotationResourceAssocs()) {
			ResourceVisitorHelper helper = new ResourceVisitorHelper(assoc.getResource());

			if (helper.isDbXref() && !helper.getDbXref().getAccession().startsWith("ENSG"))
				return helper.getDbXref().getAccession();
		}

		return "";
	}

	/**
	 * The wrapper is keyed by the master's xref accession and this thread's datasource name, with
	 * the variant category.
	 */
	private AnnotationListWrapper initAnnotationListWrapper(MasterIdentifier master) {

		AnnotationListWrapper proteinVariants = new AnnotationListWrapper();
		proteinVariants.setWrappedBean(new ArrayList<>());
		proteinVariants.setAc(master.getDbXref().getAccession());
		proteinVariants.setAnnotationCategory(AnnotationCategory.VARIANT);
		proteinVariants.setDatasource(this.getDatasource().getCvName());
		proteinVariants.setPreComputedFeatures(true);

		return proteinVariants;
	}

	// associate gene variant and protein variant
	protected void processVariantAssociation(Map<Variant, Set<RawVariant>> mapGenomicToProteinRawVariant) {
		// Read once, since every relationship in this pass belongs to the same thread's
		// datasource.
		CvDatasource datasource = this.getDatasource();

		// for each gene variant
		for (Variant geneVariant : mapGenomicToProteinRawVariant.keySet()) {

			// for each protein variant
			for (RawVariant proteinVariant : mapGenomicToProteinRawVariant.get(geneVariant)) {

				// A representative shared by several gene variants gets one DERIVED_INTO
				// relationship per gene variant.
				AnnotationRelationship relationship = new AnnotationRelationship(geneVariant,
						proteinVariant.getDbAnnotation(), CvTermRelationshipType.DERIVED_INTO);
				relationship.setDatasource(datasource);

				// Called once per gene variant holding this protein variant, so a shared
				// representative is processed more than once.
				qualityProcessor.processQualityQualifier(proteinVariant.getDbAnnotation());
			}
		}

	}

	private CvDatasource getDatasource() {
		return this.datasource.get();
	}

	@Override
	public void setDatasource(String datasource) {
		// The name is resolved to a CvDatasource through getCvDatasourceFromDb and stored for the
		// current thread only.
		this.datasource.set(this.getCvDatasourceFromDb(datasource));
	}

	/**
	 * The cv term name is preferred, with the accession used when the name is blank. Variant,
	 * original and processed positions (compared as strings) must also match. For example, two
	 * variants with equal names, A to V, and equal position lists are equal even if their
	 * accessions differ.
	 */
	public boolean areEqualVariants(RawVariant firstVariant, RawVariant secondVariant) {

		String cv1 = StringUtils.hasText(firstVariant.getCvTermName()) ? firstVariant.getCvTermName()
				: firstVariant.getCvTermAcc();
		String cv2 = StringUtils.hasText(secondVariant.getCvTermName()) ? secondVariant.getCvTermName()
				: secondVariant.getCvTermAcc();

		if (!this.areEqualStrings(cv1, cv2))
			return false;

		if (!this.areEqualStrings(firstVariant.getVariant(), secondVariant.getVariant()))
			return false;

		if (!this.areEqualStrings(firstVariant.getOriginal(), secondVariant.getOriginal()))
			return false;

		String p1 = (firstVariant.getProcessedFeaturePositions() == null) ? ""
				: firstVariant.getProcessedFeaturePositions().toString();
		String p2 = (secondVariant.getProcessedFeaturePositions() == null) ? ""
				: secondVariant.getProcessedFeaturePositions().toString();
		if (!this.areEqualStrings(p1, p2))
			return false;

		return true;
	}

	/**
	 * Null and the empty string are treated as equal.
	 */
	public boolean areEqualStrings(String s1, String s2) {
		if (s1 == null)
			s1 = "";
		if (s2 == null)
			s2 = "";

		return s1.equals(s2);
	}
}
