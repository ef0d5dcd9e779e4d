package com.alvirio.nextprot.tools.integration;

import static org.junit.Assert.assertEquals;

import com.alvirio.nextprot.DbTestSupport;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * P12-P18 of NextprotPostProcessorApp on data/post2: the vocabulary (data/cv and the keyword / PTM terms of
 * data/post2/terms.xml), two peptides of PeptideAtlas and their mappings on the master through NextprotLoaderApp;
 * the master, its isoform, the property names and two HPA antibodies by JDBC (data/post2/master.sql).
 */
public class NextprotPostProcessorAppProteomicsTest {

  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();

  private static Properties saved;
  private static String data;
  private static String properties;

  @BeforeClass
  public static void files() throws Exception {
    saved = System.getProperties();
    DbTestSupport.properties();
    data = new File(NextprotPostProcessorAppProteomicsTest.class.getResource("/data/post2/master.sql").toURI())
        .getParentFile().getParent();
    properties = DbTestSupport.propertiesFile(tmp.getRoot());
  }

  @AfterClass
  public static void restore() {
    System.setProperties(saved);
  }

  @Before
  public void fixture() throws Exception {
    DbTestSupport.emptyDatabase();
    NextprotLoaderApp app = new NextprotLoaderApp();
    app.setRepositoryPath(data);
    String[][] cv = { { "cv/databases.xml", "DATABASE" }, { "cv/datasources.xml", "DATASOURCE" },
        { "cv/terms.xml", "DEFAULT" }, { "post2/terms.xml", "DEFAULT" } };
    for (String[] file : cv) {
      app.setCvFileName(file[0]);
      type(app, "CvType", file[1]);
      app.execute();
    }
    app.setCvFileName(null);
    sql(new String(Files.readAllBytes(new File(data, "post2/master.sql").toPath()), "UTF-8"));
    type(app, "DataType", "ENTRY");
    app.setPeptidesFileName("post2/peptides.xml");
    app.execute();
    type(app, "DataType", "MAPPING");
    app.setPeptidesFileName("post2/mappings.xml");
    app.execute();
  }

  @Test
  public void explore() throws Exception {
    post("-allentries", "-proteomicspostprocessing", "-datatype", "keyword");
    sql("delete from nextprot.mapping_positions where mapping_annotation_id in (select mapping_annotation_id from nextprot.mapping_annotations where cv_mapping_annotation_type_id = 5 and mapped_identifier_id = 2);"
      + "delete from nextprot.mapping_annotations where cv_mapping_annotation_type_id = 5 and mapped_identifier_id = 2;"
      + "update nextprot.mapping_positions set first_pos = 0, last_pos = 3 where mapping_position_id = 9012");
    dump();
    post("-allentries", "-mappingprocessing", "-datatype", "peptide");
    dump();
    post("-allentries", "-mappingpatch");
    dump();
    post("-allentries", "-mappingprocessing", "-datatype", "antibody");
    dump();
    post("-allentries", "-mappingprocessing", "-datatype", "foo");
    dump();
  }

