/*
 * These integration tests drive one static NextprotLoaderApp. Each test sets one job's input file,
 * calls execute, then resets that file name to null so the shared app carries no job option into
 * the next call. Before each test the database is emptied and refilled with the database,
 * datasource and journal vocabularies and the master from an SQL script. Results are read back
 * with rows() as pipe-joined strings and compared against ordered expected lists, so both content
 * and order count.
 */
package com.alvirio.nextprot.tools.integration;

import static com.alvirio.nextprot.DbTestSupport.dataDir;
import static com.alvirio.nextprot.DbTestSupport.loadCv;
import static com.alvirio.nextprot.DbTestSupport.rows;
import static com.alvirio.nextprot.DbTestSupport.setEnumOption;
import static com.alvirio.nextprot.DbTestSupport.sql;
import static com.alvirio.nextprot.DbTestSupport.sqlFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.alvirio.nextprot.DbTestSupport;
import com.alvirio.nextprot.exception.LoaderException;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * -publicationentries, -goaentries, -addrefentries, -addidentifiers XREF / SYNONYM on
 * the vocabulary of data/cv and the master P12345 of data/publication/master.sql; one app (one Spring context) for all.
 */
public class NextprotLoaderAppPublicationJobsTest {

  /**
   * Spliced into SQL as a scalar subquery, so the inserts reach the master without knowing the
   * identifier id the master script gave it.
   */
  private static final String MASTER = "(select identifier_id from sequence_identifiers where unique_name = 'NX_P12345')";
  /**
   * Gives each identifier–publication link as datasource name|publication accession, going through
   * publication_db_xref_assoc to reach the xref accession; the order by keeps the list comparable
   * with assertEquals.
   */
  private static final String PUBLI_ASSOCS = "select d.cv_name, x.accession from identifier_resource_assoc a"
      + " join cv_datasources d on d.cv_id = a.datasource_id join publication_db_xref_assoc p on p.publication_id = a.resource_id"
      + " join db_xrefs x on x.resource_id = p.db_xref_id order by 1, 2";

  /**
   * Static and created once, so options set by one test (such as the datasource) stay on the app
   * for later tests unless a helper resets them.
   */
  private static NextprotLoaderApp app;

  @BeforeClass
  public static void startApp() throws Exception {
    app = new NextprotLoaderApp();
    // Input file names set later, such as "publication/publications.xml", are relative to this
    // test data directory.
    app.setRepositoryPath(dataDir());
  }

  @Before
  public void emptyDatabaseWithVocabularyAndMaster() throws Exception {
    DbTestSupport.emptyDatabase();
    // loadCv takes pairs of file and data type, here the databases, datasources and journals
    // vocabularies.
    loadCv(app, "cv/databases.xml", "DATABASE", "cv/datasources.xml", "DATASOURCE", "cv/journals.xml", "JOURNAL");
    sqlFile("/data/publication/master.sql");
  }

  /** The repeated PubMed xref updates the first publication; unknown journal abbreviation -> "journal" property. */
  @Test
  public void publicationEntries() throws Exception {
    loadPublications("Pubmed");
    // Columns are accession|title|datasource|journal name|'journal' property: 10000001 resolves to
    // the Nature journal and has no property, while 10000002's abbreviation matches no journal, so
    // the left join gives null and the text is kept as a property.
    assertEquals(Arrays.asList("10000001|A kinase in cell growth and division|Pubmed|Nature|null",
        "10000002|A phosphatase in cell death|Pubmed|null|Unknown J."),
        rows("select x.accession, p.title, d.cv_name, j.journal_name, (select property_value from resource_properties r"
            + " where r.resource_id = p.resource_id and property_name = 'journal') from publications p"
            + " join publication_db_xref_assoc a on a.publication_id = p.resource_id join db_xrefs x on x.resource_id = a.db_xref_id"
            + " join cv_datasources d on d.cv_id = p.datasource_id left join cv_journals j on j.cv_id = p.cv_journal_id order by 1"));
    // Authors are ranked per publication from 1; 'f' is how the boolean is_editor prints as text.
    assertEquals(Arrays.asList("10000001|1|Smith|f", "10000001|2|Doe|f", "10000002|1|Roe|f"),
        rows("select x.accession, u.rank, u.last_name, u.is_editor from pubauthors u join publication_db_xref_assoc a"
            + " on a.publication_id = u.publication_id join db_xrefs x on x.resource_id = a.db_xref_id order by 1, 2"));
  }

