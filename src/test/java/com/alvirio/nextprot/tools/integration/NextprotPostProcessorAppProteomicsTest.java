package com.alvirio.nextprot.tools.integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.alvirio.nextprot.DbTestSupport;
import com.alvirio.nextprot.exception.LoaderException;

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
 * The proteomics steps of NextprotPostProcessorApp on data/post2: the vocabulary (data/cv and the keyword / PTM
 * terms of
 * data/post2/terms.xml), two peptides of PeptideAtlas and their mappings on the master through NextprotLoaderApp;
 * the master, its isoform, the property names and two HPA antibodies by JDBC (data/post2/master.sql).
 */
public class NextprotPostProcessorAppProteomicsTest {

  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();

  private static Properties saved;
  private static String data;
  private static String properties;

  @BeforeClass
  public static void files() throws Exception {
    saved = (Properties) System.getProperties().clone();
    DbTestSupport.properties();
    data = new File(NextprotPostProcessorAppProteomicsTest.class.getResource("/data/post2/master.sql").toURI())
        .getParentFile().getParent();
    properties = DbTestSupport.propertiesFile(tmp.getRoot());
  }

  @AfterClass
  public static void restore() {
    System.setProperties(saved);
  }

  @Before
  public void fixture() throws Exception {
    DbTestSupport.emptyDatabase();
    NextprotLoaderApp app = new NextprotLoaderApp();
    app.setRepositoryPath(data);
    DbTestSupport.loadCv(app, "cv/databases.xml", "DATABASE", "cv/datasources.xml", "DATASOURCE", "cv/terms.xml",
        "DEFAULT", "post2/terms.xml", "DEFAULT");
    DbTestSupport.sqlFile("/data/post2/master.sql");
    DbTestSupport.setEnumOption(app, "DataType", "ENTRY");
    app.setPeptidesFileName("post2/peptides.xml");
    app.execute();
    DbTestSupport.setEnumOption(app, "DataType", "MAPPING");
    app.setPeptidesFileName("post2/mappings.xml");
    app.execute();
  }

  /** Both peptides proteotypic and natural; two proteotypic peptides of 9+ aa make PE "protein level". */
  @Test
  public void peptidePropertiesThenProteinExistence() throws Exception {
    post("-allentries", "-peptideproperties");
    assertEquals("[NX_PEPT00000001 1 is natural=Y, NX_PEPT00000001 1 is proteotypic=Y, NX_PEPT00000001 1 is "
        + "synthetic=N, NX_PEPT00000002 1 is natural=Y, NX_PEPT00000002 1 is proteotypic=Y, NX_PEPT00000002 1 is "
        + "synthetic=N]", properties("PEPT"));
    post("-nextprotentries", "post2/entries.txt", "-proteomicspostprocessing", "-datatype", "proteinExistence");
    assertEquals("[NX_P12345 1 is unconfirmed PE1=N, NX_P12345 1 proteinExistence=protein level/protein level, "
        + "NX_Q99999 1 is unconfirmed PE1=N, NX_Q99999 1 proteinExistence=uncertain/uncertain]",
        properties("^NX_(P12345|Q99999)$"));
  }

  /**
   * Rules: a peptide without evidence becomes OBSOLETE and, without a master, loses its properties; one
   * proteotypic peptide of 9+ aa only flags the PE as unconfirmed.
   */
  @Test
  public void peptideWithoutEvidenceNorMaster() throws Exception {
    String pept2 = "(select identifier_id from nextprot.sequence_identifiers where unique_name = 'NX_PEPT00000002')";
    DbTestSupport.sql("delete from nextprot.identifier_resource_assoc where identifier_id = " + pept2 + "; delete from "
        + "nextprot.mapping_positions where mapping_annotation_id in (select mapping_annotation_id from "
        + "nextprot.mapping_annotations where mapped_identifier_id = " + pept2 + "); delete from "
        + "nextprot.mapping_annotations where mapped_identifier_id = " + pept2 + "; insert into "
        + "nextprot.identifier_properties(identifier_property_id, hbn_version, cv_property_name_id, property_value, "
        + "identifier_id) select 9002, 0, 51, 'Y', " + pept2);
    post("-allentries", "-peptideproperties");
    assertEquals("[NX_PEPT00000001 1 is natural=Y, NX_PEPT00000001 1 is proteotypic=Y, NX_PEPT00000001 1 is "
        + "synthetic=N, NX_PEPT00000002 2 -]", properties("PEPT"));
    post("-nextprotentries", "post2/entries.txt", "-proteomicspostprocessing", "-datatype", "proteinExistence");
    assertEquals("[NX_P12345 1 is unconfirmed PE1=Y, NX_P12345 1 proteinExistence=transcript level/transcript level]",
        properties("^NX_P12345$"));
  }

