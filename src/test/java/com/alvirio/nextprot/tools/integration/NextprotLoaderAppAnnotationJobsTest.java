package com.alvirio.nextprot.tools.integration;

import static com.alvirio.nextprot.DbTestSupport.dataDir;
import static com.alvirio.nextprot.DbTestSupport.loadCv;
import static com.alvirio.nextprot.DbTestSupport.rows;
import static com.alvirio.nextprot.DbTestSupport.sqlFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.alvirio.nextprot.DbTestSupport;
import com.alvirio.nextprot.exception.LoaderException;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/**
 * The annotation jobs (-annotationentries, -cosmicentries, -clinvarentries, -contextentries) on data/annotation,
 * data/variant and
 * data/context, after the shared vocabulary data/cv. The master NX_P99201 (data/annotation/master.sql) and the metadata
 * document (data/context/document.sql) are written by JDBC; the gene comes from data/ensembl/genes.xml. Each test
 * starts
 * from an empty database.
 */
public class NextprotLoaderAppAnnotationJobsTest {

  private static final String MASTER_ANNOTATIONS = "select a.unique_name || ' ' || t.cv_name || ' ' || a.cv_quality_qualifier_id"
      + " || ' ' || (select string_agg(p.unique_name || coalesce(':' || f.first_pos || '-' || f.last_pos, ''), ',' order by p.unique_name)"
      + " from annotation_protein_assoc pa join sequence_identifiers p on p.identifier_id = pa.identifier_id left join"
      + " protein_feature_positions f on f.annotation_protein_assoc_id = pa.assoc_id where pa.annotation_id = a.annotation_id)"
      + " || ' ' || (select string_agg(x.accession, ',') from annotation_resource_assoc r join cv_terms e on e.cv_id ="
      + " r.evidence_code_id join db_xrefs x on x.resource_id = e.db_xref_id where r.annotation_id = a.annotation_id)"
      + " || coalesce(' ' || (select string_agg(f.first_pos || '-' || f.last_pos, ',') from identifier_feature_positions f"
      + " where f.annotation_id = a.annotation_id), '') from annotations a join cv_terms t on t.cv_id = a.cv_annotation_type_id"
      + " where t.cv_name in ('function', 'domain') order by 1";
  private static final String GENE_VARIANTS = "select a.unique_name || ' ' || d.cv_name || ' ' || a.original_sequence || '>'"
      + " || a.variant_sequence || ' ' || p.first_pos || '-' || p.last_pos || ' ' || a.cv_quality_qualifier_id || ' ' ||"
      + " (select string_agg(s.synonym_name || '@' || x.accession, ',' order by s.synonym_name) from annotation_synonyms s left join"
      + " db_xrefs x on x.resource_id = s.source_id where s.annotation_id = a.annotation_id) || ' ' || (select"
      + " string_agg(x.accession || '/' || r.cv_type_id || '/' || r.cv_quality_qualifier_id, ',' order by x.accession) from"
      + " annotation_resource_assoc r join db_xrefs x on x.resource_id = r.resource_id where r.annotation_id ="
      + " a.annotation_id) from annotations a join cv_datasources d on d.cv_id = a.datasource_id join"
      + " identifier_feature_positions p on p.annotation_id = a.annotation_id where a.unique_name like 'AN_ENSG%' order by 1";
  private static final String CONTEXTS = "select c.experimental_context_id || ' ' || t.cv_name || ' ' || coalesce(x.accession,"
      + " '-') || ' ' || s.synonym_name from experimental_contexts c join cv_terms t on t.cv_id = c.tissue_id left join"
      + " publication_db_xref_assoc m on m.publication_id = c.metadata_id left join db_xrefs x on x.resource_id ="
      + " m.db_xref_id join experimental_context_synonyms s on s.experimental_context_id = c.experimental_context_id order by 1";
  private static final String RELEASES = "select release_version || ' ' || cv_status_id from data_releases";

  private static NextprotLoaderApp app;

  /** A new app each test, as each run of the tool: the factories cache database rows (xrefs, terms) per app. */
  @Before
  public void emptyDatabaseWithVocabulary() throws Exception {
    DbTestSupport.emptyDatabase();
    app = new NextprotLoaderApp();
    app.setRepositoryPath(dataDir());
    loadCv(app, "cv/databases.xml", "DATABASE", "cv/datasources.xml", "DATASOURCE", "cv/cvdata.xml", "CVDATA",
        "cv/terms.xml", "DEFAULT");
  }

  /**
   * General annotations go on the master and on their isoforms (the named one, or every other isoform when none is
   * named), the domain given on the default isoform P99201-1 on the master (codons) and on both isoforms; the unknown
   * master P99209 is refused; the data release is recorded.
   */
  @Test
  public void annotationEntriesAnnotateMastersAndTheirIsoforms() throws Exception {
    sqlFile("/data/annotation/master.sql");
    app.setDataReleaseFileName("cv/release.xml");
    app.setAnnotationFileName("annotation/annotations.xml");
    run();
    assertEquals(Arrays.asList("AN_P99201_000001 function 10 NX_P99201-1 ECO:0000269",
        "AN_P99201_000002 function 10 NX_P99201-2 ECO:0000250",
        "AN_P99201_000003 domain 10 NX_P99201-1:1-8,NX_P99201-2:1-8 ECO:0000255 3-24"), rows(MASTER_ANNOTATIONS));
    assertEquals(Arrays.asList("0"), rows("select count(*) from sequence_identifiers where unique_name like '%P99209%'"));
    assertEquals(Arrays.asList("2024-01 1"), rows(RELEASES));
  }

