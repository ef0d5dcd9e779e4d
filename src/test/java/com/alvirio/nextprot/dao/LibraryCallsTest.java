/*
 * Runs the library's DAO calls against a small set of hand-made entries. Before each test the
 * database is emptied and the entry SQL script is executed, so every test sees only the script's
 * rows. Export by chromosome, term-to-entry connections and the entry-page look-ups are each
 * checked against the counts, ids and names in that script. Several look-ups throw
 * DataRetrievalFailureException when nothing matches instead of returning an empty list, and the
 * tests expect this with a try, fail and catch pattern.
 */
package com.alvirio.nextprot.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.hibernate.SessionFactory;
import org.junit.Before;
import org.junit.Test;
import org.springframework.dao.DataRetrievalFailureException;
import org.unitils.spring.annotation.SpringBeanByType;

import com.alvirio.nextprot.DbTestSupport;
import com.alvirio.nextprot.commons.db.BaseDbUnitTests;
import com.alvirio.nextprot.dao.annotation.AnnotationDAO;
import com.alvirio.nextprot.dao.connect.ConnectDAO;
import com.alvirio.nextprot.dao.cv.CvTermDAO;
import com.alvirio.nextprot.dao.cv.CvTermPathDAO;
import com.alvirio.nextprot.dao.export.ExportDAO;
import com.alvirio.nextprot.dao.identifier.MasterIdentifierDAO;
import com.alvirio.nextprot.dao.interaction.InteractionDAO;
import com.alvirio.nextprot.dao.partnership.PartnershipDAO;
import com.alvirio.nextprot.dao.resource.DbXrefDAO;
import com.alvirio.nextprot.dao.resource.PublicationDAO;
import com.alvirio.nextprot.dao.tag.ObjectiveTagDAO;
import com.alvirio.nextprot.dao.tag.ObjectiveTagRelationshipDAO;
import com.alvirio.nextprot.dao.tag.TagMatchDTO;
import com.alvirio.nextprot.dao.tracking.DataReleaseDAO;
import com.alvirio.nextprot.dao.view.CvTermViewDAO;
import com.alvirio.nextprot.dao.view.MasterIdentifierShortViewDAO;
import com.alvirio.nextprot.datamodel.annotation.dto.CosmicVariantDTO;
import com.alvirio.nextprot.datamodel.annotation.dto.ExpressionDTO;
import com.alvirio.nextprot.datamodel.annotation.dto.FeatureDTO;
import com.alvirio.nextprot.datamodel.annotation.dto.Result;
import com.alvirio.nextprot.datamodel.annotation.dto.SubcellularLocationDTO;
import com.alvirio.nextprot.datamodel.connect.Connections;
import com.alvirio.nextprot.datamodel.connect.TermCategoryStatistics;
import com.alvirio.nextprot.datamodel.cv.CvTerm;
import com.alvirio.nextprot.datamodel.export.Chromosome;
import com.alvirio.nextprot.datamodel.identifier.MasterIdentifier;
import com.alvirio.nextprot.datamodel.interaction.Interaction;
import com.alvirio.nextprot.datamodel.interaction.InteractionDTO;
import com.alvirio.nextprot.datamodel.partnership.PartnershipDTO;
import com.alvirio.nextprot.datamodel.resource.DbXref;
import com.alvirio.nextprot.datamodel.type.annotation.AnnotationCategory;
import com.alvirio.nextprot.datamodel.type.cv.CvTermCategory;
import com.alvirio.nextprot.datamodel.type.cv.PublicationType;
import com.alvirio.nextprot.datamodel.type.cv.QualityQualifier;
import com.alvirio.nextprot.datamodel.type.cv.Status;
import com.alvirio.nextprot.datamodel.type.experiment.ExperimentType;
import com.alvirio.nextprot.datamodel.type.tag.EntityType;

/** The library calls (export, connections, entry-page look-ups) on the hand-made entries of data/lib/entry.sql. */
public class LibraryCallsTest extends BaseDbUnitTests {

  /**
   * Used only to reach the current session's JDBC connection, through which the script runs.
   */
  @SpringBeanByType private SessionFactory sessionFactory;
  @SpringBeanByType private ExportDAO exportDAO;
  @SpringBeanByType private ConnectDAO connectDAO;
  @SpringBeanByType private CvTermPathDAO cvTermPathDAO;
  @SpringBeanByType private CvTermDAO cvTermDAO;
  @SpringBeanByType private MasterIdentifierDAO masterDAO;
  @SpringBeanByType private MasterIdentifierShortViewDAO masterViewDAO;
  @SpringBeanByType private CvTermViewDAO cvTermViewDAO;
  @SpringBeanByType private AnnotationDAO annotationDAO;
  @SpringBeanByType private InteractionDAO interactionDAO;
  @SpringBeanByType private PartnershipDAO partnershipDAO;
  @SpringBeanByType private DbXrefDAO dbXrefDAO;
  @SpringBeanByType private PublicationDAO publicationDAO;
  @SpringBeanByType private ObjectiveTagDAO tagDAO;
  @SpringBeanByType private ObjectiveTagRelationshipDAO tagRelationshipDAO;
  @SpringBeanByType private DataReleaseDAO dataReleaseDAO;
  @SpringBeanByType private BeanDAO beanDAO;