  private static void dump() throws Exception {
    System.out.println("PROPS " + rows("select s.unique_name || ' ' || s.cv_status_id || ' ' || coalesce(n.cv_name || '=' || "
        + "i.property_value, '-') from nextprot.sequence_identifiers s left join nextprot.identifier_properties i on "
        + "i.identifier_id = s.identifier_id left join nextprot.cv_property_names n on n.cv_id = i.cv_property_name_id "
        + "order by 1"));
    System.out.println("MAPS " + mappings());
    System.out.println("ANNOTS " + rows("select s.unique_name || ' ' || t.cv_name || ' ' || coalesce(c.cv_name, '-') || ' ' || "
        + "d.cv_name || ' ' || coalesce((select string_agg(f.first_pos || '-' || f.last_pos, ',') from "
        + "nextprot.identifier_feature_positions f where f.annotation_id = a.annotation_id), '') from nextprot.annotations a "
        + "join nextprot.sequence_identifiers s on s.identifier_id = a.identifier_id join nextprot.cv_terms t on t.cv_id = "
        + "a.cv_annotation_type_id left join nextprot.cv_terms c on c.cv_id = a.cv_term_id join nextprot.cv_datasources d "
        + "on d.cv_id = a.datasource_id order by 1"));
    System.out.println("ISO " + rows("select a.annotation_id || ' ' || s.unique_name || ' ' || coalesce((select string_agg(f.first_pos || '-' || f.last_pos, ',') from nextprot.protein_feature_positions f where f.annotation_protein_assoc_id = pa.assoc_id), '') from nextprot.annotation_protein_assoc pa join nextprot.sequence_identifiers s on s.identifier_id = pa.identifier_id join nextprot.annotations a on a.annotation_id = pa.annotation_id"));
    System.out.println("REL " + rows("select r::text from nextprot.annotation_relationships r"));
    System.out.println("ARA " + rows("select a.annotation_id || ' ' || x.accession || ' ' || coalesce(e.cv_name,'-') || ' ' || r.cv_type_id || ' ' || coalesce(r.cv_quality_qualifier_id, -1) from nextprot.annotation_resource_assoc r join nextprot.annotations a on a.annotation_id = r.annotation_id join nextprot.db_xrefs x on x.resource_id = r.resource_id left join nextprot.cv_terms e on e.cv_id = r.evidence_code_id order by 1"));
    System.out.println("ARAP " + rows("select r::text from nextprot.annotation_resource_assoc_properties r"));
  }

  private static String mappings() throws Exception {
    return rows("select s.unique_name || ' ' || p.unique_name || ' ' || m.cv_mapping_annotation_type_id || ' r' || "
        + "coalesce(m.rank, -1) || ' ' || coalesce(d.cv_name, '-') || ' ' || coalesce((select string_agg(q.first_pos || "
        + "'-' || q.last_pos, ',') from nextprot.mapping_positions q where q.mapping_annotation_id = "
        + "m.mapping_annotation_id), '') from nextprot.mapping_annotations m join nextprot.sequence_identifiers s on "
        + "s.identifier_id = m.reference_identifier_id join nextprot.sequence_identifiers p on p.identifier_id = "
        + "m.mapped_identifier_id left join nextprot.cv_datasources d on d.cv_id = m.datasource_id order by 1");
  }

  private static void post(String... args) throws Exception {
    List<String> all = new ArrayList<String>(Arrays.asList("-repositorypath", data, "-propertiesfile", properties));
    all.addAll(Arrays.asList(args));
    NextprotPostProcessorApp.main(all.toArray(new String[all.size()]));
  }

  /** Sets a private enum option (CvType, DataType) of the loader by its constant name. */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  private static void type(NextprotLoaderApp app, String enumName, String value) throws Exception {
    Class type = Class.forName(NextprotLoaderApp.class.getName() + "$" + enumName);
    NextprotLoaderApp.class.getMethod("set" + enumName, type).invoke(app, Enum.valueOf(type, value));
  }

  private static Connection connect() throws Exception {
    Properties p = DbTestSupport.properties();
    return DriverManager.getConnection(p.getProperty("hibernate.connection.url"),
        p.getProperty("hibernate.connection.username"), p.getProperty("hibernate.connection.password"));
  }

  /** The first column of every row, as text. */
  static String rows(String query) throws Exception {
    Connection c = connect();
    try {
      List<String> values = new ArrayList<String>();
      ResultSet rs = c.createStatement().executeQuery(query);
      while (rs.next()) {
        values.add(rs.getString(1));
      }
      return values.toString();
    } finally {
      c.close();
    }
  }

  static void sql(String statements) throws Exception {
    Connection c = connect();
    try {
      c.createStatement().execute(statements);
    } finally {
      c.close();
    }
  }
}
