package com.alvirio.nextprot.tools.integration;

import static org.junit.Assert.assertEquals;

import com.alvirio.nextprot.DbTestSupport;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class NextprotPostProcessorAppTest {

  private static String repository;
  private static String properties;

  @BeforeClass
  public static void paths() throws Exception {
    repository = new File(NextprotPostProcessorAppTest.class.getResource("/data/post").toURI()).getParent();
    properties = DbTestSupport.propertiesFile(new File(System.getProperty("java.io.tmpdir")));
  }

  @Before
  public void fixture() throws Exception {
    DbTestSupport.emptyDatabase();
    NextprotLoaderApp loader = new NextprotLoaderApp();
    loader.setRepositoryPath(repository);
    cv(loader, "cv/databases.xml", "DATABASE");
    cv(loader, "cv/datasources.xml", "DATASOURCE");
    cv(loader, "cv/terms.xml", "DEFAULT");
    sql("post/entries.sql");
  }

  @Test
  public void explore() throws Exception {
    String[] steps = System.getProperty("steps", "maturator").split(",");
    for (String step : steps) {
      System.out.println("=== STEP " + step);
      if (step.equals("genevariantprocessor")) run("-allentries", "-" + step, "-datasource", "Ensembl");
      else run("-allentries", "-" + step);
      dump();
    }
  }

  private static void dump() throws Exception {
    for (String r : rows("select a.annotation_id, a.unique_name, a.cv_annotation_class_id, t.cv_name, d.cv_name, a.cv_quality_qualifier_id, a.cv_integration_type_id, si.unique_name, a.description, "
        + "(select string_agg(first_pos || '-' || last_pos, ',') from identifier_feature_positions f where f.annotation_id = a.annotation_id) "
        + "from annotations a join cv_terms t on t.cv_id = a.cv_annotation_type_id left join cv_datasources d on d.cv_id = a.datasource_id join sequence_identifiers si on si.identifier_id = a.identifier_id order by 1"))
      System.out.println("ANNOT " + r);
    for (String r : rows("select p.annotation_id, si.unique_name, p.cv_specificity_qualifier_type_id, (select string_agg(first_pos || '-' || last_pos, ',') from protein_feature_positions f where f.annotation_protein_assoc_id = p.assoc_id) from annotation_protein_assoc p join sequence_identifiers si on si.identifier_id = p.identifier_id order by 1, 2"))
      System.out.println("APA " + r);
    for (String r : rows("select subject_annotation_id, object_annotation_id, cv_relationship_type_id, datasource_id from annotation_relationships order by 1, 2"))
      System.out.println("REL " + r);
    for (String r : rows("select annotation_id, resource_id, cv_type_id, cv_quality_qualifier_id, evidence_code_id, (select string_agg(property_name || '=' || property_value, ',') from annotation_resource_assoc_properties p where p.annotation_resource_assoc_id = a.assoc_id) from annotation_resource_assoc a order by 1, 2"))
      System.out.println("ARA " + r);
    for (String r : rows("select annotation_id, synonym_name, cv_synonym_type_id from annotation_synonyms order by 1"))
      System.out.println("ASYN " + r);
    for (String r : rows("select annotation_id, property_name, property_value from annotation_properties order by 1"))
      System.out.println("APROP " + r);
    for (String r : rows("select property_value, is_processed from identifier_resource_assoc_properties order by 1"))
      System.out.println("IRAP " + r);
  }

  private static void run(String... steps) throws Exception {
    List<String> args = new ArrayList<String>();
    args.add("-repositorypath");
    args.add(repository);
    args.add("-propertiesfile");
    args.add(properties);
    for (String s : steps) {
      args.add(s);
    }
    new NextprotPostProcessorApp(args.toArray(new String[0])).execute();
  }

  private static void cv(NextprotLoaderApp loader, String file, String type) throws Exception {
    Class<?> cvType = Class.forName(NextprotLoaderApp.class.getName() + "$CvType");
    NextprotLoaderApp.class.getMethod("setCvType", cvType).invoke(loader, cvType.getMethod("valueOf", String.class)
        .invoke(null, type));
    loader.setCvFileName(file);
    loader.execute();
  }

  private static Connection connection() throws Exception {
    Properties p = DbTestSupport.properties();
    Connection c = DriverManager.getConnection(p.getProperty("hibernate.connection.url"),
        p.getProperty("hibernate.connection.username"), p.getProperty("hibernate.connection.password"));
    c.createStatement().execute("set search_path to nextprot");
    return c;
  }

  private static void sql(String file) throws Exception {
    Connection c = connection();
    try {
      c.createStatement().execute(new String(java.nio.file.Files.readAllBytes(new File(repository, file).toPath()), "UTF-8"));
    } finally {
      c.close();
    }
  }

  /** Rows of a query on the nextprot schema, columns joined by '|'. */
  private static List<String> rows(String sql) throws Exception {
    Connection c = connection();
    try {
      ResultSet rs = c.createStatement().executeQuery(sql);
      List<String> rows = new ArrayList<String>();
      while (rs.next()) {
        StringBuilder row = new StringBuilder();
        for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
          row.append(i > 1 ? "|" : "").append(rs.getString(i));
        }
        rows.add(row.toString());
      }
      return rows;
    } finally {
      c.close();
    }
  }
}