  @Before
  @SuppressWarnings("deprecation")
  public void insertEntries() throws Exception {
    // Emptied first, so earlier tests and earlier loads leave no rows behind.
    DbTestSupport.emptyDatabase();
    String sql = DbTestSupport.resourceText("/data/lib/entry.sql");
    // The whole script runs as one statement on the session's raw connection; Session.connection()
    // is deprecated, hence the suppressed warning.
    sessionFactory.getCurrentSession().connection().createStatement().execute(sql);
  }

  @Test
  public void exportsMastersByChromosome() {
    List<Chromosome> all = exportDAO.exportChromosome();
    assertEquals(2, all.size()); // the obsolete master 3 is left out
    // The expected first entry is the chromosome 1 gene, NX_ENSG01.
    Chromosome c = all.get(0);
    assertEquals("NX_ENSG01", c.getGeneUniqueName());
    assertEquals("XYZ", c.getGeneName()); // the master gene name that the gene also has
    assertEquals("1p36.33", c.getChromosomeLocation());
    assertEquals(Integer.valueOf(100), c.getStartPosition());
    assertEquals("protein level", c.getProteinEvidence());
    // The flags for proteomic, antibody, structure and disease data are compared together as one
    // list.
    assertEquals(Arrays.asList(true, true, true, true), Arrays.asList(c.getProteomic(), c.getAntibody(), c.getStructure(), c.getDisease()));
    // Counts compared as one list: 2 isoforms, 1 variant, 2 PTMs.
    assertEquals(Arrays.asList(2, 1, 2), Arrays.asList(c.getIsoforms(), c.getVariants(), c.getPtms()));
    // The same export filtered to chromosome X.
    List<Chromosome> x = exportDAO.exportChromosome("X");
    assertEquals("NX_P00002", x.get(0).getMasterUniqueName());
    assertNull(x.get(0).getStartPosition()); // start equals end
    assertEquals(Boolean.FALSE, x.get(0).getProteomic());
    // Only master 1 lies on chromosome 1.
    assertEquals(Arrays.asList(1L), exportDAO.exportMasterIdentifierIdByChromosome("1"));
    // A chromosome with no master makes the call throw instead of returning an empty list.
    try {
      exportDAO.exportMasterIdentifierIdByChromosome("7");
      fail();
    } catch (DataRetrievalFailureException e) {
      // no master on chromosome 7
    }
  }

  @Test
  public void connectsTermsAndEntries() {
    List<Connections> connections = connectDAO.findCvTermsLinkedToMasterIdentifiers(Arrays.asList(1L, 2L), CvTermCategory.GO_MOLECULAR_FUNCTION);
    // Sorted by entity id, so index 0 and index 1 point to the same masters whatever order the
    // query returns.
    Collections.sort(connections, (a, b) -> a.getEntityId().compareTo(b.getEntityId()));
    // Master 1 is linked directly to terms 1011 and 1012, and through them indirectly to 1010.
    assertEquals(Arrays.asList(1011L, 1012L), connections.get(0).getDirectlyConnectedEntityIds());
    assertEquals(Arrays.asList(1010L), connections.get(0).getIndirectlyConnectedEntityIds());
    // The second master is linked directly to 1010 and 1012 and has no indirect links.
    assertEquals(Arrays.asList(1010L, 1012L), connections.get(1).getDirectlyConnectedEntityIds());
    assertEquals(0, connections.get(1).getIndirectlyConnectedEntityIds().size());
    // with at most one master per term, only kinase activity (master 1) is left
    connections = connectDAO.findCvTermsLinkedToMasterIdentifiers(Arrays.asList(1L, 2L), CvTermCategory.GO_MOLECULAR_FUNCTION, 1);
    assertEquals(1, connections.size());
    assertEquals(Arrays.asList(1011L), connections.get(0).getDirectlyConnectedEntityIds());
    // Only the molecular function row is checked; if that category were missing from the result,
    // nothing would be asserted.
    for (TermCategoryStatistics s : connectDAO.countMastersConnectedToCvTermCategory()) {
      if (s.getCategory() == CvTermCategory.GO_MOLECULAR_FUNCTION) assertEquals(Integer.valueOf(2), s.getConnectedCount());
    }
    // The first ancestor of term 1011 is term 1010.
    assertEquals(Long.valueOf(1010), cvTermPathDAO.findAncestors(cvTermDAO.getById(1011L)).get(0).getObject().getId());
    // both masters under molecular function, sorted by main name (Alpha protein, Zeta protein)
    assertEquals(Arrays.asList(2L, 1L), masterDAO.getAllMasterIdsLinkedToCvTermHierarchy("GO:0000001"));
    // The accession is given in lower case here and still counts one master.
    assertEquals(1, masterDAO.countMastersIdsLinkedToCvTermHierarchy("go:0000002"));
    // The publication is passed by its id as a string, and both masters are linked to it.
    assertEquals(Arrays.asList(1L, 2L), masterDAO.getAllMasterIdsLinkedToPublication("200"));
    // The result is a map keyed by master id; the list for master 1 holds 1 and 5.
    assertEquals(Arrays.asList(1L, 5L), masterDAO.getAllMasterAndAnnotIdsLinkedToPublication("200").get(1L));
  }

