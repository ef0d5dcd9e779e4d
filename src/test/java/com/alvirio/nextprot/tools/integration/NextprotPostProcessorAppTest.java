/*
 * Runs single NextprotPostProcessorApp steps against a database that is rebuilt before each test,
 * and checks the rows each step leaves. The database is emptied, the cv files go in through one
 * shared loader, and the SQL fixture is added on top. Each test then calls run with its step
 * options and compares rows() of a joined query with an expected list, where each row's columns
 * are joined by '|'. run also fails a test whenever the tool's standard error reports an entry as
 * not post-processed.
 */
package com.alvirio.nextprot.tools.integration;

import static com.alvirio.nextprot.DbTestSupport.dataDir;
import static com.alvirio.nextprot.DbTestSupport.loadCv;
import static com.alvirio.nextprot.DbTestSupport.rows;
import static com.alvirio.nextprot.DbTestSupport.sql;
import static com.alvirio.nextprot.DbTestSupport.sqlFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alvirio.nextprot.DbTestSupport;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.cli.MissingOptionException;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The post-processing steps on the fixture post/entries.sql (written after the cv files): the rows each step
 * leaves, and the two option errors.
 */
public class NextprotPostProcessorAppTest {

  /**
   * The query has no where or order clause, so callers append their own, starting with a space.
   * The last column joins the feature positions in first_pos order, for example "12-39,54-60", and
   * is null when an annotation has none.
   */
  private static final String ANNOTATIONS = "select a.unique_name, t.cv_name, d.cv_name, a.cv_quality_qualifier_id, "
      + "a.cv_integration_type_id, (select string_agg(f.first_pos || '-' || f.last_pos, ',' order by f.first_pos) "
      + "from identifier_feature_positions f where f.annotation_id = a.annotation_id) from annotations a "
      + "join cv_terms t on t.cv_id = a.cv_annotation_type_id join cv_datasources d on d.cv_id = a.datasource_id ";
  /**
   * Each row is one annotation-isoform association with its specificity qualifier and protein
   * feature positions. Those positions are aggregated without an order clause, so a multi-range
   * association could list them in any order. Callers append the where and order parts.
   */
  private static final String ASSOCS = "select a.unique_name, i.unique_name, p.cv_specificity_qualifier_type_id, "
      + "(select string_agg(f.first_pos || '-' || f.last_pos, ',') from protein_feature_positions f "
      + "where f.annotation_protein_assoc_id = p.assoc_id) from annotation_protein_assoc p "
      + "join annotations a on a.annotation_id = p.annotation_id join sequence_identifiers i on i.identifier_id = "
      + "p.identifier_id ";
  /**
   * This query is complete, with its own order, so tests use it unchanged.
   */
  private static final String RELATIONSHIPS = "select s.unique_name, o.unique_name, r.cv_relationship_type_id, d.cv_name "
      + "from annotation_relationships r join annotations s on s.annotation_id = r.subject_annotation_id "
      + "join annotations o on o.annotation_id = r.object_annotation_id join cv_datasources d on d.cv_id = r.datasource_id "
      + "order by 1, 2";

  /**
   * The loader, repository path and properties file are set once per class and reused by every
   * test's fixture and run.
   */
  private static NextprotLoaderApp loader;
  private static String repository;
  private static String properties;

  @BeforeClass
  public static void startLoader() throws Exception {
    repository = dataDir();
    // The properties file is written into a fresh temporary directory, which the test never
    // deletes.
    properties = DbTestSupport.propertiesFile(Files.createTempDirectory("post").toFile());
    loader = new NextprotLoaderApp();
    loader.setRepositoryPath(repository);
  }

  @Before
  public void fixture() throws Exception {
    // Order matters here: the cv rows must exist before post/entries.sql runs, because that
    // fixture is written against them.
    DbTestSupport.emptyDatabase();
    loadCv(loader, "cv/databases.xml", "DATABASE", "cv/datasources.xml", "DATASOURCE", "cv/terms.xml", "DEFAULT");
    sqlFile("/data/post/entries.sql");
  }

