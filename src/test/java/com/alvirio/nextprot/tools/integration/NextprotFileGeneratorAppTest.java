/*
 * Tests the FASTA export and BLAST database build of NextprotFileGeneratorApp against a database
 * emptied before each test. Class setup loads a properties file that points the FASTA and BLAST
 * folders into a temporary folder, copies it into the system properties and builds one app that
 * all tests share. After the class, the original system properties are put back. Each test inserts
 * masters and isoforms by JDBC through master, runs the app through run, then checks the FASTA
 * text, the BLAST files or the exception thrown.
 */
package com.alvirio.nextprot.tools.integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alvirio.nextprot.DbTestSupport;
import com.alvirio.nextprot.GeneratorException;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.dao.DataRetrievalFailureException;

/** FASTA of the isoforms of VALID/FAILED masters, then makeblastdb on it. */
public class NextprotFileGeneratorAppTest {

  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();

  private static Properties saved;
  private static Properties props;
  private static NextprotFileGeneratorApp app;

  /**
   * As main does, without its System.exit: the properties file is added to the system properties before the context.
   */
  @BeforeClass
  public static void startApp() throws Exception {
    // The copy is taken before putAll below, because putAll changes the live system properties of
    // the whole JVM; restore puts this copy back.
    saved = (Properties) System.getProperties().clone();
    File fastaDir = tmp.newFolder("fasta");
    props = new Properties();
    // The FASTA folder exists beforehand, while the blast folder is only named here; the failing
    // makeblastdb test creates it itself.
    props.load(new FileInputStream(DbTestSupport.propertiesFile(tmp.getRoot(), "fasta.prot.dir", fastaDir.getPath(),
        "blast.db.dir", new File(tmp.getRoot(), "blast").getPath())));
    System.getProperties().putAll(props);
    app = new NextprotFileGeneratorApp();
  }

  @AfterClass
  public static void restore() {
    System.setProperties(saved);
  }

  @Before
  public void empty() throws Exception {
    DbTestSupport.emptyDatabase();
  }

  private File run(String fastaName, String dbName) {
    // The full path is handed to the app, so the returned file is the one the app writes, which a
    // test reads back or checks is absent.
    File fasta = new File(props.getProperty("fasta.prot.dir") + "/" + fastaName);
    app.setFastaFileName(fasta.getPath());
    app.setBlastDbName(dbName);
    app.execute();
    return fasta;
  }

  /** A master (cv_type_id 1) with status, and its isoforms (cv_type_id 2) mapped on it with their sequences. */
  private static void master(long id, int status, String... isoSequences) throws Exception {
    Connection c = DbTestSupport.connect();
    try {
      // Names follow the id, so id 1 gives NX_P1, and its isoforms become NX_P1-1, NX_P1-2 and so
      // on.
      String name = "NX_P" + id;
      sql(c, "insert into nextprot.sequence_identifiers (identifier_id, cv_type_id, hbn_version, unique_name, "
          + "cv_status_id) values (?, 1, 0, ?, ?)", id, name, status);
      for (int i = 0; i < isoSequences.length; i++) {
        // Isoform ids are id * 10 + position, so master 1 gets 11 and 12. These are the numbers
        // that lead each FASTA header in the tests.
        long iso = id * 10 + i + 1;
        sql(c, "insert into nextprot.sequence_identifiers (identifier_id, cv_type_id, hbn_version, unique_name, "
            + "cv_status_id) values (?, 2, 0, ?, ?)", iso, name + "-" + (i + 1), status);
        // The isoform id is reused as the mapping annotation id and as the bio sequence id; the
        // master is the reference and the isoform the mapped identifier.
        sql(c, "insert into nextprot.mapping_annotations (mapping_annotation_id, hbn_version, "
            + "cv_mapping_annotation_type_id, reference_identifier_id, mapped_identifier_id) values (?, 0, 1, ?, ?)",
            iso, id, iso);
        sql(c, "insert into nextprot.bio_sequences (bio_sequence_id, hbn_version, identifier_id, bio_sequence, "
            + "cv_bio_sequence_type_id) values (?, 0, ?, ?, 1)", iso, iso, isoSequences[i]);
      }
    } finally {
      // Closed in finally so that a failing insert does not leave the connection open.
      c.close();
    }
  }

  private static void sql(Connection c, String sql, Object... values) throws Exception {
    PreparedStatement st = c.prepareStatement(sql);
    for (int i = 0; i < values.length; i++) {
      st.setObject(i + 1, values[i]);
    }
    st.executeUpdate();
    st.close();
  }

  @Test
  public void writesIsoformsOfValidMastersAndBuildsBlastDb() throws Exception {
    // Status 1 with two isoforms, status 2 with one; only the status 1 master reaches the file.
    master(1, 1, "MKTAYIAKQRQISFVKSHFSRQ", "MKTAYIAKQRQ");
    master(2, 2, "MEEPQSDPSV");

    File fasta = run("np.fasta", "np");

    // A header is isoform id, status, isoform name and master name, e.g. >11|1 NX_P1-1|NX_P1, with
    // the sequence on the next line.
    assertEquals(">11|1 NX_P1-1|NX_P1\nMKTAYIAKQRQISFVKSHFSRQ\n>12|1 NX_P1-2|NX_P1\nMKTAYIAKQRQ\n",
        FileUtils.readFileToString(fasta, "UTF-8"));
    // The BLAST database is checked by its three files, named after the database name given to
    // run.
    for (String ext : new String[] { ".pin", ".phr", ".psq" }) {
      assertTrue(ext, new File(tmp.getRoot(), "blast/np" + ext).isFile());
    }
  }

  @Test
  public void exportsFailedMastersAndFailsWithoutIntegratedMaster() throws Exception {
    master(3, 3, "MSTNPKPQRK");
    assertEquals(">31|3 NX_P3-1|NX_P3\nMSTNPKPQRK\n", FileUtils.readFileToString(run("failed.fasta", "failed"), "UTF-8"));

    // Emptied again inside the test, since the @Before emptying ran only once for both halves.
    DbTestSupport.emptyDatabase();
    master(2, 2, "MEEPQSDPSV");
    try {
      run("none.fasta", "none");
      fail("no VALID or FAILED master");
    } catch (DataRetrievalFailureException e) {
      // No FASTA file is left behind when no master qualifies.
      assertFalse(new File(props.getProperty("fasta.prot.dir"), "none.fasta").exists());
    }
  }

  /** A makeblastdb that fails (its output folder is a file) fails the job. */
  @Test
  public void failsWhenMakeblastdbFails() throws Exception {
    master(1, 1, "MKTAYIAKQRQ");
    new File(tmp.getRoot(), "blast").mkdirs();
    // A plain file named sub stands where makeblastdb needs a folder for blast/sub/np, so its run
    // fails.
    new File(tmp.getRoot(), "blast/sub").createNewFile();
    try {
      run("sub.fasta", "sub/np");
      fail("makeblastdb failed");
    } catch (GeneratorException e) {
      assertFalse(new File(tmp.getRoot(), "blast/sub/np.pin").exists());
    }
  }
}
