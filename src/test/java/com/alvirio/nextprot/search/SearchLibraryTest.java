/*
 * Integration test of the search layer over indexes kept in a temporary folder. A Spring context
 * is built from the commons module's configuration after the database has been filled, and the
 * whole index is built once before the tests run. The tests then query through BeanDAOSearch and
 * SuggestQueryDAO, and the last one edits a row with SQL and re-indexes that one master.
 */
package com.alvirio.nextprot.search;

import static org.junit.Assert.assertEquals;

import com.alvirio.nextprot.DbTestSupport;
import com.alvirio.nextprot.dao.BeanDAOSearch;
import com.alvirio.nextprot.dao.hibernatesearch.QueryComponent;
import com.alvirio.nextprot.dao.search.SuggestQueryDAO;
import com.alvirio.nextprot.datamodel.cv.CvTerm;
import com.alvirio.nextprot.datamodel.identifier.MasterIdentifier;
import com.alvirio.nextprot.datamodel.resource.Publication;
import com.alvirio.nextprot.datamodel.search.SearchResultCollection;
import com.alvirio.nextprot.datamodel.type.cv.QualityQualifier;
import com.alvirio.nextprot.tools.integration.NextprotIndexerAppTest;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.support.FileSystemXmlApplicationContext;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * The calls a front end makes on the indexes of the hand-made entries: quick search (counts, ids, beans with filter
 * counts, quality), suggestions and the re-index of one entry. Each call runs in a transaction, as the DAOs need one.
 */
public class SearchLibraryTest {

  /**
   * The folder is created before indexEntries and deleted after the class, so each run starts with
   * empty indexes.
   */
  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();

  private static String savedIndexBase;
  private static FileSystemXmlApplicationContext context;
  private static BeanDAOSearch search;
  private static SuggestQueryDAO suggest;
  private static IndexService indexService;
  private static TransactionTemplate tx;

  @BeforeClass
  public static void indexEntries() throws Exception {
    // The entries are loaded before the context exists, so indexAll below sees them.
    NextprotIndexerAppTest.loadEntries();
    // setProperty returns the previous value, which is kept for close; the property is set before
    // the Spring context is created.
    savedIndexBase = System.setProperty("index.base", tmp.getRoot().getPath());
    // The path is relative, so the test must run from a directory next to the commons module.
    String res = "../com.alvirio.nextprot.commons/src/main/resources/";
    context = new FileSystemXmlApplicationContext(res + "hibernate-config.xml", res + "spring-service.xml");
    search = context.getBean(BeanDAOSearch.class);
    suggest = context.getBean(SuggestQueryDAO.class);
    indexService = context.getBean(IndexService.class);
    tx = new TransactionTemplate(context.getBean(PlatformTransactionManager.class));
    // Builds every index once, and all tests, including the re-index test, share it.
    indexService.indexAll();
  }

  @AfterClass
  public static void close() {
    context.close();
    if (savedIndexBase != null) {
      System.setProperty("index.base", savedIndexBase);
    }
  }

  /**
   * The callbacks ignore their TransactionStatus and just return the DAO result.
   */
  private static <T> T inTx(TransactionCallback<T> call) {
    return tx.execute(call);
  }

  /**
   * Builds a single query component: one field with the given terms.
   */
  private static List<QueryComponent> q(String field, String... terms) {
    return Arrays.asList(new QueryComponent(field, terms));
  }

  @Test
  public void quickSearchCountsIdsAndFilterCounts() {
    // "all" also searches its OR fields (names, genes, publications, xrefs, function...)
    assertEquals(Integer.valueOf(1), inTx(s -> search.searchCount(MasterIdentifier.class, q("gene_name", "BRCA1"))));
    // tumor suppressor, searched under all, matches only master 2.
    assertEquals(Arrays.asList(2L), inTx(s -> search.searchBeanIds(MasterIdentifier.class, q("all", "tumor suppressor"))));
    // The field name is also accepted in upper case.
    assertEquals(Arrays.asList(1001L), inTx(s -> search.searchBeanIds(CvTerm.class, q("ALL", "mammary"))));
    // silver expression is searched only when asked for
    assertEquals(Integer.valueOf(0), inTx(s -> search.searchCount(MasterIdentifier.class, q("expression", "liver"))));
    // Passing SILVER widens the search to silver-quality expression, which finds the one entry.
    assertEquals(Integer.valueOf(1),
        inTx(s -> search.searchCount(MasterIdentifier.class, q("expression", "liver"), QualityQualifier.SILVER)));

    SearchResultCollection<MasterIdentifier> masters = inTx(s -> search.searchBeans(MasterIdentifier.class, q("all", "human")));
    assertEquals(new HashSet<Long>(Arrays.asList(1L, 2L)), new HashSet<Long>(masters.getEntityIds()));
    // Filter counts appear in a fixed order; with two masters matched, each count here is 0 or 1.
    assertEquals("[hasStructure 1, hasDisease 1, hasExpression 1, hasMutagenesis 0, hasProteomic 1]", masters.getFilters().toString());
    SearchResultCollection<Publication> pubs = inTx(s -> search.searchBeans(Publication.class, q("all", "brca1")));
    assertEquals(Arrays.asList(201L), pubs.getEntityIds());
    assertEquals("[usedAsEvidence 1, isLargeScale 0, computed 0]", pubs.getFilters().toString());
    // Highlighting the one publication id with the same query gives one result.
    assertEquals(1, inTx(s -> search.highlightResults(Publication.class, Arrays.asList(201L), q("all", "brca1"))).size());
  }

  @Test
  public void suggestsWordsOfTheIndex() {
    // name_identifier also completes from its OR fields main_name and gene_name
    assertEquals(Arrays.asList("brca1"), inTx(s -> suggest.autoComplete(MasterIdentifier.class, "name_identifier", "brca")));
    // The overload with a fifth argument still returns the single word tumor from the function
    // field.
    assertEquals(Arrays.asList("tumor"), inTx(s -> suggest.autoComplete(MasterIdentifier.class, "function", "tum", 5)));
    // suggestSimilar returns close words from the index, so the misspelled brca2 gives brca1 and
    // livre below gives liver.
    assertEquals(Arrays.asList("brca1"), inTx(s -> suggest.suggestSimilar(MasterIdentifier.class, "gene_name", "brca2")));
    assertEquals(Arrays.asList("liver"), inTx(s -> suggest.suggestSimilar(CvTerm.class, "main_name", "livre")));
  }

  @Test
  public void reindexesOneMasterAfterAnEdit() throws Exception {
    // Before the edit, no master has this synonym.
    assertEquals(Integer.valueOf(0), inTx(s -> search.searchCount(MasterIdentifier.class, q("name_identifier", "phosphoprotein"))));
    // The synonym row is added with SQL for identifier 2, the master returned as id 2 above, and
    // only that master is then re-indexed by its accession.
    DbTestSupport.sql("insert into nextprot.identifier_synonyms (identifier_synonym_id, hbn_version, synonym_name, "
        + "cv_synonym_type_id, is_main, identifier_id) values (99, 0, 'Phosphoprotein p53', 1, false, 2)");
    indexService.indexOneMaster("NX_P04637");
    assertEquals(Arrays.asList(2L), inTx(s -> search.searchBeanIds(MasterIdentifier.class, q("name_identifier", "phosphoprotein"))));
    // The accession itself is also matched through the name_identifier field.
    assertEquals(Integer.valueOf(1), inTx(s -> search.searchCount(MasterIdentifier.class, q("name_identifier", "NX_P04637"))));
  }
}
