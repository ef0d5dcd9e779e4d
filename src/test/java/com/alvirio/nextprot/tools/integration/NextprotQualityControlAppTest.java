/*
 * Tests NextprotQualityControlApp's five checks against a test database, where each check passes
 * only when its query returns no row. One shared app is built after DbTestSupport.properties() has
 * set the system properties, and the original properties are restored afterwards. Before each
 * test, cleanData leaves data that passes every check. Tests then add rows that break checks and
 * run the app in one of two modes. Through main with -outputfile, it appends to a report and
 * writes one .err file per failing query. Through stdout(), with no output file, it prints the
 * errors inline.
 */
package com.alvirio.nextprot.tools.integration;

import static com.alvirio.nextprot.DbTestSupport.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvirio.nextprot.DbTestSupport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The five quality control queries, each expecting no row, reported on stdout or appended to files. */
public class NextprotQualityControlAppTest {

  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();

  /**
   * The order matters: LABELS[i] pairs with rows[i] in everyCheckFailsOnItsBadRowOnly, and the
   * report must hold exactly one "Query [" per label.
   */
  private static final String[] LABELS = { "selectReferencedObsoleteTerms", "selectHSSPXrefWithoutPDBAccession",
      "selectXenoUniprotWithoutGeneName", "selectMasterWithoutGeneName", "selectErrorsInAnnotationType" };

  /**
   * Snapshot of the JVM's system properties taken before DbTestSupport.properties() changes them;
   * restore puts it back, and so does the first test after main.
   */
  private static Properties saved;
  /**
   * Shared by every test; stdout() resets its output file to null before each run so an earlier
   * setting cannot redirect the report.
   */
  private static NextprotQualityControlApp app;

  /** The app builds its context from the system properties the JVM started with (the test's). */
  @BeforeClass
  public static void startApp() {
    // Cloned before properties() alters them, because the app reads its context settings from the
    // system properties when it is constructed.
    saved = (Properties) System.getProperties().clone();
    DbTestSupport.properties();
    // Must come after properties(), so the context sees the test database settings.
    app = new NextprotQualityControlApp();
  }

  @AfterClass
  public static void restore() {
    System.setProperties(saved);
  }

  /**
   * Data that passes every check, with a near miss for each: an obsolete term nobody uses, an HSSP xref with its PDB
   * accession, the xeno partnership's human partner (the master's UniProt xref, no gene designation) beside the
   * foreign one (with it), a master with its main gene name, annotations typed two and one levels below their root.
   */
  @Before
  public void cleanData() throws Exception {
    DbTestSupport.emptyDatabase();
    // Term 1000 is referenced by one annotation property and one experimental context. Once it is
    // marked status 2, the obsolete-term row reads 1, 1, 1 for its three counts. Annotation 2
    // (class 5) is typed 1002, which reaches root 5 through 133. Annotation 1 (class 2) is typed
    // 101, which sits directly under 2.
    sql("insert into nextprot.cv_databases (cv_id, hbn_version, cv_name) values (1, 0, 'HSSP'), (2, 0, 'UniProt')",
        "insert into nextprot.cv_terms (cv_id, hbn_version, cv_name, cv_category_id, cv_status_id) values "
            + "(2, 0, 'general annotation', 1, 1), (5, 0, 'molecule processing', 1, 1), (101, 0, 'function', 1, 1), "
            + "(133, 0, 'initiator methionine', 1, 1), (1002, 0, 'removed methionine', 1, 1), "
            + "(1000, 0, 'liver', 10, 1), (1001, 0, 'retired term', 10, 2)",
        "insert into nextprot.cv_term_relationships (cv_term_relationship_id, hbn_version, subject_cv_term_id, "
            + "object_cv_term_id) values (1, 0, 101, 2), (2, 0, 133, 5), (3, 0, 1002, 133)",
        "insert into nextprot.annotations (annotation_id, cv_annotation_class_id, hbn_version, unique_name, "
            + "description, cv_annotation_type_id, cv_term_id) values (1, 2, 0, 'AN_1', 'a function', 101, 1000), "
            + "(2, 5, 0, 'AN_2', 'a methionine', 1002, null)",
        "insert into nextprot.annotation_properties (annotation_property_id, hbn_version, property_name, "
            + "annotation_id, cv_term_id) values (1, 0, 'tissue', 1, 1000)",
        "insert into nextprot.experimental_contexts (experimental_context_id, hbn_version, md5, tissue_id) "
            + "values (1, 0, 'md5', 1000)",
        "insert into nextprot.resources (resource_id, hbn_version, cv_resource_type_id) values (1, 0, 1), "
            + "(2, 0, 1), (3, 0, 1), (4, 0, 1), (5, 0, 1)",
        "insert into nextprot.db_xrefs (resource_id, accession, cv_database_id) values (1, 'P00001', 1), "
            + "(2, 'P12345', 2), (3, 'Q99999', 2)",
        "insert into nextprot.resource_properties (resource_property_id, hbn_version, property_name, "
            + "property_value, resource_id) values (1, 0, 'PDB accession', '1ABC', 1), "
            + "(2, 0, 'gene designation', 'Abc1', 3)",
        "insert into nextprot.sequence_identifiers (identifier_id, cv_type_id, hbn_version, unique_name, "
            + "display_name, db_xref_id) values (1, 1, 0, 'NX_P12345', 'Protein 1', 2)",
        "insert into nextprot.identifier_synonyms (identifier_synonym_id, hbn_version, synonym_name, "
            + "cv_synonym_type_id, is_main, identifier_id) values (1, 0, 'GENE1', 100, true, 1)",
        "insert into nextprot.partnerships (partnership_id, hbn_version, is_xeno) values (1, 0, true)",
        "insert into nextprot.partnership_partner_assoc (assoc_id, hbn_version, partnership_id, db_xref_id) "
            + "values (1, 0, 1, 2), (2, 0, 1, 3)");
  }

