package com.alvirio.nextprot.tools.integration;

import static com.alvirio.nextprot.DbTestSupport.column;
import static com.alvirio.nextprot.DbTestSupport.dataDir;
import static com.alvirio.nextprot.DbTestSupport.identifierXrefs;
import static com.alvirio.nextprot.DbTestSupport.loadCv;
import static com.alvirio.nextprot.DbTestSupport.setEnumOption;
import static com.alvirio.nextprot.DbTestSupport.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.alvirio.nextprot.DbTestSupport;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.orm.ObjectRetrievalFailureException;

/**
 * The patches of NextprotPatchApp (constructor + execute: its main ends with System.exit) on data/patch. The vocabulary
 * (data/cv) and the peptides (data/proteomics) come through NextprotLoaderApp; the master NX_P12345 with two isoforms
 * (33 aa on master positions 0-99, the second with W for I at 12), the antibody NX_HPA000001 mapped on the master and
 * both isoforms and the Uniprot links of master and isoform are written by JDBC (the Swiss-Prot and HPA test files
 * have no master with two isoforms and no antibody sequence named HPA).
 */
public class NextprotPatchAppTest {

  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();

  private static final String UNIPROT = "(select cv_id from nextprot.cv_datasources where cv_name = 'Uniprot')";
  private static final String[] ENTRY = {
      "insert into nextprot.resources(resource_id, hbn_version, cv_resource_type_id) values (9001, 0, 1), (9002, 0, 1),"
          + " (9003, 0, 1)",
      "insert into nextprot.db_xrefs(resource_id, accession, cv_database_id) select r, a, cv_id from "
          + "nextprot.cv_databases join (values (9001, 'HPA000001', 'HPA'), (9002, 'HPA000002', 'HPA'), (9003, 'P12345',"
          + " 'Uniprot')) v(r, a, db) on cv_name = db",
      "insert into nextprot.sequence_identifiers(identifier_id, cv_type_id, hbn_version, unique_name, cv_status_id, "
          + "db_xref_id) values (9001, 1, 0, 'NX_P12345', 1, 9003), (9002, 2, 0, 'NX_P12345-1', 1, null), "
          + "(9003, 2, 0, 'NX_P12345-2', 1, null), (9004, 6, 0, 'NX_HPA000001', 1, 9001)",
      "insert into nextprot.bio_sequences(bio_sequence_id, hbn_version, bio_sequence, identifier_id) values "
          + "(9002, 0, 'MKTAYIAKQRQISFVKSHFSRQLEERLGLIEVQ', 9002), (9003, 0, 'MKTAYIAKQRQWSFVKSHFSRQLEERLGLIEVQ', 9003), "
          + "(9004, 0, 'AKQRQISFVKSHFSRQ', 9004)",
      "insert into nextprot.mapping_annotations(mapping_annotation_id, hbn_version, cv_mapping_annotation_type_id, rank,"
          + " reference_identifier_id, mapped_identifier_id, datasource_id) values (9001, 0, 1, 1, 9001, 9002, null), "
          + "(9002, 0, 1, 1, 9001, 9003, null), (9003, 0, 6, 1, 9001, 9004, " + UNIPROT + "), "
          + "(9004, 0, 4, 1, 9002, 9004, null), (9005, 0, 4, 1, 9003, 9004, null)",
      "insert into nextprot.mapping_positions(mapping_position_id, hbn_version, first_pos, last_pos, "
          + "mapping_annotation_id) values (9001, 0, 0, 99, 9001), (9002, 0, 0, 99, 9002), (9003, 0, 0, 48, 9003)",
      "insert into nextprot.identifier_resource_assoc(assoc_id, hbn_version, datasource_id, identifier_id, resource_id)"
          + " select a, 0, " + UNIPROT + ", i, r from (values (9001, 9001, 9002), (9002, 9002, 9002), "
          + "(9003, 9001, 9003)) v(a, i, r)" };

