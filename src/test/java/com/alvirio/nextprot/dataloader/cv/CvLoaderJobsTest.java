/*
 * Drives the vocabulary jobs through the loader's main, with the same arguments as the command
 * line, against the XML files of the cv data folder. Each test starts from an empty database. A
 * test chains several loads and then checks the tables with SQL through column(), which returns
 * the rows as one bracketed list. Status id 1 marks valid rows, 2 obsolete ones and 3 failed ones,
 * as the release rows of the first test show. System properties are captured before the class runs
 * and set back after it.
 */
package com.alvirio.nextprot.dataloader.cv;

import static com.alvirio.nextprot.DbTestSupport.dataDir;
import static com.alvirio.nextprot.DbTestSupport.column;
import static com.alvirio.nextprot.DbTestSupport.loaderMain;
import static com.alvirio.nextprot.DbTestSupport.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.alvirio.nextprot.DbTestSupport;
import com.alvirio.nextprot.tools.integration.NextprotLoaderApp;

import java.io.File;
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
 * The vocabulary jobs of NextprotLoaderApp on the files of data/cv, run through main like the command line.
 * DbTestSupport sets batchSize=2.
 */
public class CvLoaderJobsTest {

  /**
   * A class rule, so one temporary folder holds the properties file for every test and is deleted
   * after the class.
   */
  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Shared by two tests; the second uses it to show that the rebuild over all categories restores
   * the paths of other categories.
   */
  private static final String SEQUENCE_VARIANT_ANCESTORS = "[annotation, feature, variant]";

  private static Properties saved;
  private static String repository;
  private static String properties;

  @BeforeClass
  public static void files() throws Exception {
    saved = System.getProperties();
    DbTestSupport.properties();
    // All loads resolve their file names against the data/cv folder.
    repository = new File(dataDir(), "cv").getPath();
    // Written once into the temporary folder and passed to every load.
    properties = DbTestSupport.propertiesFile(tmp.getRoot());
  }

  @AfterClass
  public static void restore() {
    System.setProperties(saved);
  }

  @Before
  public void empty() throws Exception {
    // Loads add to whatever rows are already there, so each test needs an empty database to start
    // from.
    DbTestSupport.emptyDatabase();
  }

  /**
   * Databases, datasources, cv data and journals, and the data release: VALID after a full load, FAILED (older VALID
   * one OBSOLETE) otherwise.
   */
  @Test
  public void referenceVocabulariesAndReleases() throws Exception {
    load("-cvfilename", "databases.xml", "-cvtype", "database");
    // The second value is each database's category id.
    assertEquals("[PubMed 1, Uniprot 2, neXtProtDoc 2]", column("select cv_name || ' ' || cv_category_id from "
        + "nextprot.cv_databases where cv_name in ('PubMed', 'Uniprot', 'neXtProtDoc') order by cv_name"));
    // Datasources come after databases, because their cross-references point at loaded databases,
    // as the next check shows.
    load("-cvfilename", "datasources.xml", "-cvtype", "datasource");
    assertEquals("[Bgee, Uniprot]", column("select cv_name from nextprot.cv_datasources where accession in ('DS-BGEE', "
        + "'DS-UNIPROT') order by 1"));
    assertEquals("[DOC-UNIPROT neXtProtDoc]", column("select x.accession || ' ' || d.cv_name from nextprot.cv_datasources s "
        + "join nextprot.db_xrefs x on x.resource_id = s.db_xref_id join nextprot.cv_databases d on d.cv_id = x.cv_database_id"));
    // Loaded with a release file, yet the count below shows that no data release row is written
    // for cvdata.
    load("-cvfilename", "cvdata.xml", "-cvtype", "cvdata", "-datarelease", "release.xml");
    assertEquals("[Bgee Bgee, NextProt vocabularies NextProt]", column("select r.cv_name || ' ' || s.cv_name from "
        + "nextprot.cv_data_releases r join nextprot.cv_datasources s on s.cv_id = r.datasource_id "
        + "where r.cv_name in ('Bgee', 'NextProt vocabularies') order by 1"));
    assertEquals("[0]", column("select count(*) from nextprot.data_releases"));
    // the second entry of the same NLM id updates the first
    load("-cvfilename", "journals.xml", "-cvtype", "journal", "-datarelease", "release.xml");
    assertEquals("[0410462 1476-4687, 2985121R 1083-351X, 7505876 1091-6490]", column("select nlmid || ' ' || essn "
        + "from nextprot.cv_journals order by nlmid"));
    // Release 2024-01 has status 1, valid, after the journals load.
    assertEquals("[2024-01 1]", column("select release_version || ' ' || cv_status_id from nextprot.data_releases"));
    // an unknown database category fails the batch
    load("-cvfilename", "databases-bad.xml", "-cvtype", "database", "-datarelease", "release-2.xml");
    // Neither PRIDE nor DOI is saved: the whole batch is lost.
    assertEquals("[0]", column("select count(*) from nextprot.cv_databases where cv_name in ('PRIDE', 'DOI')"));
    // The new release 2024-02 is marked failed (3), and the earlier valid one is now obsolete (2).
    assertEquals("[2024-01 2, 2024-02 3]", column("select release_version || ' ' || cv_status_id from "
        + "nextprot.data_releases order by 1"));
  }