  /** Isoform -2 gets its own mature protein (derived from the chain) and the propeptide as is. */
  @Test
  public void maturator() throws Exception {
    run("-allentries", "-maturator");
    // Only NextProt annotations of class 5 are selected, so the expected single row is the new
    // one. It has two feature ranges, joined by a comma.
    assertEquals(Arrays.asList("AN_P99101_000007|mature protein|NextProt|10|null|12-39,54-60"),
        rows(ANNOTATIONS + "where d.cv_name = 'NextProt' and a.cv_annotation_class_id = 5"));
    // The rows of isoform -1 have a null specificity; only the new associations with isoform -2
    // carry a value.
    assertEquals(Arrays.asList("AN_P99101_000001|NX_P99101-1|null|0-4", "AN_P99101_000001|NX_P99101-2|2|0-4",
        "AN_P99101_000002|NX_P99101-1|null|4-20", "AN_P99101_000003|NX_P99101-1|null|11-12",
        "AN_P99101_000007|NX_P99101-2|3|4-15"), rows(ASSOCS + "order by 1, 2"));
    assertEquals(Arrays.asList("AN_P99101_000007|AN_P99101_000002|3|NextProt"), rows(RELATIONSHIPS));
    assertEquals(Arrays.asList("PRO_0000009101-2"), rows("select synonym_name from annotation_synonyms a join "
        + "annotations n on n.annotation_id = a.annotation_id where n.unique_name = 'AN_P99101_000007'"));
  }

  /** Acetyl-K12 reaches isoform -2 too; K16 only isoform -1 (spliced out of -2). NX_P99102 has no annotation. */
  @Test
  public void masterAnnotationProcessor() throws Exception {
    run("-allentries", "-masterannotprocessor");
    // AN_P99101_000003 now appears once for each isoform, while AN_P99101_000004 appears for
    // isoform -1 only.
    assertEquals(Arrays.asList("AN_P99101_000001|NX_P99101-1|null|0-4", "AN_P99101_000002|NX_P99101-1|null|4-20",
        "AN_P99101_000003|NX_P99101-1|3|11-12", "AN_P99101_000003|NX_P99101-2|3|11-12",
        "AN_P99101_000004|NX_P99101-1|3|15-16"), rows(ASSOCS + "order by 1, 2"));
  }

  /** The gene's coding sequence gets an integrated copy; the master's two functions one SUPER annotation. */
  @Test
  public void annotationIntegrators() throws Exception {
    run("-allentries", "-geneannotintegrator", "-masterannotintegrator");
    // The filter keeps annotations with an integration type as well as those from the NextProt
    // integration datasource. This way both the sources and their integrated copies are listed.
    assertEquals(Arrays.asList("AN_ENSG00000109001_000003|coding sequence|NextProt integration|10|null|10-70",
        "AN_P99101_000001|maturation peptide|Uniprot|10|3|0-12", "AN_P99101_000002|mature protein|Uniprot|10|3|12-60",
        "AN_P99101_000005|function|Uniprot|null|2|null", "AN_P99101_000006|function|NextProt|10|2|null",
        "AN_P99101_000007|function|NextProt integration|10|1|null"),
        rows(ANNOTATIONS + "where a.cv_integration_type_id is not null or d.cv_name = 'NextProt integration' order by 1"));
    assertEquals(Arrays.asList("AN_ENSG00000109001_000003|AN_ENSG00000109001_000002|3|NextProt integration",
        "AN_P99101_000007|AN_P99101_000005|3|NextProt integration",
        "AN_P99101_000007|AN_P99101_000006|3|NextProt integration"), rows(RELATIONSHIPS));
  }

  /** The scopes of the master's publication become evidences; REVIEW stays unprocessed. */
  @Test
  public void evidenceScope() throws Exception {
    run("-allentries", "-evidencescope");
    assertEquals(Arrays.asList("AN_P99101_000003|3|assigned by=UniProtKB", "AN_P99101_000005|3|assigned by=UniProtKB"),
        rows("select a.unique_name, r.cv_type_id, p.property_name || '=' || p.property_value from annotation_resource_assoc r"
            + " join annotations a on a.annotation_id = r.annotation_id join annotation_resource_assoc_properties p on "
            + "p.annotation_resource_assoc_id = r.assoc_id where r.resource_id = 9150 order by 1"));
    // is_processed prints as t or f, so REVIEW|f shows that the step skipped that scope.
    assertEquals(Arrays.asList("ACETYLATION AT LYS-12|t", "FUNCTION|t", "REVIEW|f"),
        rows("select property_value, is_processed from identifier_resource_assoc_properties order by 1"));
  }

