/*
 * Checks that terms saved through the DAOs can be found by id through the search index once it is
 * built. Two keyword terms are saved, each with its own cross-reference to one shared database,
 * and the session is flushed before the index is built. The same two ids are then queried three
 * ways. The test expects one match for a single id, none when two ids go to the single-field form,
 * and both terms from the form that takes an array of fields.
 */
package com.alvirio.nextprot.dao;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.unitils.spring.annotation.SpringBeanByType;

import com.alvirio.nextprot.commons.db.BaseSearchUnitTests;
import com.alvirio.nextprot.dao.cv.CvTermDAO;
import com.alvirio.nextprot.datamodel.cv.CvDatabase;
import com.alvirio.nextprot.datamodel.cv.CvTerm;
import com.alvirio.nextprot.datamodel.resource.DbXref;
import com.alvirio.nextprot.datamodel.type.cv.CvTermCategory;

/** Saved CV terms go into the Hibernate Search index and come back from a term query (Unitils, rolled back). */
public class DaoSearchTest extends BaseSearchUnitTests {

  @SpringBeanByType private BeanDAO beanDAO;
  @SpringBeanByType private CvTermDAO cvTermDAO;

  @Test
  public void indexesSavedTermsAndFindsThemById() {
    CvDatabase db = new CvDatabase("TestDb");
    // Saved first, so each cross-reference built below refers to a database that is already saved.
    beanDAO.save(db);
    CvTerm[] terms = { new CvTerm("kinase", CvTermCategory.UNIPROT_KW), new CvTerm("lyase", CvTermCategory.UNIPROT_KW) };
    for (CvTerm term : terms) {
      // Each term gets its own cross-reference, built from the term's name and the shared
      // database.
      DbXref xref = new DbXref(term.getCvName(), db);
      beanDAO.save(xref);
      term.addDbXref(xref);
      cvTermDAO.save(term);
    }
    // Pending saves are written before the index is built from them.
    beanDAO.flush();
    buildIndex(CvTerm.class);

    String id0 = terms[0].getId().toString(), id1 = terms[1].getId().toString();
    assertEquals(Arrays.asList(terms[0]), executeQuery(CvTerm.class, "id", new String[] { id0 }));
    // Given one field and two values, the query is expected to match no term, since no term has
    // both ids.
    assertEquals(0, executeQuery(CvTerm.class, "id", new String[] { id0, id1 }).size());
    // The form that takes an array of fields is expected to return both terms for the same two
    // ids.
    assertEquals(2, executeQuery(CvTerm.class, new String[] { "id" }, new String[] { id0, id1 }).size());
  }
}
