/*
 * Turns tab-separated raw variant lines for one master entry into a nested map, then flattens that
 * map into TSV rows. The public mapper fills a wrapper with raw variants. The protected mapper
 * preprocesses the wrapper and checks every raw variant against every stored variant of the
 * master. Each match is paired with the genomic variants linked to it. buildTsvFormat reads the
 * map back by the same string keys, so the keys written by the build*Map methods and read by the
 * *TsvFormat methods must stay in step, and the column order must match getTsvHeader.
 */
package com.alvirio.nextprot.dataloader.mapper;

import com.alvirio.nextprot.dao.identifier.GeneIdentifierDAO;
import com.alvirio.nextprot.dao.identifier.MasterIdentifierDAO;
import com.alvirio.nextprot.dataloader.dto.RawAnnotation;
import com.alvirio.nextprot.dataloader.dto.RawVariant;
import com.alvirio.nextprot.dataloader.processor.DataPreprocessor;
import com.alvirio.nextprot.dataloader.swissprot.AnnotationListWrapper;
import com.alvirio.nextprot.datamodel.annotation.Annotation;
import com.alvirio.nextprot.datamodel.annotation.AnnotationRelationship;
import com.alvirio.nextprot.datamodel.annotation.AnnotationResourceAssoc;
import com.alvirio.nextprot.datamodel.annotation.Variant;
import com.alvirio.nextprot.datamodel.identifier.GeneIdentifier;
import com.alvirio.nextprot.datamodel.identifier.MasterIdentifier;
import com.alvirio.nextprot.datamodel.identifier.SequencePosition;
import com.alvirio.nextprot.datamodel.resource.DbXref;
import com.alvirio.nextprot.datamodel.type.annotation.AnnotationCategory;
import com.alvirio.nextprot.datamodel.type.cv.ResourceAssocType;
import com.alvirio.nextprot.datamodel.util.SequencePositionConverter;
import com.alvirio.nextprot.datamodel.visitor.helper.AnnotationVisitorHelper;
import com.alvirio.nextprot.datamodel.visitor.helper.ResourceVisitorHelper;
import com.alvirio.nextprot.datamodel.visitor.helper.SequenceIdentifierHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service("variantMapper")
public class VariantMapper implements Mapper {

	/**
	 * Looks up the master entry by the full name given to the public mapper, before any prefix is
	 * stripped.
	 */
	@Autowired
	private MasterIdentifierDAO masterIdentifierDAO;

	@Autowired
	private GeneIdentifierDAO geneIdentifierDAO;

	/**
	 * Injected by bean name rather than by type; it is applied to the wrapper before any matching
	 * takes place.
	 */
	@Resource(name = "featurePreprocessor")
	protected DataPreprocessor<AnnotationListWrapper> featurePreprocessor;

	/**
	 * REQUIRED joins the caller's transaction if one exists and otherwise starts one, so the
	 * lookup and all entity traversal in the protected mapper share one transaction.
	 */
	@Transactional(propagation = Propagation.REQUIRED)
	public HashMap<String, Object> mapper(String masterId, List<String> lines) {
		// The name must exist: a null result fails at the display isoform call below.
		MasterIdentifier master = masterIdentifierDAO.findByUniqueName(masterId);
		List<RawAnnotation> bedVariants = new ArrayList<RawAnnotation>();
		AnnotationListWrapper wrapper = new AnnotationListWrapper();
		// The wrapper carries the accession without the NX_ prefix, so NX_P12345 becomes P12345,
		// while the lookup above used the full name.
		wrapper.setAc(masterId.replaceAll("NX_", ""));
		wrapper.setIsoformAccession(master.getDisplayIsoform().getDbXref().getAccession());
		wrapper.setWrappedBean(bedVariants);
		wrapper.setAnnotationCategory(AnnotationCategory.VARIANT);
		wrapper.setDatasource("Uniprot");
		// Genome positions are requested to be computed rather than taken as precomputed;
		// buildGenomicInformationMap later reads them.
		wrapper.setComputeGenomePosition(true);
		wrapper.setPreComputedFeatures(false);

		for (String line : lines) {
			// Each line needs at least 11 tab-separated columns, and columns 0 and 1 are not read.
			// A missing column or a non-numeric position throws, which aborts the whole entry.
			String[] items = line.split("\t");
			String isoformId = items[2];
			String type = items[3];
			String description = items[4];
			String original = items[5];
			String variant = items[6];
			Integer isoformFirstPosition = Integer.valueOf(items[7]);
			Integer isoformLastPosition = Integer.valueOf(items[8]);
			Integer firstPosition = Integer.valueOf(items[9]);
			Integer lastPosition = Integer.valueOf(items[10]);
			RawVariant bedVariant = new RawVariant(type, description, original, variant);
			bedVariant.setRefIsoform(isoformId.replaceAll("NX_", ""));

			// Columns 9 and 10 become the raw variant's single feature position, used as given.
			bedVariant.setFeaturePositions(Arrays.asList(new SequencePosition(firstPosition, lastPosition)));

			bedVariants.add(bedVariant);

		}

		return mapper(master, wrapper);
	}

