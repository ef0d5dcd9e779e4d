package com.alvirio.nextprot.dataloader.expression;

import static com.alvirio.nextprot.DbTestSupport.column;
import static com.alvirio.nextprot.DbTestSupport.dataDir;
import static com.alvirio.nextprot.DbTestSupport.loadCv;
import static com.alvirio.nextprot.DbTestSupport.sqlFile;
import static org.junit.Assert.assertEquals;

import com.alvirio.nextprot.DbTestSupport;
import com.alvirio.nextprot.tools.integration.NextprotLoaderApp;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * HPA antibodies, HPA annotations and Bgee of NextprotLoaderApp on data/expression. The vocabulary comes
 * from data/cv and the experimental contexts from expression/contexts.xml through the app; the master, its gene and the
 * validation property names from expression/master.sql.
 */
public class ExpressionLoaderJobsTest {

  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();

  private static Properties saved;
  private static String data;
  private NextprotLoaderApp app;

  @BeforeClass
  public static void files() throws Exception {
    saved = System.getProperties();
    DbTestSupport.properties();
    data = dataDir();
  }

  @AfterClass
  public static void restore() {
    System.setProperties(saved);
  }

  /** Empty database, then the cv files, the contexts and the master. */
  @Before
  public void vocabulary() throws Exception {
    DbTestSupport.emptyDatabase();
    app = new NextprotLoaderApp();
    app.setRepositoryPath(data);
    loadCv(app, "cv/databases.xml", "DATABASE", "cv/datasources.xml", "DATASOURCE", "cv/cvdata.xml", "CVDATA",
        "cv/terms.xml", "DEFAULT");
    app.setContextFileName("expression/contexts.xml");
    app.execute();
    app.setContextFileName(null);
    sqlFile("/data/expression/master.sql");
  }

  /**
   * Through main: HPA000001 on the masters of its UniProt ids (the unknown one skipped), CAB000002 aligned on the
   * master of its Swiss-Prot link and on the isoform; the antibody without summary annotations is not loaded. A reload
   * keeps the antibodies and drops the mappings that no longer hold.
   */
  @Test
  public void antibodies() throws Exception {
    NextprotLoaderApp.main(new String[] { "-repositorypath", data, "-propertiesfile",
        DbTestSupport.propertiesFile(tmp.getRoot()), "-antibodyentries", "expression/antibodies.xml" });
    String antibodies = "select unique_name || ' ' || cv_quality_qualifier_id || ' ' || coalesce((select bio_sequence "
        + "from nextprot.bio_sequences b where b.identifier_id = i.identifier_id), '-') from nextprot.sequence_identifiers"
        + " i where cv_type_id = 6 order by 1";
    assertEquals("[NX_CAB000002 100 AKQRQISFVKSHFSRQ, NX_HPA000001 10 -]", column(antibodies));
    String mappings = "select r.unique_name || ' ' || a.unique_name || ' ' || coalesce(d.cv_name, '-') || ' ' || "
        + "coalesce(p.first_pos || '-' || p.last_pos, '-') from nextprot.mapping_annotations m join nextprot.sequence_identifiers r on "
        + "r.identifier_id = m.reference_identifier_id join nextprot.sequence_identifiers a on a.identifier_id = "
        + "m.mapped_identifier_id and a.cv_type_id = 6 left join nextprot.cv_datasources d on d.cv_id = m.datasource_id "
        + "left join nextprot.mapping_positions p on p.mapping_annotation_id = m.mapping_annotation_id order by 1";
    // the isoform mapping takes the datasource of the master mapping before this one is stamped
    assertEquals("[NX_P12345 NX_CAB000002 Uniprot 18-66, NX_P12345 NX_HPA000001 Human protein atlas -, "
        + "NX_P12345-1 NX_CAB000002 - 6-22]", column(mappings));
    assertEquals("[expression info - 10 HPA000001]", annotations("a.cv_quality_qualifier_id || ' ' || "
        + "(select x.accession from nextprot.annotation_resource_assoc r join nextprot.db_xrefs x on x.resource_id = "
        + "r.resource_id where r.annotation_id = a.annotation_id)", "NX_HPA000001"));

    write("antibodies.xml", read("expression/antibodies.xml").replace("AKQRQISFVKSHFSRQ", "WWWWWWWWWWWWWWWW")
        .replace("<string>P12345</string><string>Q00000", "<string>Q00000"));
    app.setRepositoryPath(tmp.getRoot().getPath());
    app.setAntibodyFileName("antibodies.xml");
    app.execute();
    assertEquals("[NX_CAB000002 100 WWWWWWWWWWWWWWWW, NX_HPA000001 10 -]", column(antibodies));
    assertEquals("[]", column(mappings));
  }