  /**
   * The phosphotyrosine of the proteotypic peptide becomes a master feature on the isoform (Y5), derived
   * from the peptide feature; its PTM term maps to the keyword Phosphoprotein, which NextProt adds to the master.
   */
  @Test
  public void featuresThenKeywords() throws Exception {
    post("-nextprotentries", "post2/entries.txt", "-proteomicspostprocessing", "-datatype", "feature", "-datasource",
        "PeptideAtlas");
    assertEquals("[AN_NX_PEPT00000001_000001 derived into AN_P12345_000001]", DbTestSupport.column("select s.unique_name || ' derived "
        + "into ' || o.unique_name from nextprot.annotation_relationships r join nextprot.annotations s on "
        + "s.annotation_id = r.subject_annotation_id join nextprot.annotations o on o.annotation_id = "
        + "r.object_annotation_id where r.cv_relationship_type_id = 4"));
    post("-nextprotentries", "post2/entries.txt", "-proteomicspostprocessing", "-datatype", "keyword");
    assertEquals("[NX_P12345 modified residue Phosphotyrosine PeptideAtlas 12-15 NX_P12345-1:4-5, NX_P12345 uniprot "
        + "keyword Phosphoprotein NextProt  NX_P12345-1:]", annotations());
  }

  /**
   * The peptide without isoform mapping is mapped again (datasource of its master mapping); then the peptide features
   * follow.
   */
  @Test
  public void peptideMappings() throws Exception {
    String isoformMapping = "select mapping_annotation_id from nextprot.mapping_annotations where "
        + "cv_mapping_annotation_type_id = 5 and mapped_identifier_id = (select identifier_id from "
        + "nextprot.sequence_identifiers where unique_name = 'NX_PEPT00000002')";
    DbTestSupport.sql("delete from nextprot.mapping_positions where mapping_annotation_id in (" + isoformMapping + "); delete from "
        + "nextprot.mapping_annotations where mapping_annotation_id in (" + isoformMapping + ")");
    post("-nextprotentries", "post2/entries.txt", "-mappingprocessing", "-datatype", "peptide");
    assertEquals("[NX_P12345 NX_PEPT00000001 7 r1 NextProt 9-42, NX_P12345 NX_PEPT00000002 7 r1 NextProt 54-87, "
        + "NX_P12345-1 NX_PEPT00000001 5 r1 - 3-14, NX_P12345-1 NX_PEPT00000002 5 r1 NextProt 18-29]",
        mappings("PEPT"));
    assertEquals("[NX_P12345 modified residue Phosphotyrosine PeptideAtlas 12-15 NX_P12345-1:4-5]", annotations());
  }

  /**
   * The isoform positions of the antibody and peptide mappings are derived again from their master
   * positions; the HPA antibody that aligns nowhere loses its mappings, the other one's is stamped Uniprot.
   */
  @Test
  public void mappingPatchThenAntibodyMappings() throws Exception {
    DbTestSupport.sql("update nextprot.mapping_positions set first_pos = 0, last_pos = 1 where mapping_annotation_id = (select "
        + "mapping_annotation_id from nextprot.mapping_annotations where cv_mapping_annotation_type_id = 5 and "
        + "mapped_identifier_id = (select identifier_id from nextprot.sequence_identifiers where unique_name = "
        + "'NX_PEPT00000001'))");
    post("-allentries", "-mappingpatch");
    assertEquals("[NX_P12345-1 HPA000001 4 r0 - 6-22, NX_P12345-1 HPA000002 4 r0 - 0-16, NX_P12345-1 NX_PEPT00000001 "
        + "5 r1 - 3-14, NX_P12345-1 NX_PEPT00000002 5 r1 - 18-29]", mappings("NX_P12345-1"));
    post("-allentries", "-mappingprocessing", "-datatype", "antibody");
    assertEquals("[NX_P12345 HPA000001 6 r0 Uniprot 18-66, NX_P12345-1 HPA000001 4 r0 - 6-22]", mappings("HPA"));
  }

