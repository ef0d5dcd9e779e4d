/*
 * Builds a minimal master, isoform, gene and exon fixture in SQL, copies a variant file into a
 * temporary repository and runs NextprotMapperApp in VARIANT mode. It then compares the written
 * mappings/variants.mapped.tsv with the expected lines, in order.
 */
package com.alvirio.nextprot.tools.integration;

import static org.junit.Assert.assertEquals;

import com.alvirio.nextprot.DbTestSupport;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Data/mapper/variants.tsv (header, a match, a line matching nothing, a match written in other case with a
 * trailing CR) mapped on a master whose isoform, exon and gene variant sit at gene positions 10-40.
 */
public class NextprotMapperAppTest {

  /**
   * Ids are fixed: master 1, isoform 2, gene 3 (chromosome 1, strand 1, 1001-1100) and exon 4,
   * which carries the nucleotide sequence. All three mappings onto the gene or master span 10-40.
   */
  private static final String[] DATA = {
      "insert into cv_databases(cv_id, hbn_version, cv_name) values (1, 0, 'UniProtKB'), (2, 0, 'Ensembl'), (3, 0, 'dbSNP')",
      "insert into resources(resource_id, hbn_version, cv_resource_type_id) values (1, 0, 1), (2, 0, 1), (3, 0, 1), (4, 0, 1)",
      "insert into db_xrefs(resource_id, accession, cv_database_id) values (1, 'P12345', 1), (2, 'P12345-1', 1),"
          + " (3, 'ENSG00000000001', 2), (4, 'rs1', 3)",
      "insert into sequence_identifiers(identifier_id, cv_type_id, hbn_version, unique_name, cv_status_id, db_xref_id,"
          + " chromosome, band, strand, haplotype, first_pos, last_pos) values (1, 1, 0, 'NX_P12345', 1, 1, null, null,"
          + " null, null, null, null), (2, 2, 0, 'NX_P12345-1', 1, 2, null, null, null, null, null, null),"
          + " (3, 4, 0, 'NX_ENSG00000000001', 1, 3, '1', '1p36', 1, 'reference', 1001, 1100),"
          + " (4, 5, 0, 'NX_ENSE00000000001', 1, null, null, null, null, null, null, null)",
      "insert into bio_sequences(bio_sequence_id, hbn_version, bio_sequence, identifier_id)"
          + " values (1, 0, 'ATGAAAGCTTGGCCCTTTGGAGCACCCTAA', 4)",
      // isoform on master, master on gene, isoform on gene, exon on gene
      "insert into mapping_annotations(mapping_annotation_id, hbn_version, cv_mapping_annotation_type_id, rank,"
          + " is_master, reference_identifier_id, mapped_identifier_id) values (1, 0, 1, 1, null, 1, 2),"
          + " (2, 0, 10, 1, true, 3, 1), (3, 0, 3, 1, null, 3, 2), (4, 0, 11, 1, null, 3, 4)",
      "insert into mapping_positions(mapping_position_id, hbn_version, first_pos, last_pos, mapping_annotation_id)"
          + " values (1, 0, 10, 40, 1), (2, 0, 10, 40, 3), (3, 0, 10, 40, 4)",
      "insert into cv_terms(cv_id, hbn_version, cv_name, cv_category_id) values (150, 0, 'sequence variant', 1)",
      // K2E on the master (codon 13-16), its A>G on the gene, linked (gene variant DERIVED_INTO the protein one), gene variant in dbSNP
      "insert into annotations(annotation_id, cv_annotation_class_id, hbn_version, unique_name, cv_annotation_type_id,"
          + " identifier_id, original_sequence, variant_sequence) values (1, 10, 0, 'AN_P12345_000001', 150, 1, 'K', 'E'),"
          + " (2, 10, 0, 'AN_ENSG00000000001_000001', 150, 3, 'A', 'G')",
      "insert into identifier_feature_positions(identifier_feature_position_id, hbn_version, first_pos, last_pos,"
          + " annotation_id) values (1, 0, 13, 16, 1), (2, 0, 13, 14, 2)",
      "insert into annotation_relationships(annotation_relationship_id, hbn_version, cv_relationship_type_id,"
          + " subject_annotation_id, object_annotation_id) values (1, 0, 4, 2, 1)",
      "insert into annotation_resource_assoc(assoc_id, hbn_version, cv_type_id, annotation_id, resource_id)"
          + " values (1, 0, 3, 2, 4)" };

  @Test
  public void mapsVariantFileOnTheMasterVariants() throws Exception {
    DbTestSupport.emptyDatabase();
    DbTestSupport.sql(DATA);
    File dir = Files.createTempDirectory("mapper").toFile();
    // The output file is written under this subdirectory, and the test reads it from there.
    new File(dir, "mappings").mkdir();
    Files.copy(getClass().getResourceAsStream("/data/mapper/variants.tsv"), new File(dir, "variants.tsv").toPath());

    // what main does after adding the properties file to the system properties, without its System.exit (the mapper type enum is private)
    NextprotMapperApp app = new NextprotMapperApp();
    app.setRepositoryPath(dir.getAbsolutePath());
    app.setFilename("variants.tsv");
    // The mapper type enum is set by name through the helper.
    DbTestSupport.setEnumOption(app, "MapperType", "VARIANT");
    app.execute();

    // The gene columns are the same on every data line. Codon AAA is the second codon of the exon
    // sequence ATG AAA…, matching Lys at protein position 2.
    String gene = "ENSG00000000001\t1\treference\t1\t1001\t1100\tAAA\t[14-16]\t";
    // The chromosomal position [1014-1014] is gene position 14 counted from the gene's first
    // position 1001.
    String match = "AN_P12345_000001\tAN_ENSG00000000001_000001\tA\tG\t[14-14]\t[1014-1014]\t[rs1]\t";
    // p.Lys2Glu and c.4A>G both resolve to the linked K/E and A/G variant pair. p.Lys2Gln matches
    // no stored variant, so only empty columns follow its gene columns, and every line ends with a
    // tab.
    List<String> expected = Arrays.asList("HGVS_NAME\tENSG\tchromosome\thaplotype\tstrand\tgeneOnChromosomeFirstPosition"
        + "\tgeneOnChromosomeLastPosition\tcodonsOriginalSequence\tcodonsGenomicPositions\tnpProteicVariantAccession"
        + "\tnpGenomicVariantAccession\tgenomicOriginalSequence\tgenomicVariantSequence\tgenomicVariantPositions"
        + "\tchromosomalPositions\tvariantIds\t",
        "p.Lys2Glu\t" + gene + match,
        "p.Lys2Gln\t" + gene + "\t\t\t\t\t\t\t",
        "c.4A>G\t" + gene + match);
    // The file is read as UTF-8, and the list comparison also checks the line count and order.
    assertEquals(expected, Files.readAllLines(Paths.get(dir.getPath(), "mappings", "variants.mapped.tsv"),
        StandardCharsets.UTF_8));
  }
}