  /**
   * The master is the one all antibodies map to; tissues come from the contexts (brain and cerebral cortex merged
   * into Brain), quality from the association, assoc properties integration level and antibodies; the subcellular
   * entry loads its own datasource; the entry of an unknown antibody is not loaded; the data release is VALID.
   */
  @Test
  public void hpaAnnotations() throws Exception {
    app.setAntibodyFileName("expression/antibodies.xml");
    app.execute();
    app.setAntibodyFileName(null);
    app.setHpaFileName("expression/hpa.xml");
    app.setDataReleaseFileName("cv/release.xml");
    app.execute();
    assertEquals("[expression info - Human protein atlas null, subcellular location Nucleus Human protein atlas "
        + "subcellular localization null, tissue Brain Human protein atlas 10, tissue Liver Human protein atlas 50]",
        annotations("d.cv_name || ' ' || coalesce(a.cv_quality_qualifier_id || '', 'null')", "NX_P12345"));
    assertEquals("[Brain HPA brain antibodies acc=HPA000001; CAB000002, Brain HPA brain integrationLevel=Integrated, "
        + "Liver HPA liver antibodies acc=HPA000001; CAB000002, Liver HPA liver integrationLevel=Integrated]", column(
        "select t.cv_name || ' ' || s.synonym_name || ' ' || p.property_name || '=' || p.property_value from "
            + "nextprot.annotation_resource_assoc r join nextprot.annotations a on a.annotation_id = r.annotation_id "
            + "join nextprot.cv_terms t on t.cv_id = a.cv_term_id join nextprot.experimental_context_synonyms s on "
            + "s.experimental_context_id = r.experimental_context_id and s.synonym_name not like '%cortex' join "
            + "nextprot.annotation_resource_assoc_properties p on p.annotation_resource_assoc_id = r.assoc_id order by 1"));
    assertEquals("[Brain expressionLevel=high, Liver expressionLevel=low]", column("select t.cv_name || ' ' || "
        + "p.property_name || '=' || p.property_value from nextprot.annotation_properties p join nextprot.annotations a"
        + " on a.annotation_id = p.annotation_id join nextprot.cv_terms t on t.cv_id = a.cv_term_id order by 1"));
    assertEquals("[4]", column("select count(*) from nextprot.annotation_protein_assoc"));
    assertEquals("[2024-01 1]", column("select release_version || ' ' || cv_status_id from nextprot.data_releases"));
  }

  /**
   * Tissues on the master of the gene, propagated to the isoform, quality from the association; the gene without
   * master is not loaded. A reload drops the Bgee tissue absent from the file.
   */
  @Test
  public void bgee() throws Exception {
    app.setBgeeFileName("expression/bgee.xml");
    app.setDataReleaseFileName("cv/release.xml");
    app.execute();
    assertEquals("[tissue Brain 10, tissue Liver 50]", annotations("a.cv_quality_qualifier_id", "NX_P12345"));
    assertEquals("[NX_P12345-1 2]", column("select s.unique_name || ' ' || count(*) from nextprot.annotation_protein_assoc"
        + " p join nextprot.sequence_identifiers s on s.identifier_id = p.identifier_id group by s.unique_name"));
    assertEquals("[2024-01 1]", column("select release_version || ' ' || cv_status_id from nextprot.data_releases"));

    String xml = read("expression/bgee.xml");
    int liver = xml.indexOf("<com.alvirio.nextprot.dataloader.dto.RawAnnotation><type>tissue</type><cvTermName>Liver");
    write("bgee.xml", xml.substring(0, liver) + xml.substring(xml.indexOf("</wrappedBean>", liver)));
    app.setRepositoryPath(tmp.getRoot().getPath());
    app.setBgeeFileName("bgee.xml");
    app.setDataReleaseFileName(null);
    app.execute();
    assertEquals("[tissue Brain 10]", annotations("a.cv_quality_qualifier_id", "NX_P12345"));
  }

  /** The annotations of an identifier: type, cv term (or -), then the given column. */
  private static String annotations(String column, String uniqueName) throws Exception {
    return column("select t.cv_name || ' ' || coalesce(c.cv_name, '-') || ' ' || " + column + " from nextprot.annotations a"
        + " join nextprot.sequence_identifiers s on s.identifier_id = a.identifier_id join nextprot.cv_terms t on "
        + "t.cv_id = a.cv_annotation_type_id left join nextprot.cv_terms c on c.cv_id = a.cv_term_id join "
        + "nextprot.cv_datasources d on d.cv_id = a.datasource_id where s.unique_name = '" + uniqueName + "' order by 1");
  }

  private static String read(String file) throws Exception {
    return new String(Files.readAllBytes(new File(data, file).toPath()), StandardCharsets.UTF_8);
  }

  private static void write(String file, String text) throws Exception {
    Files.write(new File(tmp.getRoot(), file).toPath(), text.getBytes(StandardCharsets.UTF_8));
  }
}
