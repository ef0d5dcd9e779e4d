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
  public void statusSteps() throws Exception {
    run("-nextprotentries", "post/entries.txt", "-obsoletemaster", "-obsoletegene", "-statusmaster", "REVIEWED");
    System.out.println(rows("select unique_name, cv_status_id from sequence_identifiers order by 1"));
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
