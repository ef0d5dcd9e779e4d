/*
 * Exercises VariantMapper on small in-memory inputs. The tests cover when a raw variant counts as
 * the same as an existing Variant, and how protein positions become chromosome positions on either
 * strand. They also check the shape of the TSV rows built from a nested map of variants.
 */
package com.alvirio.nextprot.dataloader.mapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvirio.nextprot.dataloader.dto.RawVariant;
import com.alvirio.nextprot.datamodel.annotation.IdentifierFeaturePosition;
import com.alvirio.nextprot.datamodel.annotation.Variant;
import com.alvirio.nextprot.datamodel.cv.CvTerm;
import com.alvirio.nextprot.datamodel.identifier.GeneIdentifier;
import com.alvirio.nextprot.datamodel.identifier.SequencePosition;
import com.alvirio.nextprot.datamodel.type.cv.CvTermCategory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

/** The rules the variant mapping rests on: matching, chromosome positions per strand, TSV layout. */
public class VariantMapperTest {

  private final VariantMapper mapper = new VariantMapper();

  private static Variant variant(String original, String variant, int first, int last) {
    Variant v = new Variant(new CvTerm("sequence variant", CvTermCategory.BIO_SEQUENCE_ANNOTATION), original, variant);
    v.addPosition(new IdentifierFeaturePosition(new SequencePosition(first, last)));
    return v;
  }

  private static RawVariant raw(String type, String original, String variant, SequencePosition... onGene) {
    RawVariant raw = new RawVariant(type, "p.X", original, variant);
    // No positions give null, not an empty list, which the last similarity check relies on.
    raw.setProcessedFeaturePositions(onGene.length == 0 ? null : Arrays.asList(onGene));
    return raw;
  }

  @Test
  public void similarVariantNeedsCategoryLabelSequencesAndPositions() {
    Variant np = variant("K", "E", 13, 16);
    // The type and both sequences are compared ignoring case, but the positions must be identical:
    // 16-19 shares residue 16 with 13-16 yet is rejected below.
    assertTrue(mapper.isSimilarVariant(raw("SEQUENCE variant", "k", "e", new SequencePosition(13, 16)), np));
    assertFalse(mapper.isSimilarVariant(raw("mutagenesis site", "K", "E", new SequencePosition(13, 16)), np));
    assertFalse(mapper.isSimilarVariant(raw("sequence variant", "K", "Q", new SequencePosition(13, 16)), np));
    assertFalse(mapper.isSimilarVariant(raw("sequence variant", "K", "E", new SequencePosition(16, 19)), np));
    assertFalse(mapper.isSimilarVariant(raw("sequence variant", "K", "E"), np));
  }

  @Test
  public void chromosomalPositionsFollowTheStrand() {
    GeneIdentifier gene = new GeneIdentifier("NX_ENSG1");
    gene.setPositionOnChromosome(new SequencePosition(1001, 1100));
    gene.setStrand(1);
    // Plus strand: gene start plus position minus one, so 13-14 gives 1001 + 13 - 1 = 1013 to 1001
    // + 14 - 1 = 1014.
    assertEquals(Arrays.asList(new SequencePosition(1013, 1014)), mapper.getChromosomalPositions(gene, variant("A", "G", 13, 14)));
    gene.setStrand(-1);
    // Minus strand counts back from the gene end: 1100 - 14 = 1086 and 1100 - 13 = 1087, so the
    // interval still lists its low end first.
    assertEquals(Arrays.asList(new SequencePosition(1086, 1087)), mapper.getChromosomalPositions(gene, variant("A", "G", 13, 14)));
  }

  @Test
  @SuppressWarnings("unchecked")
  public void everyRowHasTheHeaderColumns() {
    HashMap<String, Object> data = new HashMap<String, Object>();
    data.put("gene", new HashMap<String, Object>());
    HashMap<String, Object> genomic = new HashMap<String, Object>();
    genomic.put("codonsOriginalSequence", "AAA");
    // Both input variants share this one genomic map, and an empty list of codon positions is
    // enough to produce a row.
    genomic.put("codonsGenomicPositions", Collections.emptyList());
    List<HashMap<String, Object>> variants = new ArrayList<HashMap<String, Object>>();
    for (int i = 0; i < 2; i++) {
      HashMap<String, Object> v = new HashMap<String, Object>();
      v.put("genomicInformations", genomic);
      v.put("proteicVariants", new ArrayList<HashMap<String, Object>>());
      variants.add(v);
    }
    // second input variant: matched, its proteic variant has no gene variant, so its own ids fill variantIds
    HashMap<String, Object> proteic = new HashMap<String, Object>();
    proteic.put("npVariantAccession", "AN_P1_000001");
    proteic.put("variantIds", Arrays.asList("rs2"));
    ((List<HashMap<String, Object>>) variants.get(1).get("proteicVariants")).add(proteic);
    data.put("variants", variants);

    List<String> rows = mapper.buildTsvFormat(data);
    // The limit of -1 keeps trailing empty cells, so rows that end in blank columns still count
    // every column.
    String[] header = rows.get(0).split("\t", -1);
    // One header row plus one row per input variant, including the unmatched first one.
    assertEquals(3, rows.size());
    for (String row : rows) {
      assertEquals(header.length, row.split("\t", -1).length);
    }
    String[] matched = rows.get(2).split("\t", -1);
    // Column 9 holds the accession and column 15 holds the id list in its List.toString form.
    assertEquals("AN_P1_000001", matched[9]);
    assertEquals("[rs2]", matched[15]);
  }
}