	protected HashMap<String, Object> mapper(MasterIdentifier master, AnnotationListWrapper wrapper) {
		// Must run before the loop below, which reads each raw variant's processed and genome
		// positions.
		featurePreprocessor.preprocessWrapper(wrapper, false);
		SortedSet<Annotation> npVariants = master.retrieveAnnotationByCategory(AnnotationCategory.VARIANT);
		GeneIdentifier gene = master.getGene();

		// The gene map is built once and shared by every TSV row of the entry.
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("gene", buildGeneMap(gene));

		List<HashMap<String, Object>> variantMaps = new ArrayList<HashMap<String, Object>>();
		dataMap.put("variants", variantMaps);

		// A reverse-strand gene only triggers a warning and mapping carries on;
		// getChromosomalPositions handles that strand in its own branch.
		if (!gene.getStrand().equals(1)) {
			System.err.println("WARNING [" + gene.getUniqueName() + "] is on the reverse strand");
		}
		// Every raw variant yields one entry in variants, even with no match. Matching is a full
		// scan of the master's stored variants, so cost grows with raw count times stored count,
		// and one raw variant can match several stored ones.
		for (RawAnnotation bedVariant : wrapper.getWrappedBean()) {
			HashMap<String, Object> variantMap = buildVariantMap(bedVariant);
			variantMaps.add(variantMap);
			variantMap.put("genomicInformations", buildGenomicInformationMap(bedVariant, gene));

			List<HashMap<String, Object>> proteicVariantMaps = new ArrayList<HashMap<String, Object>>();
			variantMap.put("proteicVariants", proteicVariantMaps);
			for (Annotation annotation : npVariants) {
				Variant npVariant = new AnnotationVisitorHelper(annotation).getVariant();
				// The cast holds because the public mapper only adds RawVariant objects; any other
				// caller must fill the wrapper the same way.
				if (isSimilarVariant((RawVariant) bedVariant, npVariant)) {
					// bed similar to nextprot_variant
					HashMap<String, Object> proteicVariantMap = buildProteicVariantMap(npVariant);
					proteicVariantMaps.add(proteicVariantMap);
					proteicVariantMap.put("genomicVariants", getGenomicVariants(npVariant, gene));
				}
			}

		}
		return dataMap;
	}

	/**
	 * Collects the variants linked to npVariant as relationship subjects and maps each of them; a
	 * null or empty relationship set gives an empty list.
	 */
	protected List<HashMap<String, Object>> getGenomicVariants(Variant npVariant, GeneIdentifier gene) {
		Set<AnnotationRelationship> relationships = npVariant.getObjectRelationships();
		List<HashMap<String, Object>> genomicVariantMaps = new ArrayList<HashMap<String, Object>>();

		if (relationships != null && relationships.size() != 0) {
			for (AnnotationRelationship relationship : relationships) {
				Variant geneVariant = new AnnotationVisitorHelper(relationship.getSubject()).getVariant();
				GeneIdentifier vGene = new SequenceIdentifierHelper(geneVariant.getSequenceIdentifier()).getGeneIdentifier();
				// A variant on another gene is only reported. Its map is still built with the
				// master's gene, so its chromosomal positions are computed from that gene's
				// coordinates.
				if (!vGene.equals(gene)) {

					System.err.println("WARNING, variant is defined on an other gene [" + gene.getUniqueName() + " vs " + vGene.getUniqueName() + "]");
				}
				genomicVariantMaps.add(buildGenomicVariantMap(geneVariant, gene));
			}
		}
		return genomicVariantMaps;
	}

