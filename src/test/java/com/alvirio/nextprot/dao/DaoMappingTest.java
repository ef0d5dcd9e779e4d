/*
 * Builds one bean of each hierarchy, saves it, then reads it back in a cleared session: a cv term
 * with an xref and a synonym, a master identifier with a synonym and an annotation, and a
 * publication with two authors and an xref. The asserts check enum columns, collection sizes and
 * links in both directions. Several lookups pass lower-cased accessions and database names that
 * were saved in other case.
 */
package com.alvirio.nextprot.dao;

import static org.junit.Assert.assertEquals;

import org.hibernate.SessionFactory;
import org.junit.Test;
import org.unitils.spring.annotation.SpringBeanByType;

import com.alvirio.nextprot.commons.db.BaseDbUnitTests;
import com.alvirio.nextprot.dao.annotation.AnnotationDAO;
import com.alvirio.nextprot.dao.cv.CvTermDAO;
import com.alvirio.nextprot.dao.identifier.MasterIdentifierDAO;
import com.alvirio.nextprot.dao.resource.DbXrefDAO;
import com.alvirio.nextprot.dao.resource.PublicationDAO;
import com.alvirio.nextprot.datamodel.annotation.Annotation;
import com.alvirio.nextprot.datamodel.annotation.AnnotationSynonym;
import com.alvirio.nextprot.datamodel.annotation.GeneralAnnotation;
import com.alvirio.nextprot.datamodel.cv.CvDatabase;
import com.alvirio.nextprot.datamodel.cv.CvTerm;
import com.alvirio.nextprot.datamodel.cv.CvTermSynonym;
import com.alvirio.nextprot.datamodel.identifier.IdentifierSynonym;
import com.alvirio.nextprot.datamodel.identifier.MasterIdentifier;
import com.alvirio.nextprot.datamodel.resource.DbXref;
import com.alvirio.nextprot.datamodel.resource.Publication;
import com.alvirio.nextprot.datamodel.resource.Pubauthor;
import com.alvirio.nextprot.datamodel.type.cv.CvTermCategory;
import com.alvirio.nextprot.datamodel.type.cv.PublicationType;
import com.alvirio.nextprot.datamodel.type.cv.QualityQualifier;
import com.alvirio.nextprot.datamodel.type.cv.Status;
import com.alvirio.nextprot.datamodel.type.cv.SynonymType;

/** The mappings through the DAOs (Unitils, rolled back): one bean of each hierarchy saved and read back. */
public class DaoMappingTest extends BaseDbUnitTests {

  @SpringBeanByType private BeanDAO beanDAO;
  @SpringBeanByType private CvTermDAO cvTermDAO;
  @SpringBeanByType private MasterIdentifierDAO masterIdentifierDAO;
  @SpringBeanByType private AnnotationDAO annotationDAO;
  @SpringBeanByType private DbXrefDAO dbXrefDAO;
  @SpringBeanByType private PublicationDAO publicationDAO;
  /**
   * Used only to clear the current session, so the reads below load from the database instead of
   * returning the objects just saved.
   */
  @SpringBeanByType private SessionFactory sessionFactory;

  @Test
  public void savesAndReadsBackEachHierarchy() {
    CvDatabase db = new CvDatabase("TestDb");
    // The database and then the xref are saved before the term that references them.
    beanDAO.save(db);
    DbXref xref = new DbXref("KW-0418", db);
    beanDAO.save(xref);
    CvTerm saved = new CvTerm("kinase", CvTermCategory.UNIPROT_KW);
    saved.addDbXref(xref);
    saved.addSynonym(new CvTermSynonym("kinase syn", SynonymType.NAME, true));
    cvTermDAO.save(saved);

    MasterIdentifier master = new MasterIdentifier("NX_P99999");
    master.setStatus(Status.VALID);
    master.setQualityQualifier(QualityQualifier.GOLD);
    master.addIdentifierSynonym(new IdentifierSynonym("P99999", SynonymType.ACCESSION_CODE, true));
    GeneralAnnotation annotation = new GeneralAnnotation("AN_P99999_1");
    annotation.setQualityQualifier(QualityQualifier.SILVER);
    annotation.setCvTerm(saved);
    annotation.addSynonym(new AnnotationSynonym("AC-1", SynonymType.ACCESSION_CODE, true));
    // The annotation is never saved on its own, so the test relies on the master's save to store
    // it, as the lookup by its synonym shows.
    master.addAnnotation(annotation);
    masterIdentifierDAO.save(master);

    Publication publication = new Publication(PublicationType.ARTICLE);
    publication.setTitle("A title");
    publication.addAuthor(new Pubauthor("Doe", "John", "J", 1));
    publication.addAuthor(new Pubauthor("Roe", "Jane", "J", 2));
    publication.addDbXref(new DbXref("12345", db));
    // The publication's only xref is saved before the publication that refers to it.
    beanDAO.save(publication.getDbXrefs().iterator().next());
    publicationDAO.save(publication);
    beanDAO.flush();
    // Clearing after the flush means every later read builds new objects from the stored rows, so
    // the checks exercise the mapping.
    sessionFactory.getCurrentSession().clear();

    CvTerm term = cvTermDAO.getById(saved.getId());
    assertEquals(CvTermCategory.UNIPROT_KW, term.getCvTermCategory());
    assertEquals("KW-0418", term.getDbXref().getAccession());
    assertEquals("kinase syn", term.getCvTermSynonyms().iterator().next().getSynonymName());
    // The xref, found by "kw-0418" and "testdb" though saved as "KW-0418" and "TestDb", must point
    // back to the same term.
    assertEquals(term, dbXrefDAO.findByAccessionAndDatabase("kw-0418", "testdb").getCvTerm());

    // Found through the accession synonym P99999 given in lower case, not through the NX_ unique
    // name.
    MasterIdentifier readMaster = masterIdentifierDAO.findByMainAccession("p99999");
    assertEquals(QualityQualifier.GOLD, readMaster.getQualityQualifier());
    assertEquals(1, readMaster.getIdentifierSynonyms().size());
    // Found through its accession synonym; its owner must equal the master read just above.
    Annotation readAnnotation = annotationDAO.findByAccessionNumber("AC-1");
    assertEquals(readMaster, readAnnotation.getSequenceIdentifier());
    assertEquals(QualityQualifier.SILVER, readAnnotation.getQualityQualifier());
    assertEquals(term, readAnnotation.getCvTerm());
    // The master must hold exactly the one annotation added to it.
    assertEquals(1, readMaster.getAnnotations().size());

    Publication readPublication = publicationDAO.getById(publication.getId());
    assertEquals(PublicationType.ARTICLE, readPublication.getPublicationType());
    assertEquals("Doe", readPublication.getPubauthors().iterator().next().getLastName());
    // Both authors added must be read back.
    assertEquals(2, readPublication.getPubauthors().size());
    // The xref saved on its own above must be reachable through the publication.
    assertEquals("12345", readPublication.getDbXrefs().iterator().next().getAccession());
  }
}
