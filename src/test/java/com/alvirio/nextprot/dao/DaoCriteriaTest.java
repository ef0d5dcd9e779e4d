/*
 * Checks that DAO criteria queries filter cv terms and master identifiers by their enum-valued
 * category and status. Three terms and two masters are saved and flushed, then each query result
 * is compared with the rows that should match.
 */
package com.alvirio.nextprot.dao;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.alvirio.nextprot.commons.db.BaseDbIntegrationTests;
import com.alvirio.nextprot.dao.cv.CvTermDAO;
import com.alvirio.nextprot.dao.identifier.MasterIdentifierDAO;
import com.alvirio.nextprot.datamodel.cv.CvDatabase;
import com.alvirio.nextprot.datamodel.cv.CvTerm;
import com.alvirio.nextprot.datamodel.identifier.MasterIdentifier;
import com.alvirio.nextprot.datamodel.resource.DbXref;
import com.alvirio.nextprot.datamodel.type.cv.CvTermCategory;
import com.alvirio.nextprot.datamodel.type.cv.Status;

/** Criteria queries on enum properties (Spring TestContext, rolled back). */
public class DaoCriteriaTest extends BaseDbIntegrationTests {

  @Autowired private BeanDAO beanDAO;
  @Autowired private CvTermDAO cvTermDAO;
  @Autowired private MasterIdentifierDAO masterIdentifierDAO;

  /**
   * The xref is saved before the term that refers to it; its accession is the upper-cased term
   * name, so each term gets a distinct accession.
   */
  private CvTerm term(String name, CvDatabase db, CvTermCategory category, Status status) {
    DbXref xref = new DbXref(name.toUpperCase(), db);
    beanDAO.save(xref);
    CvTerm term = new CvTerm(name, category);
    term.setStatus(status);
    term.addDbXref(xref);
    cvTermDAO.save(term);
    return term;
  }

  /**
   * Sets only the unique name and status, the two values the queries below look at.
   */
  private MasterIdentifier master(String uniqueName, Status status) {
    MasterIdentifier master = new MasterIdentifier(uniqueName);
    master.setStatus(status);
    masterIdentifierDAO.save(master);
    return master;
  }

  @Test
  public void criteriaFilterOnEnumProperties() {
    CvDatabase db = new CvDatabase("TestDb");
    beanDAO.save(db);
    CvTerm valid = term("kinase", db, CvTermCategory.UNIPROT_KW, Status.VALID);
    term("old", db, CvTermCategory.UNIPROT_KW, Status.OBSOLETE);
    term("transferase", db, CvTermCategory.ENZYME, Status.VALID);
    MasterIdentifier validMaster = master("NX_P99999", Status.VALID);
    master("NX_P88888", Status.OBSOLETE);
    // Writes the pending saves to the database before the queries run.
    beanDAO.flush();

    // Of the three terms only "kinase" is both UNIPROT_KW and VALID; "old" fails on status and
    // "transferase" on category.
    assertEquals(Arrays.asList(valid), cvTermDAO.findAllByCategory(CvTermCategory.UNIPROT_KW, Status.VALID));
    // Counting by category alone ignores status, so both UNIPROT_KW terms count, VALID and
    // OBSOLETE: 2.
    assertEquals(2, cvTermDAO.countByCategory(CvTermCategory.UNIPROT_KW));
    // No saved master is FAILED, so only the VALID master's id is expected; the OBSOLETE one is
    // left out.
    assertEquals(Arrays.asList(validMaster.getId()),
        masterIdentifierDAO.getAllMasterIds(new Status[] { Status.VALID, Status.FAILED }));
    // NX_P88888 was saved too but is OBSOLETE, and the expected list holds only NX_P99999.
    assertEquals(Arrays.asList("NX_P99999"), masterIdentifierDAO.findAllUniqueNames());
  }
}