  /**
   * Roots with their fixed ids, children under them, the other categories; a new file of a category obsoletes the
   * absent terms (and their relationships); with batchSize 2 a failing batch loses its own terms only.
   */
  @Test
  public void cvTerms() throws Exception {
    load("-cvfilename", "databases.xml", "-cvtype", "database");
    // No -cvtype is given here, so the file is read as terms.
    load("-cvfilename", "terms.xml");
    // Ids 1 to 11 are all present, with no gap, after the load.
    assertEquals("[1,2,3,4,5,6,7,8,9,10,11]", column("select string_agg(cast(cv_id as text), ',' order by cv_id) from "
        + "nextprot.cv_terms where cv_id <= 11"));
    // the OBSOLETE term of the file is not inserted
    assertEquals("[0, 0]", column("select count(*) from nextprot.cv_terms where cv_status_id <> 1 or cv_name like 'NPLOAD%' "
        + "union all select count(*) from nextprot.db_xrefs where accession = 'ECO:0000001'"));
    // The child terms 101, 149 and 150 hang under the roots 2, 8 and 10.
    assertEquals("[2 general annotation, 8 modified residue, 10 variant]", column("select o.cv_id || ' ' || o.cv_name "
        + "from nextprot.cv_term_relationships r join nextprot.cv_terms s on s.cv_id = r.subject_cv_term_id join "
        + "nextprot.cv_terms o on o.cv_id = r.object_cv_term_id where s.cv_id in (101, 149, 150) order by o.cv_id"));
    assertEquals(SEQUENCE_VARIANT_ANCESTORS, ancestors("sequence variant"));
    assertEquals("[binding, molecular_function]", ancestors("protein binding"));
    // The join gives a single row: one term has a synonym, a property and a secondary
    // cross-reference at once.
    assertEquals("[protein binding: protein amino acid binding namespace=molecular_function GO:0001948]", column(
        "select t.cv_name || ': ' || s.synonym_name || ' ' || p.property_name || '=' || p.property_value || ' ' "
            + "|| x.accession from nextprot.cv_terms t join nextprot.cv_term_synonyms s on s.cv_term_id = t.cv_id join "
            + "nextprot.cv_term_properties p on p.cv_term_id = t.cv_id join nextprot.cv_term_secondary_db_xref_assoc a on "
            + "a.cv_term_id = t.cv_id join nextprot.db_xrefs x on x.resource_id = a.db_xref_id"));
    assertEquals("[Brain D001921 MeSH, Nucleus GO:0005634 GO]", column("select t.cv_name || ' ' || x.accession || ' ' || "
        + "d.cv_name from nextprot.cv_term_mapped_db_xref_assoc a join nextprot.cv_terms t on t.cv_id = a.cv_term_id "
        + "join nextprot.db_xrefs x on x.resource_id = a.db_xref_id join nextprot.cv_databases d on "
        + "d.cv_id = x.cv_database_id order by 1"));

    load("-cvfilename", "terms-update.xml");
    // binding is missing from the update file and becomes obsolete (2); the other two terms stay
    // valid (1).
    assertEquals("[binding 2, molecular_function 1, protein binding 1]", column("select cv_name || ' ' || cv_status_id "
        + "from nextprot.cv_terms where cv_name in ('binding', 'molecular_function', 'protein binding') order by 1"));
    // Matching on either side shows that the obsolete term has no relationship left, as subject or
    // as object.
    assertEquals("[0]", column("select count(*) from nextprot.cv_term_relationships r join nextprot.cv_terms t on "
        + "t.cv_id in (r.subject_cv_term_id, r.object_cv_term_id) where t.cv_name = 'binding'"));

    load("-cvfilename", "terms-bad.xml");
    // Expected after the bad file: Brain and Liver valid (1), Cerebellum obsolete (2).
    assertEquals("[Brain 1, Cerebellum 2, Liver 1]", column("select cv_name || ' ' || cv_status_id from nextprot.cv_terms "
        + "where cv_name in ('Brain', 'Cerebellum', 'Liver') order by 1"));
  }

