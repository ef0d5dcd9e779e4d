/*
 * Tests the proteomics and partnership jobs of NextprotLoaderApp. Each test empties the database
 * and loads the vocabulary through vocabulary. It then runs the loader either through loaderMain
 * with command-line options or by setting file names and the data type on an app and calling
 * execute repeatedly. Reload tests build altered copies of data files with read, drop and write in
 * a temporary folder, and switch the app's repository path between the data folder and that
 * folder. System properties are copied before DbTestSupport.properties and restored after the
 * class.
 */
package com.alvirio.nextprot.tools.integration;

import static com.alvirio.nextprot.DbTestSupport.column;
import static com.alvirio.nextprot.DbTestSupport.dataDir;
import static com.alvirio.nextprot.DbTestSupport.identifierXrefs;
import static com.alvirio.nextprot.DbTestSupport.loadCv;
import static com.alvirio.nextprot.DbTestSupport.loaderMain;
import static com.alvirio.nextprot.DbTestSupport.setEnumOption;
import static com.alvirio.nextprot.DbTestSupport.sql;
import static org.junit.Assert.assertEquals;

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

/**
 * The proteomics jobs of NextprotLoaderApp on data/proteomics and data/partnership: peptides (ENTRY), their mappings
 * on a master
 * (MAPPING), partnerships. The vocabulary comes from data/cv through the app; the master (found by its unique name;
 * isoform of 33 aa mapped on master positions 0-99) is written by JDBC.
 */
public class NextprotLoaderAppPeptideJobsTest {

  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Wrapper element tags that drop searches for, to remove one entry from a copied file.
   */
  private static final String PEPTIDE = "com.alvirio.nextprot.dataloader.proteomics.PeptideEntryWrapper";
  private static final String PARTNERSHIP = "com.alvirio.nextprot.dataloader.partnership.PartnershipWrapper";
  /**
   * Master 9001 (NX_P12345) and its isoform 9002 with a 33-residue sequence and its SQL-computed
   * md5. The isoform is mapped on the master with one position range 0-99.
   */
  private static final String[] MASTER = {
      "insert into nextprot.sequence_identifiers(identifier_id, cv_type_id, hbn_version, unique_name, cv_status_id) "
          + "values (9001, 1, 0, 'NX_P12345', 1), (9002, 2, 0, 'NX_P12345-1', 1)",
      "insert into nextprot.bio_sequences(bio_sequence_id, hbn_version, bio_sequence, md5, identifier_id) values "
          + "(9001, 0, 'MKTAYIAKQRQISFVKSHFSRQLEERLGLIEVQ', md5('MKTAYIAKQRQISFVKSHFSRQLEERLGLIEVQ'), 9002)",
      "insert into nextprot.mapping_annotations(mapping_annotation_id, hbn_version, cv_mapping_annotation_type_id, rank,"
          + " reference_identifier_id, mapped_identifier_id) values (9001, 0, 1, 1, 9001, 9002)",
      "insert into nextprot.mapping_positions(mapping_position_id, hbn_version, first_pos, last_pos, "
          + "mapping_annotation_id) values (9001, 0, 0, 99, 9001)" };

  private static Properties saved;
  private static String data;
  private static String properties;

  @BeforeClass
  public static void files() throws Exception {
    saved = (Properties) System.getProperties().clone();
    // Called after the copy, so restore also undoes any system property it sets.
    DbTestSupport.properties();
    data = dataDir();
    // The properties file that loaderMain runs read.
    properties = DbTestSupport.propertiesFile(tmp.getRoot());
  }

  @AfterClass
  public static void restore() {
    System.setProperties(saved);
  }