  private static Properties saved;
  private static String data;

  @BeforeClass
  public static void files() throws Exception {
    saved = (Properties) System.getProperties().clone();
    DbTestSupport.properties();
    data = dataDir();
  }

  @AfterClass
  public static void restore() {
    System.setProperties(saved);
  }

  /** The master's HPA link is replaced by the two of the file (HPA000009 created); the ':' line is skipped. */
  @Test
  public void hpaAccessionMapping() throws Exception {
    vocabulary(false);
    sql(ENTRY);
    NextprotPatchApp app = app();
    app.setHpaAccessionMapping("patch/hpa.txt");
    app.execute();
    assertEquals("[NX_P12345 HPA000001 Uniprot, NX_P12345 HPA000009 Uniprot, NX_P12345 P12345 Uniprot, "
        + "NX_P12345-1 HPA000002 Uniprot]", identifierXrefs());
    assertEquals("[HPA000001, HPA000002, HPA000009]", column("select accession from nextprot.db_xrefs x join "
        + "nextprot.cv_databases d on d.cv_id = x.cv_database_id where d.cv_name = 'HPA' order by 1"));
  }

  /**
   * Error paths: a missing file stops the patch before the delete, so the master links stay;
   * an accession without master fails on its line and rolls back the delete and the links of the lines before it.
   */
  @Test
  public void hpaAccessionMappingErrors() throws Exception {
    vocabulary(false);
    sql(ENTRY);
    NextprotPatchApp app = app();
    app.setHpaAccessionMapping("patch/none.txt");
    try {
      app.execute();
      fail();
    } catch (IllegalStateException e) {
      assertEquals("[NX_P12345 HPA000002 Uniprot, NX_P12345 P12345 Uniprot, NX_P12345-1 HPA000002 Uniprot]",
          identifierXrefs());
    }
    write("unknown.txt", "P12345  DR   HPA; HPA000001; -.\nQ99999  DR   HPA; HPA000002; -.\n");
    app.setRepositoryPath(tmp.getRoot().getPath());
    app.setHpaAccessionMapping("unknown.txt");
    try {
      app.execute();
      fail();
    } catch (ObjectRetrievalFailureException e) {
      assertEquals("[NX_P12345 HPA000002 Uniprot, NX_P12345 P12345 Uniprot, NX_P12345-1 HPA000002 Uniprot]",
          identifierXrefs());
    }
  }

  /**
   * The antibody is realigned on both isoforms; the master mapping takes the positions of the exact match on
   * isoform 1 (residues 6-22, master 18-66), the link to the worse isoform 2 is removed, the kept one takes the
   * master mapping's datasource.
   */
  @Test
  public void hpaIsoformMappingPatch() throws Exception {
    vocabulary(false);
    sql(ENTRY);
    NextprotPatchApp app = app();
    app.setHpaIsoformMappingPatch(true);
    app.execute();
    assertEquals("[NX_P12345 6 Uniprot 18-66, NX_P12345-1 4 Uniprot null]", antibodyMappings());
  }

  /**
   * Rules: a master mapping of another datasource is left as it is, an antibody whose name lacks HPA is not
   * looked at; on equal scores both isoforms are kept; an inexact best match (D for I) still sets the positions.
   */
  @Test
  public void hpaIsoformMappingRules() throws Exception {
    vocabulary(false);
    sql(ENTRY);
    sql("update nextprot.mapping_annotations set datasource_id = (select cv_id from nextprot.cv_datasources where "
        + "cv_name = 'Human protein atlas') where mapping_annotation_id = 9003");
    NextprotPatchApp app = app();
    app.setHpaIsoformMappingPatch(true);
    app.execute();
    String untouched = "[NX_P12345 6 Human protein atlas 0-48, NX_P12345-1 4 - null, NX_P12345-2 4 - null]";
    assertEquals(untouched, antibodyMappings());
    sql("update nextprot.sequence_identifiers set unique_name = 'NX_CAB000001' where identifier_id = 9004",
        "update nextprot.mapping_annotations set datasource_id = null where mapping_annotation_id = 9003");
    app.execute();
    assertEquals(untouched.replace("Human protein atlas", "-"), antibodyMappings());
    sql("update nextprot.sequence_identifiers set unique_name = 'NX_HPA000001' where identifier_id = 9004",
        "update nextprot.bio_sequences set bio_sequence = 'MKTAYIAKQRQISFVKSHFSRQLEERLGLIEVQ' where identifier_id = 9003",
        "update nextprot.bio_sequences set bio_sequence = 'AKQRQDSFVKSHFSRQ' where identifier_id = 9004");
    app.execute();
    assertEquals("[NX_P12345 6 - 18-66, NX_P12345-1 4 - null, NX_P12345-2 4 - null]", antibodyMappings());
  }