  /**
   * Rules: a list replaces the master's annotations of its category and datasource (an empty list removes them all);
   * a wrapper without datasource stops the load after the lists before it, and no data release is recorded.
   */
  @Test
  public void annotationListsReplaceTheirCategoryAndAWrapperWithoutDatasourceStopsTheLoad() throws Exception {
    sqlFile("/data/annotation/master.sql");
    app.setAnnotationFileName("annotation/annotations.xml");
    run();
    app.setDataReleaseFileName("cv/release.xml");
    app.setAnnotationFileName("annotation/annotations-update.xml");
    try {
      run();
      fail();
    } catch (LoaderException e) {
      assertEquals("A datasource should be specified in the AnnotationListWrapper", e.getMessage());
    }
    assertEquals(Arrays.asList("AN_P99201_000001 function 10 NX_P99201-1 ECO:0000269"), rows(MASTER_ANNOTATIONS));
    assertEquals(Arrays.asList("0"), rows("select count(*) from annotations a join cv_terms t on t.cv_id ="
        + " a.cv_annotation_type_id where t.cv_name = 'mature protein'"));
    assertEquals(Arrays.asList(), rows(RELEASES));
  }

  /**
   * The COSMIC variant goes on the gene at gene positions, mirrored for the other strand but not complemented, with
   * the quality of the file on the variant and its evidence and a "cosmic:" synonym sourced on the COSMIC xref; the
   * unknown gene is refused.
   */
  @Test
  public void cosmicEntriesLoadGeneVariants() throws Exception {
    app.setGenesFileName("ensembl/genes.xml");
    app.setCosmicFileName("variant/cosmic.xml");
    app.setDataReleaseFileName("cv/release.xml");
    run();
    assertEquals(Arrays.asList("AN_ENSG00000100001_000001 Cosmic G>A 80-81 50 cosmic:COSM1000001@COSM1000001"
        + " COSM1000001/3/50"), rows(GENE_VARIANTS));
    assertEquals(Arrays.asList("2024-01 1"), rows(RELEASES));
  }

  /**
   * The ClinVar variant gets one synonym per ClinVar, dbSNP and OMIM xref, each sourced on its xref; the list with a
   * variant without position is refused whole. Rule: a list only replaces the variants of its own datasource.
   */
  @Test
  public void clinvarEntriesLoadGeneVariantsNextToTheCosmicOnes() throws Exception {
    app.setGenesFileName("ensembl/genes.xml");
    app.setCosmicFileName("variant/cosmic.xml");
    app.setClinvarFileName("variant/clinvar.xml");
    run();
    String clinvar = "AN_ENSG00000100001_000002 ClinVar C>T 29-30 10 OMIM:100001.0001@100001.0001,clinvar:RCV000000001"
        + "@RCV000000001,rs1000002@rs1000002 100001.0001/2/10,RCV000000001/3/10,rs1000002/2/10";
    assertEquals(2, rows(GENE_VARIANTS).size());
    assertEquals(clinvar, rows(GENE_VARIANTS).get(1));
    app.setCosmicFileName("variant/cosmic-update.xml");
    run();
    assertEquals(Arrays.asList(clinvar, "AN_ENSG00000100001_000003 Cosmic C>T 24-25 50 cosmic:COSM1000002@COSM1000002"
        + " COSM1000002/3/50"), rows(GENE_VARIANTS));
  }

  /**
   * Tissues resolved by synonym and by "[ACC]" accession, the metadata document by its neXtProtDoc xref; the unknown
   * tissue is refused. Rule: a context is matched by the md5 of its terms, so a reload updates its synonyms in place.
   */
  @Test
  public void contextEntriesLoadExperimentalContextsMatchedByTheirTerms() throws Exception {
    sqlFile("/data/context/document.sql");
    app.setContextFileName("context/contexts.xml");
    run();
    assertEquals(Arrays.asList("1 Brain NXDOC-1 brain sample", "2 Cerebellum - cerebellum sample"), rows(CONTEXTS));
    app.setContextFileName("context/contexts-update.xml");
    run();
    assertEquals(Arrays.asList("1 Brain NXDOC-1 whole brain", "2 Cerebellum - cerebellum sample"), rows(CONTEXTS));
  }

  /** Runs the jobs set on the app, then clears them. */
  private static void run() {
    try {
      app.execute();
    } finally {
      app.setDataReleaseFileName(null);
      app.setGenesFileName(null);
      app.setAnnotationFileName(null);
      app.setCosmicFileName(null);
      app.setClinvarFileName(null);
      app.setContextFileName(null);
    }
  }
}
