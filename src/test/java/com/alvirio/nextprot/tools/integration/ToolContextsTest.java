package com.alvirio.nextprot.tools.integration;

import static org.junit.Assert.assertNotNull;

import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.alvirio.nextprot.DbTestSupport;

/**
 * Each database tool builds its Spring context from spring-integration.xml, hibernate-config.xml and spring-service.xml
 * (relative to the working directory, a sibling of the module folders) and fetches its beans by name with their casts.
 */
public class ToolContextsTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void everyToolBuildsItsContextAndFetchesItsBeans() throws Exception {
    Properties jvm = (Properties) System.getProperties().clone();
    try {
      new NextprotLoaderApp();
      new NextprotIndexerApp();
      new NextprotFileGeneratorApp();
      new NextprotMapperApp();
      new NextprotPatchApp();
      new NextprotQualityControlApp();
      String[] args = { "-repositorypath", tmp.getRoot().getPath(), "-propertiesfile",
          DbTestSupport.propertiesFile(tmp.getRoot()), "-allentries" };
      NextprotPostProcessorApp postProcessor = new NextprotPostProcessorApp(args);
      assertNotNull(postProcessor.getMasterDispatcher());
      assertNotNull(postProcessor.getSwissprotEntryDispatcher());
    } finally {
      System.setProperties(jvm);
    }
  }
}