  /**
   * Both peptides of the file (the repeated line counts once) merge into the new NextProt peptide AYJAKQR: it takes
   * their PeptideAtlas links and the feature of the first (renamed); the old peptides keep no link.
   */
  @Test
  public void peptideIupac() throws Exception {
    NextprotLoaderApp loader = vocabulary(true);
    setEnumOption(loader, "DataType", "ENTRY");
    loader.setPeptidesFileName("proteomics/peptides.xml");
    loader.execute();
    NextprotPatchApp app = app();
    app.setPeptideIupacFilename("patch/peptides.tsv");
    app.execute();
    assertEquals("[NX_PEPT00000003 AYJAKQR NextProt]", column("select p.unique_name || ' ' || b.bio_sequence || ' ' || "
        + "d.cv_name from nextprot.sequence_identifiers p join nextprot.bio_sequences b on b.identifier_id = "
        + "p.identifier_id join nextprot.cv_datasources d on d.cv_id = p.datasource_id where p.identifier_id > 2"));
    assertEquals("[NX_PEPT00000003 PAp00000001 PeptideAtlas, NX_PEPT00000003 PAp00000002 PeptideAtlas]",
        identifierXrefs());
    assertEquals("[NX_PEPT00000003 AN_NX_PEPT00000003_000001]", column("select p.unique_name || ' ' || a.unique_name "
        + "from nextprot.annotations a join nextprot.sequence_identifiers p on p.identifier_id = a.identifier_id"));
  }