  /** Two peptides numbered by the counter, their sequence, property, source xrefs (the repeated one once), feature. */
  @Test
  public void peptides() throws Exception {
    vocabulary(true);
    // Runs as the command line would, with the ENTRY data type and a data release.
    loaderMain(data, properties, "-peptideentries", "proteomics/peptides.xml", "-datatype", "ENTRY", "-datarelease",
        "cv/release.xml");
    // Peptides have cv_type_id 7 and are numbered in load order, NX_PEPT00000001 then
    // NX_PEPT00000002.
    assertEquals("[NX_PEPT00000001 AYIAKQR NextProt, NX_PEPT00000002 LGLIEVQ NextProt]", column("select p.unique_name "
        + "|| ' ' || b.bio_sequence || ' ' || d.cv_name from nextprot.sequence_identifiers p join nextprot.bio_sequences "
        + "b on b.identifier_id = p.identifier_id join nextprot.cv_datasources d on d.cv_id = p.datasource_id "
        + "where p.cv_type_id = 7 order by 1"));
    assertEquals("[NX_PEPT00000001 is proteotypic=Y]", column("select p.unique_name || ' ' || n.cv_name || '=' || "
        + "i.property_value from nextprot.identifier_properties i join nextprot.sequence_identifiers p on "
        + "p.identifier_id = i.identifier_id join nextprot.cv_property_names n on n.cv_id = i.cv_property_name_id"));
    assertEquals("[NX_PEPT00000001 PAp00000001 PeptideAtlas, NX_PEPT00000002 PAp00000002 PeptideAtlas]",
        identifierXrefs());
    assertEquals("[NX_PEPT00000001 modified residue 1-2 PAp00000001]", column("select p.unique_name || ' ' || t.cv_name "
        + "|| ' ' || f.first_pos || '-' || f.last_pos || ' ' || x.accession from nextprot.annotations a join "
        + "nextprot.sequence_identifiers p on p.identifier_id = a.identifier_id join nextprot.cv_terms t on "
        + "t.cv_id = a.cv_annotation_type_id join nextprot.identifier_feature_positions f on f.annotation_id = "
        + "a.annotation_id join nextprot.annotation_resource_assoc r on r.annotation_id = a.annotation_id join "
        + "nextprot.db_xrefs x on x.resource_id = r.resource_id"));
    assertEquals("[2024-01 1]", column("select release_version || ' ' || cv_status_id from nextprot.data_releases"));
  }

  /**
   * Rules: a peptide is matched by the md5 of its sequence (no new number on reload); a reload of a datasource
   * takes its xrefs and annotations from the peptides absent from the file, except for the big peptide sources.
   */
  @Test
  public void peptideReloads() throws Exception {
    NextprotLoaderApp app = vocabulary(true);
    // The same peptides, but attributed to MassIVE instead of PeptideAtlas.
    String xml = read("proteomics/peptides.xml").replace("PeptideAtlas</datasource>", "MassIVE</datasource>");
    write("massive.xml", xml);
    // Index 0 drops the first peptide wrapper, so massive-2.xml holds only the second peptide.
    write("massive-2.xml", drop(xml, PEPTIDE, 0));
    write("atlas-2.xml", drop(read("proteomics/peptides.xml"), PEPTIDE, 0));
    app.setRepositoryPath(tmp.getRoot().getPath());
    // Sets the data type by name, the same way the other tests pick ENTRY or MAPPING.
    setEnumOption(app, "DataType", "ENTRY");
    for (String file : new String[] { "massive.xml", "massive-2.xml" }) {
      app.setPeptidesFileName(file);
      app.execute();
    }
    // After massive-2.xml, only the second peptide keeps a MassIVE xref. The modified residue
    // annotation of the first peptide is gone as well.
    assertEquals("[NX_PEPT00000002 PAp00000002 MassIVE]", identifierXrefs());
    assertEquals("[0]", column("select count(*) from nextprot.annotations"));
    app.setRepositoryPath(data);
    app.setPeptidesFileName("proteomics/peptides.xml");
    app.execute();
    app.setRepositoryPath(tmp.getRoot().getPath());
    app.setPeptidesFileName("atlas-2.xml");
    // Unlike the MassIVE reload, this PeptideAtlas reload without the first peptide keeps its
    // PAp00000001 xref.
    app.execute();
    assertEquals("[NX_PEPT00000001 PAp00000001 PeptideAtlas, NX_PEPT00000002 PAp00000002 MassIVE, NX_PEPT00000002 "
        + "PAp00000002 PeptideAtlas]", identifierXrefs());
    // Still two peptides, the highest being NX_PEPT00000002: every reload matched the existing
    // rows by md5 and numbered nothing new.
    assertEquals("[2 NX_PEPT00000002]", column("select count(*) || ' ' || max(unique_name) from "
        + "nextprot.sequence_identifiers where cv_type_id = 7"));
  }

