package com.alvirio.nextprot.tools.integration;

import static com.alvirio.nextprot.DbTestSupport.dataDir;
import static com.alvirio.nextprot.DbTestSupport.loadCv;
import static com.alvirio.nextprot.DbTestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvirio.nextprot.DbTestSupport;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Test;

/**
 * The Ensembl jobs (-geneentries, -genevariants, -ensemblchips, -emblentries) on data/ensembl/*.xml, after the
 * shared vocabulary
 * data/cv/{databases,datasources,terms}.xml. Each test starts from an empty database with a new loader app (one Spring
 * context, with empty caches, as a fresh run starts; main would build it from the test's system properties) that
 * serves all its runs (the cv type enum is private).
 */
public class NextprotLoaderAppEnsemblTest {

  private static final String MAPPINGS = "select r.unique_name, m.unique_name, ma.rank, p.first_pos, p.last_pos"
      + " from mapping_annotations ma join sequence_identifiers r on r.identifier_id = ma.reference_identifier_id"
      + " join sequence_identifiers m on m.identifier_id = ma.mapped_identifier_id"
      + " left join mapping_positions p on p.mapping_annotation_id = ma.mapping_annotation_id order by 1, 2, 4";
  private static final String XREFS = "select si.unique_name, x.accession, d.cv_name from identifier_resource_assoc a"
      + " join sequence_identifiers si on si.identifier_id = a.identifier_id join db_xrefs x on x.resource_id = a.resource_id"
      + " join cv_databases d on d.cv_id = x.cv_database_id order by 1, 2";
  private static final String VARIANTS = "select a.unique_name, a.original_sequence, a.variant_sequence, p.first_pos,"
      + " p.last_pos, s.synonym_name from annotations a join identifier_feature_positions p on p.annotation_id = a.annotation_id"
      + " left join annotation_synonyms s on s.annotation_id = a.annotation_id where a.unique_name like 'AN_ENSG%' order by 1";

  private static NextprotLoaderApp app;

