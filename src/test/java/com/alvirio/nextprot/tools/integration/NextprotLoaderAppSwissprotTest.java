package com.alvirio.nextprot.tools.integration;

import static com.alvirio.nextprot.DbTestSupport.dataDir;
import static com.alvirio.nextprot.DbTestSupport.loadCv;
import static com.alvirio.nextprot.DbTestSupport.rows;
import static com.alvirio.nextprot.DbTestSupport.setEnumOption;
import static com.alvirio.nextprot.DbTestSupport.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvirio.nextprot.DbTestSupport;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * -swissprotentries and its -datatype parts on data/swissprot/entries.xml: P99001 (two isoforms on
 * the Ensembl gene of data/ensembl/genes.xml, one xref to an unknown database) and P99002 (an unknown Ensembl gene),
 * after the vocabulary of data/cv; one app (one Spring context) for all.
 */
public class NextprotLoaderAppSwissprotTest {

  private static final String MASTER = "(select identifier_id from sequence_identifiers where unique_name = 'NX_P99001')";
  private static final String SYNONYMS = "select synonym_name, cv_synonym_type_id, is_main from identifier_synonyms"
      + " where identifier_id = " + MASTER + " order by synonym_name collate \"C\"";
  private static final String MAPPINGS = "select s.unique_name, r.unique_name, p.program_name, (select string_agg("
      + "mp.first_pos || '-' || mp.last_pos, ',' order by mp.first_pos) from mapping_positions mp"
      + " where mp.mapping_annotation_id = ma.mapping_annotation_id) from mapping_annotations ma"
      + " join sequence_identifiers s on s.identifier_id = ma.mapped_identifier_id join sequence_identifiers r"
      + " on r.identifier_id = ma.reference_identifier_id left join programs p on p.resource_id = ma.resource_id"
      + " where s.cv_type_id in (1, 2) ";
  private static final String ANNOTATIONS = "select t.cv_name, a.description, c.cv_name, d.cv_name, (select string_agg("
      + "p.first_pos || '-' || p.last_pos, ',' order by p.first_pos) from identifier_feature_positions p"
      + " where p.annotation_id = a.annotation_id) from annotations a join cv_terms t on t.cv_id = a.cv_annotation_type_id"
      + " left join cv_terms c on c.cv_id = a.cv_term_id join cv_datasources d on d.cv_id = a.datasource_id"
      + " where a.identifier_id = " + MASTER + " and t.cv_name <> 'mature protein' order by 1";

  private static NextprotLoaderApp app;

  @BeforeClass
  public static void startApp() throws Exception {
    app = new NextprotLoaderApp();
    app.setRepositoryPath(dataDir());
  }

  @Before
  public void emptyDatabaseWithVocabularyAndGenes() throws Exception {
    DbTestSupport.emptyDatabase();
    loadCv(app, "cv/databases.xml", "DATABASE", "cv/datasources.xml", "DATASOURCE", "cv/cvdata.xml", "CVDATA",
        "cv/journals.xml", "JOURNAL", "cv/terms.xml", "DEFAULT");
    app.setGenesFileName("ensembl/genes.xml");
    app.execute();
    app.setGenesFileName(null);
  }