  /**
   * Both peptides mapped on the master (NextProt) and on its isoform, the second written with J for its first
   * leucine; the unknown md5 skipped; a rerun keeps them.
   */
  @Test
  public void peptideMappings() throws Exception {
    NextprotLoaderApp app = vocabulary(true);
    setEnumOption(app, "DataType", "ENTRY");
    app.setPeptidesFileName("proteomics/peptides.xml");
    app.execute();
    // The master is inserted only after the peptides exist, so the mapping file can find both.
    sql(MASTER);
    // The second peptide is now stored as JGLIEVQ and is still expected at the LGLIEVQ positions.
    sql("update nextprot.bio_sequences set bio_sequence = 'JGLIEVQ' where bio_sequence = 'LGLIEVQ'");
    // The first mapping run goes through loaderMain, without a data release.
    loaderMain(data, properties, "-peptideentries", "proteomics/mappings.xml", "-datatype", "MAPPING");
    String mappings = "select s.unique_name || ' ' || p.unique_name || ' ' || m.cv_mapping_annotation_type_id || ' ' ||"
        + " coalesce(d.cv_name, '-') || ' ' || q.first_pos || '-' || q.last_pos from nextprot.mapping_annotations m join "
        + "nextprot.sequence_identifiers s on s.identifier_id = m.reference_identifier_id join "
        + "nextprot.sequence_identifiers p on p.identifier_id = m.mapped_identifier_id and p.cv_type_id = 7 join "
        + "nextprot.mapping_positions q on q.mapping_annotation_id = m.mapping_annotation_id left join "
        + "nextprot.cv_datasources d on d.cv_id = m.datasource_id order by 1";
    // Isoform positions start at zero and end exclusive: AYIAKQR covers residues 4-10, stored as
    // 3-10. Master positions are the isoform ones times three, so 3-10 becomes 9-30 and 26-33
    // becomes 78-99, inside the master mapping 0-99. The %s slots take the isoform mappings'
    // datasource.
    String expected = "[NX_P12345 NX_PEPT00000001 7 NextProt 9-30, NX_P12345 NX_PEPT00000002 7 NextProt 78-99, "
        + "NX_P12345-1 NX_PEPT00000001 5 %s 3-10, NX_P12345-1 NX_PEPT00000002 5 %s 26-33]";
    // the isoform mappings take the datasource of the master mapping before this is stamped NextProt
    assertEquals(String.format(expected, "-", "-"), column(mappings));
    setEnumOption(app, "DataType", "MAPPING");
    app.setPeptidesFileName("proteomics/mappings.xml");
    app.execute();
    // A second MAPPING run keeps the same four mappings and gives the isoform ones the NextProt
    // datasource.
    assertEquals(String.format(expected, "NextProt", "NextProt"), column(mappings));
  }

  /**
   * The pair given twice (other order, same md5) is one partnership; the self-interaction is the other. A peptide
   * file without -datatype loads nothing, and the partnerships after it still load.
   */
  @Test
  public void partnerships() throws Exception {
    vocabulary(false);
    loaderMain(data, properties, "-peptideentries", "proteomics/peptides.xml", "-partnershipentries",
        "partnership/partnerships.xml", "-datarelease", "cv/release.xml");
    // Without -datatype, the peptide file loads no peptide.
    assertEquals("[0]", column("select count(*) from nextprot.sequence_identifiers where cv_type_id = 7"));
    // Partnership 1 has partners P12345 and Q99999 with two experiments, and partnership 2 is the
    // P12345 self-interaction without a property.
    assertEquals("[1 P12345 false EBI-1 numberOfExperiments=2, 1 Q99999 false EBI-1 numberOfExperiments=2, "
        + "2 P12345 true EBI-2 null]", validPartners());
    assertEquals("[2024-01 1]", column("select release_version || ' ' || cv_status_id from nextprot.data_releases"));
  }