  /** An unknown -datatype (matched case-sensitively) stops the step before any entry. */
  @Test
  public void unknownDatatype() throws Exception {
    try {
      post("-allentries", "-proteomicspostprocessing", "-datatype", "Feature", "-datasource", "PeptideAtlas");
      fail();
    } catch (LoaderException e) {
      assertEquals("Datatype Feature unknown (feature, keyword or proteinExistence) !!!", e.getMessage());
    }
    assertEquals("[]", annotations());
  }

  /** Properties of the identifiers whose unique name matches the regex: name, status, property=value[/cv value]. */
  private static String properties(String regex) throws Exception {
    return DbTestSupport.column("select s.unique_name || ' ' || s.cv_status_id || ' ' || coalesce(n.cv_name || '=' || "
        + "i.property_value || coalesce('/' || v.cv_value, ''), '-') from nextprot.sequence_identifiers s left join "
        + "nextprot.identifier_properties i on i.identifier_id = s.identifier_id left join "
        + "nextprot.cv_property_names n on n.cv_id = i.cv_property_name_id left join nextprot.cv_property_values v on "
        + "v.cv_id = i.cv_property_value_id where s.unique_name ~ '" + regex + "' order by 1");
  }

  /** Master annotations: type, term, datasource, positions on the master, isoform:positions. */
  private static String annotations() throws Exception {
    return DbTestSupport.column("select s.unique_name || ' ' || t.cv_name || ' ' || c.cv_name || ' ' || d.cv_name || ' ' || "
        + "coalesce((select string_agg(f.first_pos || '-' || f.last_pos, ',') from "
        + "nextprot.identifier_feature_positions f where f.annotation_id = a.annotation_id), '') || ' ' || (select "
        + "string_agg(i.unique_name || ':' || coalesce((select string_agg(q.first_pos || '-' || q.last_pos, ',') from "
        + "nextprot.protein_feature_positions q where q.annotation_protein_assoc_id = p.assoc_id), ''), ',') from "
        + "nextprot.annotation_protein_assoc p join nextprot.sequence_identifiers i on i.identifier_id = "
        + "p.identifier_id where p.annotation_id = a.annotation_id) from nextprot.annotations a join "
        + "nextprot.sequence_identifiers s on s.identifier_id = a.identifier_id and s.cv_type_id = 1 join "
        + "nextprot.cv_terms t on t.cv_id = a.cv_annotation_type_id join nextprot.cv_terms c on c.cv_id = a.cv_term_id "
        + "join nextprot.cv_datasources d on d.cv_id = a.datasource_id order by 1");
  }

  /** Mappings (not of isoforms on masters) naming the text: reference, mapped, type, rank, datasource, positions. */
  private static String mappings(String text) throws Exception {
    return DbTestSupport.column("select s.unique_name || ' ' || p.unique_name || ' ' || m.cv_mapping_annotation_type_id || ' r' || "
        + "m.rank || ' ' || coalesce(d.cv_name, '-') || ' ' || (select string_agg(q.first_pos || '-' || q.last_pos, "
        + "',') from nextprot.mapping_positions q where q.mapping_annotation_id = m.mapping_annotation_id) from "
        + "nextprot.mapping_annotations m join nextprot.sequence_identifiers s on s.identifier_id = "
        + "m.reference_identifier_id join nextprot.sequence_identifiers p on p.identifier_id = m.mapped_identifier_id "
        + "left join nextprot.cv_datasources d on d.cv_id = m.datasource_id where s.unique_name || ' ' || "
        + "p.unique_name like '%" + text + "%' and m.cv_mapping_annotation_type_id <> 1 order by 1");
  }

  private static void post(String... args) throws Exception {
    List<String> all = new ArrayList<String>(Arrays.asList("-repositorypath", data, "-propertiesfile", properties));
    all.addAll(Arrays.asList(args));
    NextprotPostProcessorApp.main(all.toArray(new String[all.size()]));
  }

}
