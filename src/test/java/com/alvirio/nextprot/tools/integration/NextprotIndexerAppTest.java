/*
 * Tests NextprotIndexerApp, which writes one Lucene index per data model class under the
 * index.base folder, plus -spell and -complete indexes beside each. Class setup points index.base
 * into a temporary folder through the system properties, builds one shared app, and fills the
 * database once from entries.sql for every test. The tests pick a class name (or null for all) and
 * execute. They then read the index back through ids, which opens a class's index folder and
 * returns sorted document ids.
 */
package com.alvirio.nextprot.tools.integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvirio.nextprot.DbTestSupport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.FSDirectory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The Lucene indexes of masters, publications and cv terms, then their spell-check and auto-complete indexes. */
public class NextprotIndexerAppTest {

  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Index folders are named by the package-qualified class, e.g.
   * index/com.alvirio.nextprot.datamodel.cv.CvTerm, with -spell or -complete appended for the
   * companion indexes.
   */
  private static final String PKG = "com.alvirio.nextprot.datamodel.";
  private static Properties saved;
  private static NextprotIndexerApp app;

  /** Empties the database and inserts the hand-made entries of data/index/entries.sql. */
  public static void loadEntries() throws Exception {
    DbTestSupport.emptyDatabase();
    DbTestSupport.sqlFile("/data/index/entries.sql");
  }

  /**
   * As main does, without its System.exit: the properties file is added to the system properties before the context.
   */
  @BeforeClass
  public static void startApp() throws Exception {
    saved = (Properties) System.getProperties().clone();
    Properties props = new Properties();
    // index.base is tmp/index, the same folder dir resolves against.
    props.load(new FileInputStream(DbTestSupport.propertiesFile(tmp.getRoot(), "index.base", tmp.getRoot() + "/index")));
    System.getProperties().putAll(props);
    app = new NextprotIndexerApp();
    // Loaded once for the class, so every test sees the same entries.
    loadEntries();
  }

  @AfterClass
  public static void restore() {
    System.setProperties(saved);
  }

  private static File dir(String clazz, String suffix) {
    return new File(tmp.getRoot(), "index/" + PKG + clazz + suffix);
  }

  /** The ids of the documents of the class index holding the term, in id order ("*": all documents). */
  private static List<Long> ids(String clazz, String field, String term) throws Exception {
    // The second argument opens the index read-only.
    IndexReader reader = IndexReader.open(FSDirectory.open(dir(clazz, "")), true);
    try {
      List<Long> ids = new ArrayList<Long>();
      // The field == null condition makes this loop the all-documents case; it walks every
      // document slot up to maxDoc.
      for (int i = 0; i < reader.maxDoc() && field == null; i++) {
        ids.add(Long.valueOf(reader.document(i).get("id")));
      }
      if (field != null) {
        // A TermQuery matches the term exactly as indexed, without analysis, so tests pass
        // lower-case terms such as brca1; at most ten hits are read.
        for (ScoreDoc d : new IndexSearcher(reader).search(new TermQuery(new Term(field, term)), 10).scoreDocs) {
          ids.add(Long.valueOf(reader.document(d.doc).get("id")));
        }
      }
      // Sorting makes the result independent of index order and of scores, so it can be compared
      // to a fixed list.
      Collections.sort(ids);
      return ids;
    } finally {
      reader.close();
    }
  }

  @Test
  public void indexesOneClassThenAllWithTopicsFiltersAndTags() throws Exception {
    app.setClassname("cvterm");
    // Only the CvTerm index is built here, which is why the MasterIdentifier index reads as empty
    // just after.
    app.execute();
    // obsolete terms and terms of a category without search filter are left out
    assertEquals(Arrays.asList(1001L, 1002L), ids("cv.CvTerm", null, null));
    assertEquals(Arrays.asList(1002L), ids("cv.CvTerm", "filters", "tissue"));
    assertEquals(Arrays.asList(1001L), ids("cv.CvTerm", "main_name", "carcinoma"));
    assertEquals(Arrays.<Long>asList(), ids("identifier.MasterIdentifier", null, null));

    // A null class name indexes every class.
    app.setClassname(null);
    app.execute();
    String m = "identifier.MasterIdentifier";
    assertEquals(Arrays.asList(1L, 2L), ids(m, null, null));
    assertEquals(Arrays.asList(1L), ids(m, "gene_name", "brca1"));
    assertEquals(Arrays.asList(1L), ids(m, "name_identifier", "nx_p38398-1"));
    assertEquals(Arrays.asList(1L), ids(m, "disease", "carcinoma"));
    assertEquals(Arrays.asList(2L), ids(m, "function", "suppressor"));
    assertEquals(Arrays.asList(2L), ids(m, "expression_SILVER", "liver"));
    assertEquals(Arrays.asList(1L), ids(m, "genomic_location", "17q21.31"));
    assertEquals(Arrays.asList(1L), ids(m, "interaction", "tp53"));
    assertEquals(Arrays.asList(1L), ids(m, "filters", "hasStructure"));
    assertEquals(Arrays.asList(2L), ids(m, "filters", "hasExpression"));
    assertEquals(Arrays.<Long>asList(), ids(m, "filters", "hasMutagenesis"));
    // Both masters carry the objective tag related to id 3.
    assertEquals(Arrays.asList(1L, 2L), ids(m, "objectiveTag.related.id", "3"));
    String p = "resource.Publication";
    assertEquals(Arrays.asList(201L, 202L), ids(p, null, null));
    assertEquals(Arrays.asList(201L), ids(p, "publication", "miki"));
    assertEquals(Arrays.asList(201L), ids(p, "filters", "usedAsEvidence"));
    assertEquals(Arrays.asList(202L), ids(p, "filters", "isLargeScale"));
    // Each indexed class also gets its spell-check and auto-complete indexes.
    for (String c : new String[] { m, p, "cv.CvTerm" }) {
      assertTrue(c, IndexReader.indexExists(FSDirectory.open(dir(c, "-spell"))));
      assertTrue(c, IndexReader.indexExists(FSDirectory.open(dir(c, "-complete"))));
    }
  }

  @Test
  public void unknownClassNameListsTheIndexedClasses() throws Exception {
    PrintStream err = System.err;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Auto-flush is on, so the message is in the buffer as soon as it is printed.
    System.setErr(new PrintStream(out, true));
    try {
      app.setClassname("Gene");
      app.execute();
    } finally {
      // Restored in finally so that later output goes to the real error stream even if execute
      // throws.
      System.setErr(err);
    }
    // The message lists the indexable classes, each followed by "; ".
    assertEquals("Invalid class name [Gene], should be one of [MasterIdentifier; Publication; CvTerm; ]", out.toString().trim());
  }
}