  /** Rules: the partnerships of the datasource absent from a new file become OBSOLETE, VALID again when back. */
  @Test
  public void partnershipsAbsentFromTheFileBecomeObsolete() throws Exception {
    NextprotLoaderApp app = vocabulary(false);
    // n = 2 drops the third wrapper; the status check below shows its partnership is the second
    // one stored.
    write("partnerships-1.xml", drop(read("partnership/partnerships.xml"), PARTNERSHIP, 2));
    app.setPartnershipFileName("partnership/partnerships.xml");
    app.execute();
    app.setRepositoryPath(tmp.getRoot().getPath());
    app.setPartnershipFileName("partnerships-1.xml");
    app.execute();
    String status = "select md5 || ' ' || cv_status_id from nextprot.partnerships order by partnership_id";
    // Partnerships are ordered by id and keyed by md5; the second partnership is at status 2 after
    // the reduced file, while the first stays at 1.
    assertEquals("[1d8d8bc9c94b9dc0613ffde62cd4fa25 1, a7971d94da14768b7c70dacc0c67ea20 2]", column(status));
    app.setRepositoryPath(data);
    app.setPartnershipFileName("partnership/partnerships.xml");
    app.execute();
    assertEquals("[1d8d8bc9c94b9dc0613ffde62cd4fa25 1, a7971d94da14768b7c70dacc0c67ea20 1]", column(status));
    // All three partner rows are back, since validPartners keeps only partnerships at status 1.
    assertEquals(3, validPartners().split(",").length);
  }

  /** Empty database, then datasources, databases, data releases (and cv terms) through the app. */
  private static NextprotLoaderApp vocabulary(boolean terms) throws Exception {
    DbTestSupport.emptyDatabase();
    NextprotLoaderApp app = new NextprotLoaderApp();
    app.setRepositoryPath(data);
    // Databases, datasources and cv data are always loaded; the cv terms are added only when
    // asked.
    loadCv(app, "cv/databases.xml", "DATABASE", "cv/datasources.xml", "DATASOURCE", "cv/cvdata.xml", "CVDATA");
    if (terms) {
      loadCv(app, "cv/terms.xml", "DEFAULT");
    }
    return app;
  }

  private static String validPartners() throws Exception {
    // One row per partner of each status 1 partnership, with its type 1 resource accession. It
    // shows the literal 'null' when that resource has no property.
    return column("select p.partnership_id || ' ' || x.accession || ' ' || a.is_self_interaction || ' ' || s.accession || "
        + "' ' || coalesce((select n.cv_name || '=' || v.property_value from "
        + "nextprot.partnership_resource_assoc_properties v join nextprot.cv_property_names n on "
        + "n.cv_id = v.cv_property_name_id where v.assoc_id = r.assoc_id), 'null') from nextprot.partnerships p join "
        + "nextprot.partnership_partner_assoc a on a.partnership_id = p.partnership_id join nextprot.db_xrefs x on "
        + "x.resource_id = a.db_xref_id join nextprot.partnership_resource_assoc r on r.partnership_id = "
        + "p.partnership_id and r.cv_type_id = 1 join nextprot.db_xrefs s on s.resource_id = r.resource_id where "
        + "p.cv_status_id = 1 order by 1");
  }

  /** The XML without its n-th wrapper element. */
  private static String drop(String xml, String tag, int n) {
    int from = -1;
    for (int i = 0; i <= n; i++) {
      // Each pass searches after the previous hit, so after n + 1 passes from is the start of the
      // n-th wrapper, counted from zero. The opening tag must be written without attributes.
      from = xml.indexOf("<" + tag + ">", from + 1);
    }
    // The closing tag </tag> is tag.length() + 3 characters long, so to points just past it.
    int to = xml.indexOf("</" + tag + ">", from) + tag.length() + 3;
    return xml.substring(0, from) + xml.substring(to);
  }

  private static String read(String file) throws Exception {
    // Read from the data folder as UTF-8, so the copies can be edited as text.
    return new String(Files.readAllBytes(new File(data, file).toPath()), StandardCharsets.UTF_8);
  }

  private static void write(String file, String xml) throws Exception {
    // Written to the temporary folder root, which is the repository path during reload runs.
    Files.write(new File(tmp.getRoot(), file).toPath(), xml.getBytes(StandardCharsets.UTF_8));
  }
}