	/**
	 * Get the positions (on the chromosome) from the positions on the gene.
	 */
	protected List<SequencePosition> getChromosomalPositions(GeneIdentifier gene, Annotation npAnnot) {

		SequencePositionConverter converter = new SequencePositionConverter();
		List<SequencePosition> npAnnotPositions = converter.identifierFeaturePositions2SequencePositions(npAnnot.getIdentifierFeaturePositions());
		List<SequencePosition> positions = new ArrayList<SequencePosition>();

		// On the forward strand each position shifts by the gene start minus one: a gene starting
		// at 1000 with a variant at 5-7 on the gene gives 1004-1006. A null strand throws here.
		if (gene.getStrand().intValue() == 1) {
			Integer genePositionOnChromosome = gene.getPositionOnChromosome().getFirstPosition() - 1;
			for (SequencePosition positionOnGene : npAnnotPositions) {
				positions.add(new SequencePosition(positionOnGene.getFirstPosition() + genePositionOnChromosome, positionOnGene.getLastPosition() + genePositionOnChromosome));
			}
		} else {
			// On the reverse strand positions are subtracted from the gene end and swapped so
			// first stays below last: a gene ending at 2000 with 5-7 on the gene gives 1993-1995.
			Integer genePositionOnChromosome = gene.getPositionOnChromosome().getLastPosition();
			for (SequencePosition positionOnGene : npAnnotPositions) {
				positions.add(new SequencePosition(genePositionOnChromosome - positionOnGene.getLastPosition(), genePositionOnChromosome - positionOnGene.getFirstPosition()));
			}
		}
		return positions;
	}

	/**
	 * Get the positions of the variants on the gene
	 * 
	 * @param variant
	 *            variant
	 * @return list of SequencePositions
	 */
	protected List<SequencePosition> getVariantPositions(Variant variant) {
		SequencePositionConverter converter = new SequencePositionConverter();
		// Reads the sorted feature positions, whereas getChromosomalPositions reads
		// getIdentifierFeaturePositions.
		return converter.identifierFeaturePositions2SequencePositions(variant.getSortedFeaturePositions());

	}

	/**
	 * Matches on type (against the category display label), then original and variant sequences,
	 * all ignoring case, then positions. It returns false at the first failed check, including
	 * when exactly one side of a sequence is null.
	 */
	protected boolean isSimilarVariant(RawVariant bedVariant, Variant npVariant) {
		if (!bedVariant.getType().equalsIgnoreCase(npVariant.getAnnotationCategory().getDisplayLabel()))
			return false;
		if (bedVariant.getOriginal() == null ^ npVariant.getOriginalSequence() == null)
			return false;
		if (!bedVariant.getOriginal().equalsIgnoreCase(npVariant.getOriginalSequence()))
			return false;
		if (bedVariant.getVariant() == null ^ npVariant.getVariantSequence() == null)
			return false;
		if (!bedVariant.getVariant().equalsIgnoreCase(npVariant.getVariantSequence()))
			return false;
		return hasSamePosition(bedVariant, npVariant);
	}

	/**
	 * Both sides null counts as the same position and exactly one null does not. Otherwise the
	 * converted stored positions must equal the processed raw positions as lists, so order and
	 * count matter: [1-3, 5-6] does not match [5-6, 1-3].
	 */
	protected boolean hasSamePosition(RawAnnotation bedAnnot, Annotation npAnnot) {
		if (npAnnot.getIdentifierFeaturePositions() == null ^ bedAnnot.getProcessedFeaturePositions() == null) {
			return false;
		}
		SequencePositionConverter converter = new SequencePositionConverter();
		List<SequencePosition> npAnnotPositions = converter.identifierFeaturePositions2SequencePositions(npAnnot.getIdentifierFeaturePositions());

		if (npAnnot.getIdentifierFeaturePositions() != null && bedAnnot.getProcessedFeaturePositions() != null
				&& !npAnnotPositions.equals(bedAnnot.getProcessedFeaturePositions())) {
			return false;
		}
		return true;
	}

