package com.alvirio.nextprot;

import com.alvirio.nextprot.tools.integration.NextprotLoaderApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Scanner;

/**
 * Test support for the database jobs: empties the nextprot schema (tables and sequences, so ids start at 1 again; the
 * property names and values of import.sql are loaded again, as a fresh schema holds them)
 * and writes the properties file that a tool's -propertiesfile reads, from the system properties Maven gives the tests;
 * plain JDBC on the test database (statements, .sql files, query rows) and the cv files through the loader app.
 */
public final class DbTestSupport {

  private static final String[] KEYS = { "hibernate.connection.driver_class", "hibernate.connection.url",
      "hibernate.connection.username", "hibernate.connection.password", "hibernate.dialect", "hibernate.default_schema",
      "index.base", "fasta.prot.dir", "blast.db.dir", "blast.install.dir" };

  /** The class path of the test JVM (to start a tool in a JVM). */
  public static final String CLASS_PATH = System.getProperty("java.class.path");

  private static Properties saved;

  private DbTestSupport() {
  }

  /** The tool keys of the system properties as Maven set them. */
  public static synchronized Properties properties() {
    if (saved == null) {
      saved = new Properties();
      for (String key : KEYS) {
        if (System.getProperty(key) != null) {
          saved.setProperty(key, System.getProperty(key));
        }
      }
      saved.setProperty("batchSize", "2");
    }
    return saved;
  }

  /** Writes the tool properties (plus the given key=value pairs) to a file and returns its path. */
  public static String propertiesFile(File dir, String... keyValues) throws IOException {
    Properties props = new Properties();
    props.putAll(properties());
    for (int i = 0; i + 1 < keyValues.length; i += 2) {
      props.setProperty(keyValues[i], keyValues[i + 1]);
    }
    File file = new File(dir, "test.properties");
    OutputStream out = new FileOutputStream(file);
    try {
      props.store(out, null);
    } finally {
      out.close();
    }
    return file.getAbsolutePath();
  }

  /** Empties every table of the schema, restarts its sequences and loads the schema's reference data again. */
  public static void emptyDatabase() throws SQLException {
    List<String> statements = new ArrayList<String>();
    for (String table : rows("select tablename from pg_tables where schemaname = 'nextprot'")) {
      statements.add("truncate table nextprot." + table + " cascade");
    }
    for (String seq : rows("select sequence_name from information_schema.sequences where sequence_schema = 'nextprot'")) {
      statements.add("alter sequence nextprot." + seq + " restart");
    }
    sql(statements.toArray(new String[statements.size()]));
    sqlFile("/import.sql");
  }

  /** The directory of the test data (data/cv, data/post...): the repository path of the tools. */
  public static String dataDir() throws URISyntaxException {
    return new File(DbTestSupport.class.getResource("/data/cv").toURI()).getParent();
  }

  /** A connection to the test database, the nextprot schema on its search path. */
  public static Connection connect() throws SQLException {
    Properties p = properties();
    Connection c = DriverManager.getConnection(p.getProperty("hibernate.connection.url"),
        p.getProperty("hibernate.connection.username"), p.getProperty("hibernate.connection.password"));
    c.createStatement().execute("set search_path to nextprot");
    return c;
  }

  /** Runs the statements in order on one connection (a statement may hold several, separated by ';'). */
  public static void sql(String... statements) throws SQLException {
    Connection c = connect();
    try {
      Statement st = c.createStatement();
      for (String s : statements) {
        st.execute(s);
      }
    } finally {
      c.close();
    }
  }

  /** A test resource (class path name, e.g. /data/lib/entry.sql) as text. */
  public static String resourceText(String name) {
    return new Scanner(DbTestSupport.class.getResourceAsStream(name), "UTF-8").useDelimiter("\\A").next();
  }

  /** Runs an .sql file of the class path (e.g. /data/index/entries.sql). */
  public static void sqlFile(String name) throws SQLException {
    sql(resourceText(name));
  }

  /** The rows of a query, columns joined by '|'. */
  public static List<String> rows(String query) throws SQLException {
    return rows(query, false);
  }

  /** The first column of the rows of a query, as text ("[a, b]"). */
  public static String column(String query) throws SQLException {
    return rows(query, true).toString();
  }

  private static List<String> rows(String query, boolean firstOnly) throws SQLException {
    Connection c = connect();
    try {
      ResultSet rs = c.createStatement().executeQuery(query);
      List<String> rows = new ArrayList<String>();
      while (rs.next()) {
        StringBuilder row = new StringBuilder();
        for (int i = 1; i <= (firstOnly ? 1 : rs.getMetaData().getColumnCount()); i++) {
          row.append(i > 1 ? "|" : "").append(rs.getString(i));
        }
        rows.add(row.toString());
      }
      return rows;
    } finally {
      c.close();
    }
  }

  /** The xrefs of the identifiers (identifier_resource_assoc): unique name, accession, datasource, sorted. */
  public static String identifierXrefs() throws SQLException {
    return column("select i.unique_name || ' ' || x.accession || ' ' || d.cv_name from "
        + "nextprot.identifier_resource_assoc a join nextprot.sequence_identifiers i on i.identifier_id = a.identifier_id "
        + "join nextprot.db_xrefs x on x.resource_id = a.resource_id join nextprot.cv_datasources d on "
        + "d.cv_id = a.datasource_id order by 1");
  }

  /** Sets a private enum option of a tool (e.g. CvType, DataType of the loader) by its constant name, as main does. */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  public static void setEnumOption(Object app, String enumName, String value) throws Exception {
    Class type = Class.forName(app.getClass().getName() + "$" + enumName);
    app.getClass().getMethod("set" + enumName, type).invoke(app, Enum.valueOf(type, value));
  }

  /** Loads cv files through the app, each given as file and CvType, e.g. "cv/terms.xml", "DEFAULT". */
  public static void loadCv(NextprotLoaderApp app, String... fileTypes) throws Exception {
    for (int i = 0; i + 1 < fileTypes.length; i += 2) {
      setEnumOption(app, "CvType", fileTypes[i + 1]);
      app.setCvFileName(fileTypes[i]);
      app.execute();
      app.setCvFileName(null);
    }
  }

  /** Runs NextprotLoaderApp.main on the repository and properties file, with the given job options. */
  public static void loaderMain(String repository, String propertiesFile, String... options) throws Exception {
    List<String> args = new ArrayList<String>(Arrays.asList("-repositorypath", repository, "-propertiesfile",
        propertiesFile));
    args.addAll(Arrays.asList(options));
    NextprotLoaderApp.main(args.toArray(new String[args.size()]));
  }
}