  @Test
  public void looksUpEntryPages() {
    // The view row of master 1 reports 2 isoforms.
    assertEquals(Integer.valueOf(2), masterViewDAO.findByIds(Arrays.asList(1L)).get(0).getIsoformNum());
    // The view row of term 1010 reports 2 linked proteins.
    assertEquals(Integer.valueOf(2), cvTermViewDAO.findByIds(Arrays.asList(1010L)).get(0).getAllLinkedProteins());

    // Master NX_P00001 has 3 PTMs; the first is checked for both its modification accession and
    // its evidence code.
    List<FeatureDTO> ptms = annotationDAO.findPtmByIsoform("NX_P00001");
    assertEquals(3, ptms.size());
    assertEquals("PTM-0253", ptms.get(0).getModification().getAccession());
    assertEquals("ECO:0000006", ptms.get(0).getEco());
    assertEquals("glycosylation site", ptms.get(1).getModification().getCvName()); // no cv term: the type name
    // Asked by isoform accession, the first PTM of isoform 2 is at position 20.
    assertEquals(Integer.valueOf(20), annotationDAO.findPtmByIsoform("NX_P00001-2").get(0).getPosition().getFirstPosition());
    // NX_P00001 has no region, so the call throws.
    try {
      annotationDAO.findRegionByIsoform("NX_P00001");
      fail();
    } catch (DataRetrievalFailureException e) {
      // no region
    }
    // The first variant carries two identifiers.
    assertEquals(2, annotationDAO.findVariantByIsoform("NX_P00001").get(0).getIdentifiers().size());
    CosmicVariantDTO cosmic = annotationDAO.findCosmicVariantByIsoform("NX_P00001").get(0);
    assertEquals("carcinoma", cosmic.getBiologicalModels().get(0).getCvHistologyType().getCvName());
    assertEquals("TS-0564", cosmic.getBiologicalModels().get(0).getCvAnatomyType().getAccession());
    // Asked with the master's accession, the second location carries the accession of isoform
    // NX_P00001-2.
    SubcellularLocationDTO location = annotationDAO.findSubcellularByIsoform("NX_P00001").get(1);
    assertEquals("NX_P00001-2", location.getIsoformAccession());
    assertEquals("SL-9903", location.getTopology().getAccession());
    ExpressionDTO expression = annotationDAO.findExpression("NX_P00001-1").get(0);
    assertEquals("Adult", expression.getStage());
    assertEquals(QualityQualifier.SILVER, expression.getQuality());
    assertEquals(Result.HIGH, expression.getExperimentalEvidence().getResult());
    assertEquals(ExperimentType.EXPRESSION_BASED_ON_AB, expression.getExperimentalEvidence().getMethod());

    // Source name and interactant name are joined per row, so both the pairing and the order are
    // checked in one list.
    List<String> interactants = new ArrayList<String>();
    for (InteractionDTO dto : interactionDAO.findProteinsInteractingWithMaster(1L)) {
      interactants.add(dto.getInteractantSource().getUniqueName() + " " + dto.getInteractantName());
    }
    // self interaction first, then the foreign partner, then the isoform's partner master 2
    assertEquals(Arrays.asList("NX_P00001 ABC1", "NX_P00001 FOO", "NX_P00001-1 DEF2"), interactants);
    PartnershipDTO partner = partnershipDAO.findProteinsInteractingWithMaster(1L).first();
    assertEquals("DEF2", partner.getInteractantName()); // the obsolete partnership 2 is left out
    // The partner's source cross-reference is EBI-1.
    assertEquals("EBI-1", partner.getSourceXref().getAccession());

    List<String> xrefs = new ArrayList<String>();
    // Accessions are collected in the order the DAO returns them.
    for (DbXref xref : dbXrefDAO.findLinkedToIdentifierAndByCvDatabases("NX_P00001", Arrays.asList("PDB", "Ensembl", "HPA"))) {
      xrefs.add(xref.getAccession());
    }
    // The expected order does not follow the order of the database names passed in: Ensembl, then
    // HPA, then PDB.
    assertEquals(Arrays.asList("ENSG01", "ENST01", "ENSP01", "HPA000001", "1ABC"), xrefs);
    assertEquals("probe_1", dbXrefDAO.findArrayProbesForMasterIdentifier("NX_P00001").get(0).getAccession());
    // Master 1's annotations are linked to the COSMIC cross-reference COSM1.
    assertEquals("COSM1", dbXrefDAO.findDbXrefLinkedToAnnotationsByIdentifierId(1L).get(0).getAccession());
    // Master 2's annotations have no cross-reference, so the call throws.
    try {
      dbXrefDAO.findDbXrefLinkedToAnnotationsByIdentifierId(2L);
      fail();
    } catch (DataRetrievalFailureException e) {
      // the annotations of master 2 have no xref
    }
    // With null type and datasource filters, all three publications of master 1 come back, in the
    // order 201, 200, 202 rather than by id.
    assertEquals(Arrays.asList(201L, 200L, 202L), publicationDAO.findSortedPublicationIdsByIdentifier(1L, null, null));
    // linked by Uniprot and not by another datasource
    assertEquals(Arrays.asList(200L), publicationDAO.findSortedPublicationIdsByIdentifier(1L,
        Arrays.asList(PublicationType.ARTICLE), Arrays.asList("Uniprot"), true));
    // The map is keyed by publication id; publication 200 backs a modification and a tissue
    // annotation.
    Map<Long, List<AnnotationCategory>> evidences = publicationDAO.findAllEvidencesForMaster(1L);
    assertEquals(Arrays.asList(AnnotationCategory.AMINO_ACID_MODIF, AnnotationCategory.TISSUE), evidences.get(200L));
    // Here the map is keyed the other way: the categories of master 1 for publication 201.
    assertEquals(Arrays.asList(AnnotationCategory.DISEASE, AnnotationCategory.SEQ_VARIANT), publicationDAO.findAllEvidencesForPublication(201L).get(1L));

    assertEquals(3, cvTermDAO.countByCategory(CvTermCategory.GO_MOLECULAR_FUNCTION));
    // The lower-case accession finds term 1011.
    assertEquals(Long.valueOf(1011), cvTermDAO.findAllByAccessionNumber("go:0000002", CvTermCategory.GO_MOLECULAR_FUNCTION).getId());
    // Only the valid PTM terms are counted: 1.
    assertEquals(1, cvTermDAO.findAllByCategory(CvTermCategory.UNIPROT_PTM, Status.VALID).size());
    // Terms of master NX_P00001 whose level property is "leaf"; the first is kinase activity.
    List<CvTerm> terms = cvTermDAO.findLinkedToIdentifierByCategoryAndProperty("NX_P00001", CvTermCategory.GO_MOLECULAR_FUNCTION, "level", Arrays.asList("leaf"));
    assertEquals("kinase activity", terms.get(0).getCvName());

    assertEquals(2, tagDAO.countObjectiveTags(EntityType.MASTER));
    assertEquals(2, tagRelationshipDAO.countObjectiveTagRelationships(EntityType.KEYWORD, EntityType.MASTER));
    // Matches between the tags of beans 1 and 2 as CV terms and master tags; the first is Kinase,
    // with 2 occurrences.
    TagMatchDTO match = tagDAO.listTagMatchesFromBeanIdsAndTypes(Arrays.asList(1L, 2L), EntityType.CV_TERM, EntityType.MASTER).get(0);
    assertEquals("Kinase", match.getEntityName());
    assertEquals(Integer.valueOf(2), match.getNbOccurences());

    assertEquals("2020_01", dataReleaseDAO.findByDataNameAndVersion("uniprot", "2020_01").getReleaseVersion());
    // The partial name "nipro" still finds one valid release.
    assertEquals(1, dataReleaseDAO.findByDataNameLikeAndStatus("nipro", Status.VALID).size());
    assertNotNull(dataReleaseDAO.getNextprotLastUpdateDate());

    // All three masters are counted, including obsolete master 3, which the chromosome export
    // leaves out.
    assertEquals(3, beanDAO.getAllIds(MasterIdentifier.class).size());
    // Run last, so the removal cannot change the interaction look-ups above; 2 interactions remain
    // after it.
    beanDAO.removeById(Interaction.class, 3L);
    assertEquals(2, beanDAO.getAllIds(Interaction.class).size());
  }
}