	/**
	 * Concatenates the exon sequence of each position in list order; an empty list gives an empty
	 * string.
	 */
	protected String getGenomicSequence(List<SequencePosition> positions, GeneIdentifier gene) {
		StringBuffer buffer = new StringBuffer();
		for (SequencePosition position : positions) {
			buffer.append(gene.getExonSequenceFromPosition(position));
		}
		return buffer.toString();
	}

	/**
	 * Each position becomes a map with the keys first and last, the form positionsToString reads
	 * back.
	 */
	protected List<HashMap<String, Integer>> positionsToMap(List<SequencePosition> positions) {
		List<HashMap<String, Integer>> positionMaps = new ArrayList<HashMap<String, Integer>>();
		for (SequencePosition position : positions) {
			HashMap<String, Integer> positionMap = new HashMap<String, Integer>();
			positionMap.put("first", position.getFirstPosition());
			positionMap.put("last", position.getLastPosition());
			positionMaps.add(positionMap);
		}
		return positionMaps;
	}

	/**
	 * Keeps the accessions of evidence cross-references whose database name, lowercased, is dbsnp
	 * or cosmic. Other databases and non-xref resources are skipped, null evidences give an empty
	 * list, and the order follows the set's iteration.
	 */
	protected List<String> getVariantIds(Variant variant) {
		List<String> ids = new ArrayList<String>();
		List<String> dbIds = Arrays.asList("dbsnp", "cosmic");
		Set<AnnotationResourceAssoc> evidences = variant.retrieveResourceAssocsByType(ResourceAssocType.EVIDENCE);
		if (evidences == null) {
			return ids;
		}
		for (AnnotationResourceAssoc ara : evidences) {
			DbXref xref = new ResourceVisitorHelper(ara.getResource()).getDbXref();
			if (xref != null && dbIds.contains(xref.getCvDatabase().getCvName().toLowerCase())) {
				ids.add(xref.getAccession());
			}
		}
		return ids;
	}

	protected HashMap<String, Object> buildGenomicVariantMap(Variant geneVariant, GeneIdentifier gene) {
		HashMap<String, Object> variantMap = new HashMap<String, Object>();
		variantMap.put("npVariantAccession", geneVariant.getUniqueName());
		// Both sequences are upper-cased here, so a null original or variant sequence throws.
		variantMap.put("originalSequence", geneVariant.getOriginalSequence().toUpperCase());
		variantMap.put("variantSequence", geneVariant.getVariantSequence().toUpperCase());
		variantMap.put("variantPositions", positionsToMap(getVariantPositions(geneVariant)));
		variantMap.put("chromosomalPositions", positionsToMap(getChromosomalPositions(gene, geneVariant)));
		variantMap.put("variantIds", getVariantIds(geneVariant));
		return variantMap;

	}

	/**
	 * Gene coordinates are copied as stored, without the offset of one that positionsToString adds
	 * to positions.
	 */
	protected HashMap<String, Object> buildGeneMap(GeneIdentifier gene) {
		HashMap<String, Object> genomicDataMap = new HashMap<String, Object>();
		genomicDataMap.put("ensg", gene.getDbXref().getAccession());
		genomicDataMap.put("chromosome", gene.getChromosome());
		genomicDataMap.put("haplotype", gene.getHaplotype());
		genomicDataMap.put("strand", gene.getStrand());
		genomicDataMap.put("geneOnChromosomeFirstPosition", gene.getPositionOnChromosome().getFirstPosition());
		genomicDataMap.put("geneOnChromosomeLastPosition", gene.getPositionOnChromosome().getLastPosition());
		return genomicDataMap;

	}

