package com.alvirio.nextprot;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Test support for the database jobs: empties the nextprot schema (tables and sequences, so ids start at 1 again)
 * and writes the properties file that a tool's -propertiesfile reads, from the system properties Maven gives the tests.
 */
public final class DbTestSupport {

  private static final String[] KEYS = { "hibernate.connection.driver_class", "hibernate.connection.url",
      "hibernate.connection.username", "hibernate.connection.password", "hibernate.dialect", "hibernate.default_schema",
      "index.base", "fasta.prot.dir", "blast.db.dir", "blast.install.dir", "java.io.tmpdir", "line.separator", "os.name",
      "os.arch", "os.version", "user.dir", "java.version", "file.separator", "path.separator", "java.home",
      "java.vm.vendor", "java.specification.version" };

  /** The class path of the test JVM, read before a tool replaced the system properties (to start a tool in a JVM). */
  public static final String CLASS_PATH = System.getProperty("java.class.path");

  private static Properties saved;

  private DbTestSupport() {
  }

  /** The system properties as Maven set them, before a tool replaced them with its properties file. */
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

  /** Empties every table of the schema and restarts its sequences. */
  public static void emptyDatabase() throws SQLException {
    Properties p = properties();
    Connection c = DriverManager.getConnection(p.getProperty("hibernate.connection.url"),
        p.getProperty("hibernate.connection.username"), p.getProperty("hibernate.connection.password"));
    try {
      Statement st = c.createStatement();
      List<String> statements = new ArrayList<String>();
      ResultSet rs = st.executeQuery("select tablename from pg_tables where schemaname = 'nextprot'");
      while (rs.next()) {
        statements.add("truncate table nextprot." + rs.getString(1) + " cascade");
      }
      rs = st.executeQuery("select sequence_name from information_schema.sequences where sequence_schema = 'nextprot'");
      while (rs.next()) {
        statements.add("alter sequence nextprot." + rs.getString(1) + " restart");
      }
      for (String sql : statements) {
        st.execute(sql);
      }
    } finally {
      c.close();
    }
  }
}