  @Test
  public void geneEntriesLoadGeneExonsTranscriptMappingsAndCodingRegion() throws Exception {
    emptyDatabaseWithVocabulary(true);
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true));
    try {
      load("ensembl/genes.xml", null, null, null);
    } finally {
      System.setOut(out);
    }
    assertTrue(printed.toString().contains("LOADED: ENSG00000100001 in ["));
    // the second gene has no exons: refused, nothing stored
    assertEquals(Arrays.asList("NX_ENSE00000100001|5|1|null", "NX_ENSE00000100002|5|1|null",
        "NX_ENSG00000100001|4|1|TSTG1 1 1p36.33 1 1001 1100", "NX_ENST00000100001|3|1|null"),
        rows("select unique_name, cv_type_id, cv_status_id, display_name || ' ' || chromosome || ' ' || band || ' '"
            + " || strand || ' ' || first_pos || ' ' || last_pos from sequence_identifiers order by 1"));
    // exons on the gene at chromosome - gene start; the transcript on the gene per exon; exons on the transcript by rank
    assertEquals(Arrays.asList("NX_ENSG00000100001|NX_ENSE00000100001|0|10|30",
        "NX_ENSG00000100001|NX_ENSE00000100002|0|50|70", "NX_ENSG00000100001|NX_ENST00000100001|0|10|30",
        "NX_ENSG00000100001|NX_ENST00000100001|0|50|70", "NX_ENST00000100001|NX_ENSE00000100001|1|null|null",
        "NX_ENST00000100001|NX_ENSE00000100002|2|null|null"), rows(MAPPINGS));
    assertEquals(Arrays.asList("AN_ENST00000100001_000001|coding sequence|0|30"), rows("select a.unique_name, t.cv_name,"
        + " p.first_pos, p.last_pos from annotations a join cv_terms t on t.cv_id = a.cv_annotation_type_id"
        + " join identifier_feature_positions p on p.annotation_id = a.annotation_id"));
    assertEquals(Arrays.asList("NX_ENST00000100001|ENSP00000100001|Ensembl"), rows(XREFS));
    assertEquals(Arrays.asList("3"), rows("select count(*) from bio_sequences"));
  }

  @Test
  public void geneVariantsGoOnTheGeneAtGenePositions() throws Exception {
    emptyDatabaseWithVocabulary(true);
    load("ensembl/genes.xml", "ensembl/variants.xml", null, null);
    // chromosome 1015 -> gene 14-15; the variant on the other strand is mirrored and complemented (A>G -> t>c);
    // the dbSNP evidence becomes a synonym; the list of the unknown gene ENSG00000100009 is refused
    assertEquals(Arrays.asList("AN_ENSG00000100001_000001|C|T|14|15|rs1000001",
        "AN_ENSG00000100001_000002|t|c|45|46|null"), rows(VARIANTS));
  }

  @Test
  public void ensemblChipsLinkProbesetsToTranscripts() throws Exception {
    emptyDatabaseWithVocabulary(true);
    load("ensembl/genes.xml", null, "ensembl/chips.xml", null);
    // ENST00000100002 is new and is created; ENST00000100003 has no xrefs list and is refused
    assertEquals(Arrays.asList("NX_ENST00000100001|201001_at|Array-probeset",
        "NX_ENST00000100001|201002_s_at|Array-probeset", "NX_ENST00000100001|ENSP00000100001|Ensembl",
        "NX_ENST00000100002|201003_at|Array-probeset"), rows(XREFS));
    assertEquals(Arrays.asList("0"), rows("select count(*) from sequence_identifiers where unique_name = 'NX_ENST00000100003'"));
  }

  @Test
  public void emblEntriesLoadTranscriptsAndSyncTheirSynonyms() throws Exception {
    emptyDatabaseWithVocabulary(false);
    load(null, null, null, "ensembl/embl.xml");
    // AB000001 comes twice: the second one drops BAA00001 and makes CLONE-1 main; accession codes stay
    assertEquals(Arrays.asList("NX_AB000001|AB000001|20|t|EMBL-EBI", "NX_AB000001|BAA00002|10|f|EMBL-EBI",
        "NX_AB000001|CLONE-1|80|t|EMBL-EBI", "NX_AB000002|AB000002|20|t|EMBL-EBI"),
        rows("select si.unique_name, s.synonym_name, s.cv_synonym_type_id, s.is_main, d.cv_name from identifier_synonyms s"
            + " join sequence_identifiers si on si.identifier_id = s.identifier_id join cv_datasources d"
            + " on d.cv_id = s.datasource_id where si.cv_type_id = 3 order by 1, 2"));
    assertEquals(Arrays.asList("AB000001|EMBL", "AB000002|EMBL"),
        rows("select x.accession, d.cv_name from db_xrefs x join cv_databases d on d.cv_id = x.cv_database_id where d.cv_name = 'EMBL' order by 1"));
  }

  @Test
  public void reloadsDropWhatTheFileNoLongerHasAndRefuseATranscriptNotMadeOfItsExons() throws Exception {
    emptyDatabaseWithVocabulary(true);
    load("ensembl/genes.xml", "ensembl/variants.xml", null, null);
    assertEquals(2, rows(VARIANTS).size());
    load("ensembl/genes-update.xml", "ensembl/variants-update.xml", null, null);
    // the gene keeps exon 1 only and no transcript (the transcript keeps its exons); its name synonym is gone, its
    // accession stays
    assertEquals(Arrays.asList("NX_ENSG00000100001|NX_ENSE00000100001|0|10|30",
        "NX_ENST00000100001|NX_ENSE00000100001|1|null|null", "NX_ENST00000100001|NX_ENSE00000100002|2|null|null"),
        rows(MAPPINGS));
    assertEquals(Arrays.asList("ENSG00000100001"), rows("select s.synonym_name from identifier_synonyms s"
        + " join sequence_identifiers si on si.identifier_id = s.identifier_id where si.cv_type_id = 4"));
    // the variant no longer in the file is removed, the kept one lost its dbSNP synonym
    assertEquals(Arrays.asList("AN_ENSG00000100001_000001|C|T|14|15|null"), rows(VARIANTS));
    // ENSG00000100003: its transcript is 2 bases longer than its exon, the whole gene entry is rolled back
    assertEquals(Arrays.asList("0"), rows("select count(*) from sequence_identifiers where unique_name like '%100003'"));
  }

  /** Empties the database, starts the app, loads the databases and datasources, and the cv terms when asked. */
  private static void emptyDatabaseWithVocabulary(boolean terms) throws Exception {
    DbTestSupport.emptyDatabase();
    app = new NextprotLoaderApp();
    app.setRepositoryPath(dataDir());
    loadCv(app, "cv/databases.xml", "DATABASE", "cv/datasources.xml", "DATASOURCE");
    if (terms) {
      loadCv(app, "cv/terms.xml", "DEFAULT");
    }
  }

  private static void load(String genes, String variants, String chips, String embl) {
    app.setGenesFileName(genes);
    app.setGeneVariantsFileName(variants);
    app.setEnsemblChipsFileName(chips);
    app.setEmblFileName(embl);
    try {
      app.execute();
    } finally {
      app.setGenesFileName(null);
      app.setGeneVariantsFileName(null);
      app.setEnsemblChipsFileName(null);
      app.setEmblFileName(null);
    }
  }
}
