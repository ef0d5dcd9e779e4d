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

public class NextprotLoaderAppAnnotationJobsTest {

  private static NextprotLoaderApp app;

  @BeforeClass
  public static void startApp() throws Exception {
    app = new NextprotLoaderApp();
    app.setRepositoryPath(new File(NextprotLoaderAppAnnotationJobsTest.class.getResource("/data/cv").toURI()).getParent());
  }

  @Before
  public void emptyDatabaseWithVocabulary() throws Exception {
    DbTestSupport.emptyDatabase();
    cv("cv/databases.xml", "DATABASE");
    cv("cv/datasources.xml", "DATASOURCE");
    cv("cv/terms.xml", "DEFAULT");
  }

  @Test
  public void annotationEntries() throws Exception {
    sql("annotation/master.sql");
    System.out.println(rows("select unique_name, cv_type_id from sequence_identifiers order by 1"));
    System.out.println(rows("select a.unique_name, t.cv_name, a.description, a.cv_quality_qualifier_id, si.unique_name, (select string_agg(p.unique_name, ',') from annotation_protein_assoc pa join sequence_identifiers p on p.identifier_id = pa.identifier_id where pa.annotation_id = a.annotation_id), (select string_agg(e.cv_name, ',') from annotation_resource_assoc r join cv_terms e on e.cv_id = r.evidence_code_id where r.annotation_id = a.annotation_id), (select string_agg(p.first_pos || '-' || p.last_pos, ',') from identifier_feature_positions p where p.annotation_id = a.annotation_id), (select string_agg(p.first_pos || '-' || p.last_pos, ',') from annotation_protein_assoc pa join protein_feature_positions p on p.annotation_protein_assoc_id = pa.assoc_id where pa.annotation_id = a.annotation_id) from annotations a join cv_terms t on t.cv_id = a.cv_annotation_type_id join sequence_identifiers si on si.identifier_id = a.identifier_id order by 1"));
    app.setAnnotationFileName("annotation/annotations.xml");
    app.execute();
    app.setAnnotationFileName(null);
    System.out.println(rows("select a.unique_name, t.cv_name, a.description, a.cv_quality_qualifier_id, si.unique_name, (select string_agg(p.unique_name, ',') from annotation_protein_assoc pa join sequence_identifiers p on p.identifier_id = pa.identifier_id where pa.annotation_id = a.annotation_id), (select string_agg(e.cv_name, ',') from annotation_resource_assoc r join cv_terms e on e.cv_id = r.evidence_code_id where r.annotation_id = a.annotation_id), (select string_agg(p.first_pos || '-' || p.last_pos, ',') from identifier_feature_positions p where p.annotation_id = a.annotation_id), (select string_agg(p.first_pos || '-' || p.last_pos, ',') from annotation_protein_assoc pa join protein_feature_positions p on p.annotation_protein_assoc_id = pa.assoc_id where pa.annotation_id = a.annotation_id) from annotations a join cv_terms t on t.cv_id = a.cv_annotation_type_id join sequence_identifiers si on si.identifier_id = a.identifier_id order by 1"));
  }

  @Test
  public void variants() throws Exception {
    app.setGenesFileName("ensembl/genes.xml");
    app.setCosmicFileName("variant/cosmic.xml");
    app.setClinvarFileName("variant/clinvar.xml");
    app.execute();
    app.setGenesFileName(null);
    app.setCosmicFileName(null);
    app.setClinvarFileName(null);
    System.out.println(rows("select a.unique_name, d.cv_name, a.original_sequence, a.variant_sequence, p.first_pos, p.last_pos, a.cv_quality_qualifier_id, (select string_agg(s.synonym_name || '/' || coalesce(s.source_id, 0), ',' order by 1) from annotation_synonyms s where s.annotation_id = a.annotation_id), (select string_agg(x.accession || '/' || coalesce(r.cv_quality_qualifier_id, 0) || '/' || r.cv_type_id, ',' order by 1) from annotation_resource_assoc r join db_xrefs x on x.resource_id = r.resource_id where r.annotation_id = a.annotation_id), (select string_agg(p.first_pos || '-' || p.last_pos, ',') from identifier_feature_positions p where p.annotation_id = a.annotation_id), (select string_agg(p.first_pos || '-' || p.last_pos, ',') from annotation_protein_assoc pa join protein_feature_positions p on p.annotation_protein_assoc_id = pa.assoc_id where pa.annotation_id = a.annotation_id) from annotations a join cv_datasources d on d.cv_id = a.datasource_id join identifier_feature_positions p on p.annotation_id = a.annotation_id where a.unique_name like 'AN_ENSG%' order by 1"));
  }

  @Test
  public void contexts() throws Exception {
    sql("context/document.sql");
    app.setContextFileName("context/contexts.xml");
    app.execute();
    app.setContextFileName(null);
    System.out.println(rows("select c.experimental_context_id, c.md5, t.cv_name, c.metadata_id, s.synonym_name, s.is_main, s.cv_synonym_type_id from experimental_contexts c left join cv_terms t on t.cv_id = c.tissue_id left join experimental_context_synonyms s on s.experimental_context_id = c.experimental_context_id order by 1"));
  }

  private static void cv(String file, String type) throws Exception {
    Class<?> cvType = Class.forName(NextprotLoaderApp.class.getName() + "$CvType");
    NextprotLoaderApp.class.getMethod("setCvType", cvType).invoke(app, cvType.getMethod("valueOf", String.class)
        .invoke(null, type));
    app.setCvFileName(file);
    app.execute();
    app.setCvFileName(null);
  }

  private static void sql(String file) throws Exception {
    Properties p = DbTestSupport.properties();
    Connection c = DriverManager.getConnection(p.getProperty("hibernate.connection.url"),
        p.getProperty("hibernate.connection.username"), p.getProperty("hibernate.connection.password"));
    try {
      c.createStatement().execute(new String(java.nio.file.Files.readAllBytes(new File(app.getRepositoryPath(), file).toPath()), "UTF-8"));
    } finally {
      c.close();
    }
  }

  /** Rows of a query on the nextprot schema, columns joined by '|'. */
  private static List<String> rows(String sql) throws Exception {
    Properties p = DbTestSupport.properties();
    Connection c = DriverManager.getConnection(p.getProperty("hibernate.connection.url"),
        p.getProperty("hibernate.connection.username"), p.getProperty("hibernate.connection.password"));
    try {
      c.createStatement().execute("set search_path to nextprot");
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