	protected HashMap<String, Object> buildGenomicInformationMap(RawAnnotation bedVariant, GeneIdentifier gene) {
		HashMap<String, Object> genomicDataMap = new HashMap<String, Object>();
		// Both entries read getFeaturePositionsOnGenome, the positions the wrapper asked to have
		// computed.
		genomicDataMap.put("codonsOriginalSequence", getGenomicSequence(bedVariant.getFeaturePositionsOnGenome(), gene));
		// the positions are converted to a Map
		genomicDataMap.put("codonsGenomicPositions", positionsToMap(bedVariant.getFeaturePositionsOnGenome()));
		return genomicDataMap;

	}

	protected HashMap<String, Object> buildProteicVariantMap(Variant npVariant) {
		HashMap<String, Object> variantMap = new HashMap<String, Object>();
		variantMap.put("npVariantAccession", npVariant.getUniqueName());
		variantMap.put("variantIds", getVariantIds(npVariant));
		return variantMap;

	}

	protected HashMap<String, Object> buildVariantMap(RawAnnotation bedVariant) {
		HashMap<String, Object> variantMap = new HashMap<String, Object>();
		variantMap.put("hgvsName", bedVariant.getDescription());
		return variantMap;

	}

	@SuppressWarnings("unchecked")
	public List<String> buildTsvFormat(HashMap<String, Object> dataMap) {
		List<String> txt = new ArrayList<String>();
		txt.add(getTsvHeader());
		for (HashMap<String, Object> variantMap : (List<HashMap<String, Object>>) dataMap.get("variants")) {
			StringBuffer variantBuffer = new StringBuffer();
			variantBuffer.append(variantMap.get("hgvsName") + "\t");
			variantBuffer.append(buildGeneTsvFormat((HashMap<String, Object>) dataMap.get("gene")));
			variantBuffer.append(buildGenomicInfoTsvFormat((HashMap<String, Object>) variantMap.get("genomicInformations")));

			List<HashMap<String, Object>> proteicVariantMaps = (List<HashMap<String, Object>>) variantMap.get("proteicVariants");
			if (proteicVariantMaps.isEmpty()) {
				// No match: one extra tab leaves npProteicVariantAccession empty and six tabs
				// leave the genomic columns empty, giving 9+1+6 = 16 columns.
				variantBuffer.append("\t" + buildGenomicVariantTsvFormat(null));
				txt.add(variantBuffer.toString());
			} else {
				if (proteicVariantMaps.size() > 1) {
					System.err.println("WARNING more than one proteic variant for " + variantMap.get("hgvsName"));
				}
				for (HashMap<String, Object> proteicMap : proteicVariantMaps) {
					StringBuffer pVariantBuffer = new StringBuffer();
					pVariantBuffer.append(proteicMap.get("npVariantAccession") + "\t");
					List<HashMap<String, Object>> genomicVariantMaps = (List<HashMap<String, Object>>) proteicMap.get("genomicVariants");
					if (genomicVariantMaps == null || genomicVariantMaps.isEmpty()) {
						StringBuffer buffer4 = new StringBuffer(variantBuffer.toString() + pVariantBuffer.toString());
						buffer4.append(buildGenomicVariantTsvFormat(null));
						// The last of the six empty tabs is dropped and the stored variant's own
						// ids are appended with a tab, so they fill the variantIds column: 9+1+5+1
						// = 16 columns.
						buffer4.deleteCharAt(buffer4.length() - 1);
						buffer4.append(proteicMap.get("variantIds") + "\t");
						txt.add(buffer4.toString());
					} else {
						for (HashMap<String, Object> genomicMap : genomicVariantMaps) {
							// The prefix and accession are copied fresh for each genomic variant,
							// so every row is complete on its own.
							StringBuffer buffer4 = new StringBuffer(variantBuffer.toString() + pVariantBuffer.toString());
							buffer4.append(buildGenomicVariantTsvFormat(genomicMap));
							txt.add(buffer4.toString());
						}
						if (genomicVariantMaps.size() > 1) {
							System.err.println("WARNING more than one genomic variant for " + variantMap.get("hgvsName"));
						}
					}
				}
			}
		}
		return txt;
	}