  /** The file lists P99101 and ENSG00000109001; the others become OBSOLETE, the listed ones REVIEWED. */
  @Test
  public void statusSteps() throws Exception {
    run("-nextprotentries", "post/entries.txt", "-obsoletemaster", "-statusmaster", "REVIEWED", "-obsoletegene");
    // Children follow their entry. NX_P99101-1 and -2 share the master's status, and NX_P99102-1
    // keeps the status of NX_P99102.
    assertEquals(Arrays.asList("NX_ENSE00000109001|6", "NX_ENSG00000109001|6", "NX_ENSG00000109002|2", "NX_P99101|6",
        "NX_P99101-1|6", "NX_P99101-2|6", "NX_P99102|2", "NX_P99102-1|2"),
        rows("select unique_name, cv_status_id from sequence_identifiers order by 1"));
  }

  /** Uniprot and NextProt annotations are GOLD; Ensembl ones without a source relationship BRONZE. */
  @Test
  public void qualitySteps() throws Exception {
    run("-allentries", "-masterannotquality", "-geneannotquality");
    assertEquals(Arrays.asList("AN_ENSG00000109001_000001|100", "AN_ENSG00000109001_000002|100", "AN_P99101_000001|10",
        "AN_P99101_000002|10", "AN_P99101_000003|10", "AN_P99101_000004|10", "AN_P99101_000005|10",
        "AN_P99101_000006|10"), rows("select unique_name, cv_quality_qualifier_id from annotations order by 1"));
    // Evidence qualities are checked in their own table, keyed by annotation id, apart from the
    // annotations themselves.
    assertEquals(Arrays.asList("9101|100", "9113|10", "9115|10"),
        rows("select annotation_id, cv_quality_qualifier_id from annotation_resource_assoc order by 1"));
  }

  /** The Ensembl variant A>G in codon 3 becomes K>E on both isoforms, derived from the gene variant. */
  @Test
  public void geneVariantProcessor() throws Exception {
    run("-allentries", "-genevariantprocessor", "-datasource", "Ensembl");
    // Identifier 9111 and class 10 come from the fixture. They narrow the result to the variant
    // created on that identifier.
    assertEquals(Arrays.asList("AN_P99101_000007|K|E"), rows("select unique_name, original_sequence, variant_sequence "
        + "from annotations where identifier_id = 9111 and cv_annotation_class_id = 10"));
    assertEquals(Arrays.asList("AN_P99101_000007|NX_P99101-1|3|2-3", "AN_P99101_000007|NX_P99101-2|3|2-3"),
        rows(ASSOCS + "where a.unique_name = 'AN_P99101_000007' order by 2"));
    assertEquals(Arrays.asList("AN_ENSG00000109001_000001|AN_P99101_000007|4|Ensembl"), rows(RELATIONSHIPS));
    assertEquals(Arrays.asList("consequence|NON_SYNONYMOUS_CODING"),
        rows("select property_name, property_value from annotation_properties where annotation_id = 9101"));
  }

  /**
   * These two cases expect option errors, so neither reaches the standard-error check in run.
   */
  @Test
  public void missingOptions() throws Exception {
    try {
      run("-maturator");
      fail();
    } catch (MissingOptionException e) {
      assertEquals("the allentries or nextprotentries option must be defined", e.getMessage());
    }
    try {
      run("-allentries", "-genevariantprocessor");
      fail();
    } catch (MissingOptionException e) {
      // Only a substring is checked, so extra text in this message does not fail the test.
      assertTrue(e.getMessage().contains("a datasource must be defined"));
    }
  }

  /** Builds the tool with the given options and executes it; every entry must be post-processed. */
  private static void run(String... options) throws Exception {
    // The repository and properties options are prepended here, so each test passes only the
    // options of its step.
    List<String> args = new ArrayList<String>(Arrays.asList("-repositorypath", repository, "-propertiesfile", properties));
    args.addAll(Arrays.asList(options));
    PrintStream err = System.err;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Standard error is redirected into a buffer with autoflush, so the tool's reports can be
    // searched after execute returns.
    System.setErr(new PrintStream(out, true));
    try {
      // An exception from building or executing the tool leaves run here, after the finally block
      // has run. missingOptions depends on this to receive MissingOptionException.
      new NextprotPostProcessorApp(args.toArray(new String[0])).execute();
    } finally {
      // The original stream is restored before the buffer is echoed. The log still reaches the
      // console, and later tests see the real System.err even after a failure.
      System.setErr(err);
      err.print(out);
    }
    // The whole captured log is used as the assertion message, so a failing check shows which
    // entries the tool reported.
    assertFalse(out.toString(), out.toString().contains("NOT POST-PROCESSED"));
  }
}