  /** A publication found by xref but loaded by another datasource is refused; a load without datasource fails. */
  @Test
  public void publicationOfAnotherDatasourceAndMissingDatasource() throws Exception {
    loadPublications("Pubmed");
    // The snapshot includes hbn_version, so even a version bump by the Uniprot load with no change
    // of content would fail the comparison.
    String publications = "select resource_id, hbn_version, title, datasource_id from publications"
        + " join resources using (resource_id) order by 1";
    List<String> before = rows(publications);
    loadPublications("Uniprot");
    assertEquals(before, rows(publications));
    try {
      // With a null datasource execute must throw; fail() catches the case where it returns
      // normally, and loadPublications' finally still clears the file name.
      loadPublications(null);
      fail();
    } catch (LoaderException e) {
      assertEquals("Specify datasource before dispatch!!!", e.getMessage());
    }
  }

  /**
   * PIR keeps only the listed publication (its stale link goes, the unknown PubMed id is dropped); GOA
   * links the master to its reference for GO, leaves PIR's links, and loads the GO annotation with its evidence.
   */
  @Test
  public void addrefAndGoaEntries() throws Exception {
    loadCv(app, "cv/terms.xml", "DEFAULT");
    loadPublications("Pubmed");
    // Seeds a PIR link from the master to publication 10000002, the stale link the addrefs file
    // must remove.
    sql("insert into identifier_resource_assoc(assoc_id, hbn_version, datasource_id, identifier_id, resource_id)"
        + " select nextval('identifier_resource_assoc_seq'), 0, (select cv_id from cv_datasources where cv_name = 'PIR'), "
        + MASTER + ", a.publication_id from publication_db_xref_assoc a join db_xrefs x on x.resource_id = a.db_xref_id"
        + " where x.accession = '10000002'");
    app.setAddrefFileName("publication/addrefs.xml");
    app.execute();
    app.setAddrefFileName(null);
    // Only PIR's link to the listed publication 10000001 is left; the seeded link to 10000002 is
    // gone.
    assertEquals(Arrays.asList("PIR|10000001"), rows(PUBLI_ASSOCS));

    app.setGoaFileName("publication/goa.xml");
    app.execute();
    app.setGoaFileName(null);
    // GOA adds a GO link to the same publication and leaves PIR's link in place.
    assertEquals(Arrays.asList("GO|10000001", "PIR|10000001"), rows(PUBLI_ASSOCS));
    // Follows the annotation to its type, GO term and datasource, then through
    // annotation_resource_assoc to the evidence code, the assigning datasource and the publication
    // accession.
    assertEquals(Arrays.asList("NX_P12345|go molecular function|protein binding|GO|10000001|direct assay evidence|Uniprot"),
        rows("select si.unique_name, t.cv_name, g.cv_name, d.cv_name, x.accession, e.cv_name, b.cv_name from annotations a"
            + " join sequence_identifiers si on si.identifier_id = a.identifier_id join cv_terms t on t.cv_id = a.cv_annotation_type_id"
            + " join cv_terms g on g.cv_id = a.cv_term_id join cv_datasources d on d.cv_id = a.datasource_id"
            + " join annotation_resource_assoc r on r.annotation_id = a.annotation_id join cv_terms e on e.cv_id = r.evidence_code_id"
            + " join cv_datasources b on b.cv_id = r.assigned_by_id join publication_db_xref_assoc p on p.publication_id = r.resource_id"
            + " join db_xrefs x on x.resource_id = p.db_xref_id"));
  }