	/**
	 * Reads the keys written by buildGenomicInformationMap and yields two columns.
	 */
	protected String buildGenomicInfoTsvFormat(HashMap<String, Object> dataMap) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(dataMap.get("codonsOriginalSequence") + "\t");
		buffer.append(positionsToString(dataMap.get("codonsGenomicPositions")) + "\t");
		return buffer.toString();
	}

	/**
	 * Six columns, in the order of the header's gene columns.
	 */
	protected String buildGeneTsvFormat(HashMap<String, Object> dataMap) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(dataMap.get("ensg") + "\t");
		buffer.append(dataMap.get("chromosome") + "\t");
		buffer.append(dataMap.get("haplotype") + "\t");
		buffer.append(dataMap.get("strand") + "\t");
		buffer.append(dataMap.get("geneOnChromosomeFirstPosition") + "\t");
		buffer.append(dataMap.get("geneOnChromosomeLastPosition") + "\t");
		return buffer.toString();
	}

	protected String buildGenomicVariantTsvFormat(HashMap<String, Object> dataMap) {
		// The six tabs stand for the six genomic-variant columns, from npGenomicVariantAccession
		// to variantIds.
		if (dataMap == null) {
			// 6 tab
			return "\t\t\t\t\t\t";
		}
		StringBuffer buffer = new StringBuffer();
		buffer.append(dataMap.get("npVariantAccession") + "\t");
		buffer.append(dataMap.get("originalSequence") + "\t");
		buffer.append(dataMap.get("variantSequence") + "\t");
		buffer.append(positionsToString(dataMap.get("variantPositions")) + "\t");
		buffer.append(positionsToString(dataMap.get("chromosomalPositions")) + "\t");
		// The id list is written by its toString, so two ids appear as [a, b].
		buffer.append(dataMap.get("variantIds") + "\t");
		return buffer.toString();
	}

	/**
	 * Sixteen column names, each followed by a tab, matching the row layout built by
	 * buildTsvFormat.
	 */
	protected String getTsvHeader() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("HGVS_NAME" + "\t");
		buffer.append("ENSG" + "\t");
		buffer.append("chromosome" + "\t");
		buffer.append("haplotype" + "\t");
		buffer.append("strand" + "\t");
		buffer.append("geneOnChromosomeFirstPosition" + "\t");
		buffer.append("geneOnChromosomeLastPosition" + "\t");
		buffer.append("codonsOriginalSequence" + "\t");
		buffer.append("codonsGenomicPositions" + "\t");
		buffer.append("npProteicVariantAccession" + "\t");
		buffer.append("npGenomicVariantAccession" + "\t");
		buffer.append("genomicOriginalSequence" + "\t");
		buffer.append("genomicVariantSequence" + "\t");
		buffer.append("genomicVariantPositions" + "\t");
		buffer.append("chromosomalPositions" + "\t");
		buffer.append("variantIds" + "\t");
		return buffer.toString();
	}

	@SuppressWarnings("unchecked")
	protected String positionsToString(Object positionsObject) {
		List<HashMap<String, Integer>> positions = (List<HashMap<String, Integer>>) positionsObject;
		if (positions.isEmpty()) {
			return "";
		}
		StringBuffer str = new StringBuffer("[");
		for (HashMap<String, Integer> position : positions) {
			str.append(position.get("first") + 1 + "-" + position.get("last") + "; ");
		}
		// Replaces the final semicolon and space with the closing bracket.
		str.replace(str.lastIndexOf(";"), str.lastIndexOf(";") + 2, "]");
		return str.toString();
	}

	/**
	 * Prints the values as stored, without the offset of one that positionsToString adds.
	 */
	protected String sequencePositionsToString(List<SequencePosition> positions) {
		StringBuffer str = new StringBuffer("[");
		for (SequencePosition position : positions) {
			str.append(position.getFirstPosition() + "-" + position.getLastPosition() + "; ");
		}
		str.replace(str.lastIndexOf(";"), str.lastIndexOf(";") + 2, "]");
		return str.toString();

	}

}