  /** A master whose gene name is not the main one. */
  private static final String[] MASTER_WITHOUT_GENE_NAME = {
      "insert into nextprot.sequence_identifiers (identifier_id, cv_type_id, hbn_version, unique_name, "
          + "display_name) values (2, 1, 0, 'NX_Q00002', 'Protein 2')",
      "insert into nextprot.identifier_synonyms (identifier_synonym_id, hbn_version, synonym_name, "
          + "cv_synonym_type_id, is_main, identifier_id) values (2, 0, 'GENE2', 100, false, 2)" };

  /**
   * Swaps System.out for an autoflushing buffer so the app's printout can be inspected. It
   * restores the real stream in finally, so a failing execute cannot leave later tests writing
   * into the buffer.
   */
  private static String stdout() {
    PrintStream out = System.out;
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buffer, true));
    try {
      // A null output file selects the inline stdout report.
      app.setOutputFile(null);
      app.execute();
    } finally {
      System.setOut(out);
    }
    // Decoded with the platform default charset, the same one the wrapping PrintStream used to
    // encode.
    return buffer.toString();
  }

  @Test
  public void reportsOnStdoutOrAppendsToTheOutputFileAndOneErrorFilePerFailedQuery() throws Exception {
    // Adds master NX_Q00002, whose only synonym is not the main one, so
    // selectMasterWithoutGeneName finds exactly one row.
    sql(MASTER_WITHOUT_GENE_NAME);
    File report = new File(tmp.getRoot(), "qc.txt");
    // Seeds the report so the assertion at the start of the text can prove main appends rather
    // than overwrites.
    FileUtils.writeStringToFile(report, "previous run\n");
    try {
      NextprotQualityControlApp.main(new String[] { "-propertiesfile", DbTestSupport.propertiesFile(tmp.getRoot()),
          "-outputfile", report.getPath() });
    } finally {
      // Resets to the pre-startApp snapshot whatever main set, even if main throws.
      System.setProperties(saved);
    }
    String text = FileUtils.readFileToString(report);
    // The error file name comes from the report's base name and the query label, placed beside the
    // report: qc.txt gives qc-selectMasterWithoutGeneName.err.
    String errorFile = new File(tmp.getRoot(), "qc-selectMasterWithoutGeneName.err").getPath();
    assertTrue(text, text.startsWith("previous run\n---"));
    assertTrue(text, text.contains("\tQuery [selectMasterWithoutGeneName] : ERROR Expected [0] but was [1]\n"
        + "-----> ERRORS in " + errorFile + "\n"));
    assertTrue(text, text.contains("\tQuery [selectErrorsInAnnotationType] : OK\n"));
    // Splitting on n occurrences of "Query [" yields n+1 pieces, so this checks that each of the
    // five queries is reported exactly once in the whole file.
    assertEquals(5, text.split("Query \\[").length - 1);
    // Format: a marker line, then a header, then one row per offending record, each column
    // followed by a tab, then a blank line.
    assertEquals("-----> ERRORS\nid\tuniqueName\tdisplayName\t\n2\tNX_Q00002\tProtein 2\t\n\n",
        FileUtils.readFileToString(new File(errorFile)));
    assertEquals(3, tmp.getRoot().list().length); // qc.txt, test.properties and the one .err file

    // Same failing data in stdout mode: the rows appear under a dashed banner instead of in a
    // file.
    String out = stdout();
    assertTrue(out, out.startsWith("Printing reports:\n"));
    assertTrue(out, out.endsWith("DONE\n"));
    assertTrue(out, out.contains("\tQuery [selectMasterWithoutGeneName] : ERROR Expected [0] but was [1]\n"
        + "------------ ERRORS --------------\n\nid\tuniqueName\tdisplayName\t\n2\tNX_Q00002\tProtein 2\t\n"));
  }

  @Test
  public void everyCheckPassesOnCleanData() {
    String out = stdout();
    for (String label : LABELS) {
      assertTrue(out, out.contains("\tQuery [" + label + "] : OK\n"));
    }
    // With clean data, no ERRORS marker of either style may appear.
    assertTrue(out, !out.contains("ERRORS"));
  }

  @Test
  public void everyCheckFailsOnItsBadRowOnly() throws Exception {
    sql(MASTER_WITHOUT_GENE_NAME);
    // Each statement breaks exactly one check. Obsoleting term 1000 hits the first check.
    // Annotation 3 has class 2 but is typed 133, whose root is 5, so the type check fails.
    sql("update nextprot.cv_terms set cv_status_id = 2 where cv_id = 1000",
        // HSSP xref whose PDB accession is empty
        "insert into nextprot.db_xrefs (resource_id, accession, cv_database_id) values (4, 'P00002', 1)",
        "insert into nextprot.resource_properties (resource_property_id, hbn_version, property_name, "
            + "property_value, resource_id) values (3, 0, 'PDB accession', '', 4)",
        // foreign partner without gene designation
        "insert into nextprot.db_xrefs (resource_id, accession, cv_database_id) values (5, 'Q88888', 2)",
        "insert into nextprot.partnership_partner_assoc (assoc_id, hbn_version, partnership_id, db_xref_id) "
            + "values (3, 0, 1, 5)",
        // a general annotation typed with a molecule processing term
        "insert into nextprot.annotations (annotation_id, cv_annotation_class_id, hbn_version, unique_name, "
            + "description, cv_annotation_type_id) values (3, 2, 0, 'AN_3', 'misfiled', 133)");
    String out = stdout();
    // Each entry is the expected inline table for the label at the same index. For example, the
    // first lists category 10, term 1000 and one use each from annotation 1, property 1 and
    // context 1.
    String[] rows = { "cvCategoryId\tid\tannotationNum\tannotationPropNum\texperimentalPropNum\tcvName\t\n"
        + "10\t1000\t1\t1\t1\tliver\t\n", "id\taccession\t\n4\tP00002\t\n", "id\taccession\t\n5\tQ88888\t\n",
        "id\tuniqueName\tdisplayName\t\n2\tNX_Q00002\tProtein 2\t\n",
        "annotationType\tannotationId\tuniqueName\tdescription\t\n" + "initiator methionine\t3\tAN_3\tmisfiled\t\n" };
    // "but was [1]" for every label shows that only the added bad row is reported and none of the
    // near misses from cleanData.
    for (int i = 0; i < LABELS.length; i++) {
      assertTrue(out, out.contains("\tQuery [" + LABELS[i] + "] : ERROR Expected [0] but was [1]\n"
          + "------------ ERRORS --------------\n\n" + rows[i] + "\n"));
    }
  }
}