  /**
   * NextProt's PDB links become those of the file (unknown database dropped, stale link removed), other
   * datasources' links stay; the multi wrapper finds the identifiers by accession in any case. NextProt's names
   * become those of the file (duplicate once, stale one removed), Uniprot's stay.
   */
  @Test
  public void identifierXrefsAndSynonyms() throws Exception {
    // Seeds a NextProt PDB link 9ZZZ that the file should remove, a Uniprot link 8YYY that must
    // stay, and a NextProt synonym 'Old name' of type 1 that should be removed.
    sql(pdbXref("9ZZZ", "NextProt") + pdbXref("8YYY", "Uniprot") + "insert into identifier_synonyms(identifier_synonym_id,"
        + " hbn_version, synonym_name, cv_synonym_type_id, is_main, identifier_id, datasource_id) select"
        + " nextval('identifier_synonyms_seq'), 0, 'Old name', 1, false, " + MASTER + ", cv_id from cv_datasources"
        + " where cv_name = 'NextProt'");
    identifiers("ids/xrefs.xml", "XREF");
    // The case turns cv_type_id 2 into RELATIVE and any other value into null, which is how the
    // kept Uniprot link shows.
    assertEquals(Arrays.asList("1ABC|NextProt|RELATIVE", "3DEF|NextProt|RELATIVE", "8YYY|Uniprot|null",
        "HPA000001|NextProt|RELATIVE"),
        rows("select x.accession, d.cv_name, case a.cv_type_id when 2 then 'RELATIVE' end from identifier_resource_assoc a"
            + " join db_xrefs x on x.resource_id = a.resource_id join cv_datasources d on d.cv_id = a.datasource_id order by 1"));

    identifiers("ids/synonyms.xml", "SYNONYM");
    // The left join keeps synonyms without a source xref: Uniprot's names show a null accession,
    // while the file's NextProt names point to P12345.
    assertEquals(Arrays.asList("KX|100|NextProt|P12345", "Kinase X|1|NextProt|P12345", "P12345|20|Uniprot|null",
        "Protein P|1|Uniprot|null"), rows("select s.synonym_name, s.cv_synonym_type_id, d.cv_name, x.accession"
            + " from identifier_synonyms s join cv_datasources d on d.cv_id = s.datasource_id left join db_xrefs x"
            + " on x.resource_id = s.source_id order by 1"));
  }

  /** A PDB xref of the master linked by the datasource. */
  private static String pdbXref(String accession, String datasource) {
    // Three statements: a resource, its PDB xref and the master's link to it. currval reuses the
    // id nextval has just drawn, so the xref and the link point to that new resource.
    return "insert into resources(resource_id, hbn_version, cv_resource_type_id) values (nextval('resources_seq'), 0, 1);"
        + " insert into db_xrefs(resource_id, accession, cv_database_id) select currval('resources_seq'), '" + accession
        + "', cv_id from cv_databases where cv_name = 'PDB'; insert into identifier_resource_assoc(assoc_id, hbn_version,"
        + " datasource_id, identifier_id, resource_id) select nextval('identifier_resource_assoc_seq'), 0, cv_id, " + MASTER
        + ", currval('resources_seq') from cv_datasources where cv_name = '" + datasource + "';";
  }

  private static void loadPublications(String datasource) {
    app.setDatasource(datasource);
    app.setPublicationsFileName("publication/publications.xml");
    try {
      app.execute();
    } finally {
      // The finally clears the file name even when execute throws, as in the null datasource case;
      // the datasource itself is left as set.
      app.setPublicationsFileName(null);
    }
  }

  private static void identifiers(String file, String type) throws Exception {
    // DataType is set by name through setEnumOption.
    setEnumOption(app, "DataType", type);
    app.setIdentifierFileName(file);
    app.execute();
    app.setIdentifierFileName(null);
  }
}