  /**
   * Inheritance for one category, then for all; tags on a master and the terms annotating it, none left on obsolete
   * terms.
   */
  @Test
  public void inheritanceAndTags() throws Exception {
    load("-cvfilename", "databases.xml", "-cvtype", "database");
    load("-cvfilename", "terms.xml");
    // Clears the paths written by the terms load, so only the rebuild can fill them. Then adds
    // master 1 (status 1) and master 2 (status 2), and gives master 1 one annotation on protein
    // binding and one on Brain.
    sql("delete from nextprot.cv_term_paths",
        "insert into nextprot.sequence_identifiers (identifier_id, cv_type_id, hbn_version, unique_name, cv_status_id) "
            + "values (1, 1, 0, 'NX_P12345', 1), (2, 1, 0, 'NX_Q99999', 2)",
        "insert into nextprot.annotations (annotation_id, cv_annotation_class_id, hbn_version, unique_name, "
            + "cv_annotation_type_id, cv_term_id, identifier_id) select 1, 3, 0, 'AN_1', 128, cv_id, 1 "
            + "from nextprot.cv_terms where cv_name = 'protein binding' union select 2, 3, 0, 'AN_2', 132, cv_id, 1 "
            + "from nextprot.cv_terms where cv_name = 'Brain'");

    // Inheritance is built for go_molecular_function only, and the tags are built in the same run.
    load("-cvbuildinheritance", "-cvtermcategory", "go_molecular_function", "-cvbuildtags");
    // Only category 4, the one the argument names, has paths.
    assertEquals("[4]", column("select distinct cv_category_id from nextprot.cv_term_paths"));
    assertEquals("[binding, molecular_function]", ancestors("protein binding"));
    // NX_Q99999, the master with status 2, gets no tag.
    assertEquals("[4 NX_P12345, 7 binding, 7 nucleus, 12 Brain, 18 Nucleus]", column("select cv_entity_subtype_id || ' ' || "
        + "entity_name from nextprot.objective_tags where entity_name in ('NX_P12345', 'NX_Q99999', 'binding', 'nucleus', "
        + "'Brain', 'Nucleus') order by cv_entity_subtype_id, entity_name"));
    // each relationship with the count of each side's tag for the other side's subtype
    String related = "select s.entity_name || ' ' || o.entity_name || ' ' || (select c.count from "
        + "nextprot.objective_tag_counts c where c.objective_tag_id = s.objective_tag_id and c.cv_entity_subtype_id = "
        + "o.cv_entity_subtype_id) || '/' || (select c.count from nextprot.objective_tag_counts c where "
        + "c.objective_tag_id = o.objective_tag_id and c.cv_entity_subtype_id = s.cv_entity_subtype_id) from "
        + "nextprot.objective_tag_relationships r join nextprot.objective_tags s on s.objective_tag_id = r.subject_tag_id "
        + "join nextprot.objective_tags o on o.objective_tag_id = r.object_tag_id order by 1";
    // Each side counts 1 tag of the other side's subtype.
    assertEquals("[NX_P12345 Brain 1/1, NX_P12345 protein binding 1/1]", column(related));

    sql("update nextprot.cv_terms set cv_status_id = 2 where cv_name = 'Brain'");
    load("-cvbuildinheritance", "-cvbuildtags");
    // Sequence variant belongs to another category, so its paths come back only with this run over
    // all categories.
    assertEquals(SEQUENCE_VARIANT_ANCESTORS, ancestors("sequence variant"));
    assertEquals("[NX_P12345 protein binding 1/1]", column(related));
    // Once Brain is obsolete, its tag and its relationship are gone.
    assertEquals("[0]", column("select count(*) from nextprot.objective_tags where entity_name = 'Brain'"));
  }

  /** A value that names no CvType / CvTermCategory constant throws before anything is loaded. */
  @Test
  public void wrongCvTypeOrCategoryLoadsNothing() throws Exception {
    // Two bad cases: "databases" names no type, and in the second case the type is valid but "GO"
    // names no category.
    for (String[] wrong : new String[][] { { "-cvtype", "databases" }, { "-cvtype", "database", "-cvbuildinheritance",
        "-cvtermcategory", "GO" } }) {
      // A fresh list for each case, with the databases file that would otherwise load.
      List<String> args = new ArrayList<String>(Arrays.asList("-cvfilename", "databases.xml"));
      args.addAll(Arrays.asList(wrong));
      try {
        load(args.toArray(new String[args.size()]));
        // fail throws an AssertionError, which the catch below does not take, so a load that
        // succeeds fails the test.
        fail("loaded with " + args);
      } catch (IllegalArgumentException e) {
        // Nothing was loaded before the exception.
        assertEquals("[0]", column("select count(*) from nextprot.cv_databases"));
      }
    }
  }

  private static void load(String... args) throws Exception {
    // Every load uses the cv repository and the shared properties file, plus the given arguments.
    loaderMain(repository, properties, args);
  }

  /** The names of the ancestors (cv_term_paths) of a term. */
  private static String ancestors(String name) throws Exception {
    // order by 1 sorts the names alphabetically, for example [binding, molecular_function].
    return column("select o.cv_name from nextprot.cv_term_paths p join nextprot.cv_terms s on s.cv_id = p.subject_cv_term_id "
        + "join nextprot.cv_terms o on o.cv_id = p.object_cv_term_id where s.cv_name = '" + name + "' order by 1");
  }
}
