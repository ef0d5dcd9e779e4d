package com.alvirio.nextprot.tools.integration.concurrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alvirio.nextprot.DbTestSupport;
import com.alvirio.nextprot.tools.integration.NextprotLoaderApp;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The parallel post-processing on data/post2: the entries of the list (P12345, Q99999) split over two child
 * NextprotPostProcessorApp JVMs doing
 * the master annotation integration. The vocabulary comes from data/cv through NextprotLoaderApp, the masters
 * from data/post2/master.sql and a Uniprot function annotation of NX_P12345 by JDBC.
 */
public class NextprotPostProcessorParallelAppTest {

  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();

  private static Properties saved;
  private static String data;

  @BeforeClass
  @SuppressWarnings("unchecked")
  public static void fixture() throws Exception {
    saved = (Properties) System.getProperties().clone();
    DbTestSupport.properties();
    data = new File(NextprotPostProcessorParallelAppTest.class.getResource("/data/post2/master.sql").toURI())
        .getParentFile().getParent();
    DbTestSupport.emptyDatabase();
    NextprotLoaderApp app = new NextprotLoaderApp();
    app.setRepositoryPath(data);
    DbTestSupport.loadCv(app, "cv/databases.xml", "DATABASE", "cv/datasources.xml", "DATASOURCE", "cv/terms.xml",
        "DEFAULT");
    DbTestSupport.sqlFile("/data/post2/master.sql");
    DbTestSupport.sql("insert into nextprot.annotations(annotation_id, cv_annotation_class_id, hbn_version, unique_name, "
        + "description, cv_quality_qualifier_id, cv_annotation_type_id, datasource_id, identifier_id) select 9001, 2, "
        + "0, 'AN_P12345_009001', 'Binds.', 1, t.cv_id, d.cv_id, 9001 from nextprot.cv_terms t, "
        + "nextprot.cv_datasources d where t.cv_name = 'function' and d.cv_name = 'Uniprot'");
  }

  @AfterClass
  public static void restore() {
    System.setProperties(saved);
  }

  /**
   * Two batch files of one entry, one child each (with the class path of the parent); the annotation is integrated
   * alone (SINGLE); at exit the files of the successful children are deleted.
   */
  @Test
  public void masterAnnotationIntegrationInTwoChildren() throws Exception {
    File repository = tmp.newFolder("repository");
    Files.copy(new File(data, "post2/entries.txt").toPath(), new File(repository, "entries.txt").toPath());
    String properties = DbTestSupport.propertiesFile(tmp.newFolder(), "child.processes.count", "2",
        "child.processes.memory", "192M");
    File out = tmp.newFile("out.txt");
    Process parent = new ProcessBuilder("java", "-Xmx192M", "-cp", DbTestSupport.CLASS_PATH,
        NextprotPostProcessorParallelApp.class.getName(), "-repositorypath", repository.getPath(), "-propertiesfile",
        properties, "-nextprotentries", "entries.txt", "-masterannotintegrator").redirectErrorStream(true)
        .redirectOutput(out).start();
    assertTrue(parent.waitFor(5, TimeUnit.MINUTES));
    String log = new String(Files.readAllBytes(out.toPath()), "UTF-8");
    assertEquals(log, 0, parent.exitValue());
    assertTrue(log, log.contains("Dispatching 2 entries through 2 processes in a subset of 1 entries"));
    assertTrue(log, log.contains("POST-PROCESSED: P12345") && log.contains("POST-PROCESSED: Q99999"));
    assertEquals("[entries.txt]", Arrays.toString(repository.list()));
    assertEquals("AN_P12345_009001 3", DbTestSupport.rows("select unique_name || ' ' || cv_integration_type_id from "
        + "nextprot.annotations").get(0));
  }

  /** Only the master annotation integration runs in parallel. */
  @Test
  public void otherStep() throws Exception {
    try {
      new NextprotPostProcessorParallelApp(new String[] { "-repositorypath", data, "-propertiesfile",
          DbTestSupport.propertiesFile(tmp.newFolder()), "-allentries", "-maturator" }).execute();
      fail();
    } catch (IllegalArgumentException e) {
      assertTrue(e.getMessage().endsWith("Allowed concurrent post processing > masterannotintegration"));
    }
  }
}