  /** The whole entry; an entry whose version is not newer is skipped unless -forceupdate. */
  @Test
  public void swissprotEntries() throws Exception {
    app.setDataReleaseFileName("swissprot/release.xml");
    String printed = load("ENTRY", false);
    app.setDataReleaseFileName(null);
    assertTrue(printed.contains("LOADED: P99001 in ["));
    assertTrue(printed.contains("NOT LOADED: P99002"));
    // VALID: it has the "Complete proteome" keyword; P99002 (unknown Ensembl gene) is rolled back
    assertEquals(Arrays.asList("NX_P99001|1", "NX_P99001-1|1", "NX_P99001-2|1"),
        rows("select unique_name, cv_status_id from sequence_identifiers where cv_type_id in (1, 2) order by 1"));
    assertEquals(Arrays.asList("P99001|20|t", "TG1|100|f", "TSTG1|100|t", "TSTP1_HUMAN|10|t", "Test peptide A|1|f",
        "Test protein 1|1|t"), rows(SYNONYMS));
    // the xref to the unknown database is left out
    assertEquals(Arrays.asList("9XYZ|PDB|method=X-ray", "AB000001|EMBL|null"), rows("select x.accession, d.cv_name,"
        + " (select string_agg(r.property_name || '=' || r.property_value, ',') from resource_properties r"
        + " where r.resource_id = x.resource_id) from identifier_resource_assoc a join db_xrefs x on x.resource_id ="
        + " a.resource_id join cv_databases d on d.cv_id = x.cv_database_id where a.identifier_id = " + MASTER + " order by 1"));
    assertEquals(Arrays.asList("A test protein of the test gene.|Nature|Doe"), rows("select p.title, j.journal_name,"
        + " u.last_name from identifier_resource_assoc a join publications p on p.resource_id = a.resource_id"
        + " join cv_journals j on j.cv_id = p.cv_journal_id join pubauthors u on u.publication_id = p.resource_id"
        + " where a.identifier_id = " + MASTER));
    // both isoforms align on the gene (the second with a W/G conflict), so their master positions are the gene ones
    assertEquals(Arrays.asList("NX_P99001|NX_ENSG00000100001|null|10-30,50-70",
        "NX_P99001-1|NX_ENSG00000100001|AlignerTranscriptCDNA|10-30,50-60",
        "NX_P99001-1|NX_ENST00000100001|AlignerTranscriptCDNA|null", "NX_P99001-1|NX_P99001|null|10-30,50-60",
        "NX_P99001-2|NX_ENSG00000100001|AlignerTranscriptSmithWatermann|10-30,50-51",
        "NX_P99001-2|NX_ENST00000100001|AlignerTranscriptSmithWatermann|null", "NX_P99001-2|NX_P99001|null|10-30,50-51"),
        rows(MAPPINGS + "order by 1, 2"));
    // the domain at 2-8 of P99001-1 goes to the master positions
    assertEquals(Arrays.asList("alignment conflict|Difference between genomic translated sequence and swissprot sequence"
        + "|null|NextProt|28-30,50-51", "domain|Test domain|null|Uniprot|13-30,50-54", "function|Binds the test ligand.|null"
        + "|Uniprot|null", "uniprot keyword|null|Complete proteome|Uniprot|null"), rows(ANNOTATIONS));
    assertEquals(Arrays.asList("Uniprot|2024_01|1"), rows("select c.cv_name, r.release_version, r.cv_status_id"
        + " from data_releases r join cv_data_releases c on c.cv_id = r.cv_data_release_id"));

    String name = "select display_name from sequence_identifiers where unique_name = 'NX_P99001'";
    sql("update sequence_identifiers set display_name = 'old' where unique_name = 'NX_P99001'");
    assertFalse(load("ENTRY", false).contains("LOADED: P99001"));
    assertEquals(Arrays.asList("old"), rows(name));
    assertTrue(load("ENTRY", true).contains("LOADED: P99001 in ["));
    assertEquals(Arrays.asList("Test protein 1"), rows(name));
    sql("update sequence_identifiers set display_name = 'old' where unique_name = 'NX_P99001'",
        "update db_xrefs set version = '2' where accession = 'P99001'");
    assertTrue(load("ENTRY", false).contains("LOADED: P99001 in ["));
    assertEquals(Arrays.asList("Test protein 1|3"), rows("select m.display_name, x.version from sequence_identifiers m"
        + " join db_xrefs x on x.resource_id = m.db_xref_id where m.unique_name = 'NX_P99001'"));
  }