  /**
   * Rules: a line without tab fails before any change; links to SRMAtlas xrefs are not copied and stay on the old
   * peptide, as do links of the SRMAtlas datasource; link properties are copied; moved annotations get distinct names.
   */
  @Test
  public void peptideIupacRules() throws Exception {
    NextprotLoaderApp loader = vocabulary(true);
    setEnumOption(loader, "DataType", "ENTRY");
    loader.setPeptidesFileName("proteomics/peptides.xml");
    loader.execute();
    sql("insert into nextprot.cv_databases(cv_id, hbn_version, cv_name) values (9001, 0, 'SRMAtlas')",
        "insert into nextprot.cv_datasources(cv_id, hbn_version, cv_name) values (9001, 0, 'SRMAtlas')",
        "insert into nextprot.resources(resource_id, hbn_version, cv_resource_type_id) values (9001, 0, 1)",
        "insert into nextprot.db_xrefs(resource_id, accession, cv_database_id) values (9001, 'PAp00000009', 9001)",
        "insert into nextprot.identifier_resource_assoc(assoc_id, hbn_version, datasource_id, identifier_id, "
            + "resource_id) select 9000 + identifier_id, 0, 9001, identifier_id, case when identifier_id = 1 then "
            + "9001 else resource_id end from nextprot.identifier_resource_assoc",
        "insert into nextprot.identifier_resource_assoc_properties(identifier_resource_assoc_property_id, hbn_version,"
            + " property_name, property_value, identifier_resource_assoc_id) select 9001, 0, 'score', '0.9', assoc_id "
            + "from nextprot.identifier_resource_assoc where identifier_id = 1 and datasource_id <> 9001",
        "insert into nextprot.annotations(annotation_id, cv_annotation_class_id, hbn_version, unique_name, "
            + "cv_annotation_type_id, identifier_id) select 9001, cv_annotation_class_id, 0, "
            + "'AN_NX_PEPT00000002_000001', cv_annotation_type_id, 2 from nextprot.annotations",
        "update nextprot.identifier_resource_assoc set datasource_id = (select cv_id from nextprot.cv_datasources where "
            + "cv_name = 'PeptideAtlas') where resource_id = 9001");
    String before = identifierXrefs();
    write("bad.tsv", "AYJAKQR 1\n");
    NextprotPatchApp app = app();
    app.setRepositoryPath(tmp.getRoot().getPath());
    app.setPeptideIupacFilename("bad.tsv");
    try {
      app.execute();
      fail();
    } catch (ArrayIndexOutOfBoundsException e) {
      assertEquals(before, identifierXrefs());
    }
    app.setRepositoryPath(data);
    app.setPeptideIupacFilename("patch/peptides.tsv");
    app.execute();
    assertEquals("[NX_PEPT00000001 PAp00000009 PeptideAtlas, NX_PEPT00000002 PAp00000002 SRMAtlas, NX_PEPT00000003 "
        + "PAp00000001 PeptideAtlas, NX_PEPT00000003 PAp00000002 PeptideAtlas, NX_PEPT00000003 PAp00000002 SRMAtlas]",
        identifierXrefs());
    assertEquals("[PAp00000001 score=0.9]", column("select x.accession || ' ' || "
        + "p.property_name || '=' || p.property_value from nextprot.identifier_resource_assoc_properties p join "
        + "nextprot.identifier_resource_assoc a on a.assoc_id = p.identifier_resource_assoc_id join nextprot.db_xrefs"
        + " x on x.resource_id = a.resource_id"));
    assertEquals("[AN_NX_PEPT00000003_000001, AN_NX_PEPT00000003_000002]", column("select unique_name from "
        + "nextprot.annotations where identifier_id = 3 order by 1"));
  }

  /** Empty database, then databases, datasources (and cv data, terms) through the loader. */
  private static NextprotLoaderApp vocabulary(boolean peptides) throws Exception {
    DbTestSupport.emptyDatabase();
    NextprotLoaderApp app = new NextprotLoaderApp();
    app.setRepositoryPath(data);
    loadCv(app, "cv/databases.xml", "DATABASE", "cv/datasources.xml", "DATASOURCE");
    if (peptides) {
      loadCv(app, "cv/cvdata.xml", "CVDATA", "cv/terms.xml", "DEFAULT");
    }
    return app;
  }

  private static NextprotPatchApp app() {
    NextprotPatchApp app = new NextprotPatchApp();
    app.setRepositoryPath(data);
    return app;
  }

  /** The mappings of the antibody: reference, type, datasource, positions. */
  private static String antibodyMappings() throws Exception {
    return column("select r.unique_name || ' ' || m.cv_mapping_annotation_type_id || ' ' || coalesce(d.cv_name, '-') || "
        + "' ' || coalesce((select string_agg(p.first_pos || '-' || p.last_pos, ',' order by p.first_pos) from "
        + "nextprot.mapping_positions p where p.mapping_annotation_id = m.mapping_annotation_id), 'null') from "
        + "nextprot.mapping_annotations m join nextprot.sequence_identifiers r on r.identifier_id = "
        + "m.reference_identifier_id left join nextprot.cv_datasources d on d.cv_id = m.datasource_id where "
        + "m.mapped_identifier_id = 9004 order by 1");
  }

  private static void write(String file, String text) throws Exception {
    Files.write(new File(tmp.getRoot(), file).toPath(), text.getBytes(StandardCharsets.UTF_8));
  }
}