  /** -datatype XREF loads nothing; ANNOTATION, SYNONYM and MAPPING each load only their part. */
  @Test
  public void swissprotEntryParts() throws Exception {
    load("ENTRY", false);
    sql("update annotations set description = 'old', md5 = 'old' where description in ('Binds the test ligand.',"
        + " 'Test domain')",
        "update identifier_synonyms set synonym_name = 'TG9' where synonym_name = 'TG1'");
    List<String> synonyms = rows(SYNONYMS);
    List<String> annotations = rows(ANNOTATIONS);
    List<String> mappings = rows(MAPPINGS + "order by 1, 2");

    assertTrue(load("XREF", false).contains("Swissprot entry loader, datatype unknown [XREF]"));
    assertEquals(synonyms, rows(SYNONYMS));
    assertEquals(annotations, rows(ANNOTATIONS));

    // the general annotations only: the domain feature keeps its changed description
    load("ANNOTATION", false);
    assertEquals(Arrays.asList("domain|old", "function|Binds the test ligand."), rows("select t.cv_name, a.description"
        + " from annotations a join cv_terms t on t.cv_id = a.cv_annotation_type_id where t.cv_name in ('domain',"
        + " 'function') order by 1"));
    assertEquals(synonyms, rows(SYNONYMS));

    // the header names: the gene synonym comes back, the component name (not in the header) goes
    load("SYNONYM", false);
    assertEquals(Arrays.asList("P99001|20|t", "TG1|100|f", "TSTG1|100|t", "TSTP1_HUMAN|10|t",
        "Test protein 1|1|t"), rows(SYNONYMS));
    assertEquals(mappings, rows(MAPPINGS + "order by 1, 2"));

    // the isoforms go on the master referential of the file, with the artificial program
    load("MAPPING", false);
    assertEquals(Arrays.asList("NX_P99001-1|NX_P99001|NextprotMappingOnMaster|0-30",
        "NX_P99001-2|NX_P99001|NextprotMappingOnMaster|0-18,30-33"),
        rows(MAPPINGS + "and r.unique_name = 'NX_P99001' order by 1"));
  }

  /**
   * P99003 of chain-entry.xml: isoform 2 skips the exon that the mature protein of isoform 1 crosses, so the load
   * derives its own mature protein, which starts where the master's does; both are stored, on first load and update.
   */
  @Test
  public void matureProteinAcrossAnExonThatAnIsoformSkips() throws Exception {
    app.setGenesFileName("swissprot/chain-gene.xml");
    app.execute();
    app.setGenesFileName(null);
    String chains = "select d.cv_name, (select string_agg(p.first_pos || '-' || p.last_pos, ',' order by p.first_pos)"
        + " from identifier_feature_positions p where p.annotation_id = a.annotation_id), (select string_agg("
        + "i.unique_name, ',' order by i.unique_name) from annotation_protein_assoc ap join sequence_identifiers i on"
        + " i.identifier_id = ap.identifier_id where ap.annotation_id = a.annotation_id) from annotations a join"
        + " cv_datasources d on d.cv_id = a.datasource_id join sequence_identifiers m on m.identifier_id ="
        + " a.identifier_id where m.unique_name = 'NX_P99003' and a.cv_annotation_type_id = 137 order by 1";
    List<String> expected = Arrays.asList("NextProt|13-28,80-98|NX_P99003-2", "Uniprot|13-28,50-62,80-98|NX_P99003-1");
    for (boolean force : new boolean[] { false, true }) {
      assertTrue(load("swissprot/chain-entry.xml", "ENTRY", force).contains("LOADED: P99003 in ["));
      assertEquals(expected, rows(chains));
    }
  }

  private static String load(String dataType, boolean force) throws Exception {
    return load("swissprot/entries.xml", dataType, force);
  }

  /** Runs the Swiss-Prot job on the file with the datatype; returns what it printed on stdout and stderr. */
  private static String load(String file, String dataType, boolean force) throws Exception {
    PrintStream out = System.out;
    PrintStream err = System.err;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    PrintStream capture = new PrintStream(printed, true);
    System.setOut(capture);
    System.setErr(capture);
    setEnumOption(app, "DataType", dataType);
    app.setForceUpdate(force);
    app.setSwissprotEntryFileName(file);
    try {
      app.execute();
    } finally {
      app.setSwissprotEntryFileName(null);
      app.setForceUpdate(false);
      System.setOut(out);
      System.setErr(err);
    }
    return printed.toString();
  }
}
