/*
 * Checks two HPA loading rules without a database. Antibody quality is computed by
 * AntibodyQualityQualifierProcessor from validation properties set on a fresh AntibodyIdentifier.
 * The master of an entry is resolved by HPAAnnotationsLoaderImpl from antibodies planted in an
 * in-memory SequenceIdentifierFactory. Each failure is checked by its exception type and exact
 * message.
 */
package com.alvirio.nextprot.dataloader.expression;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.alvirio.nextprot.dataloader.experiment.SequenceIdentifierFactory;
import com.alvirio.nextprot.datamodel.annotation.MappingAnnotation;
import com.alvirio.nextprot.datamodel.cv.CvPropertyName;
import com.alvirio.nextprot.datamodel.identifier.AntibodyIdentifier;
import com.alvirio.nextprot.datamodel.identifier.IdentifierProperty;
import com.alvirio.nextprot.datamodel.identifier.MasterIdentifier;
import com.alvirio.nextprot.datamodel.resource.DbXref;
import com.alvirio.nextprot.exception.LoaderException;

import java.util.Arrays;

import org.junit.Test;

/** The rules the HPA jobs rest on, in memory: antibody quality from its validations, the master of an HPA entry. */
public class ExpressionRulesTest {

  /** IHC, WB, PA validations (null: absent) of an antibody give its quality; CAB ones may lack them (PA counts 2). */
  @Test
  public void antibodyQualityComesFromTheValidations() {
    // The capitalised WB score still counts as supportive, so case does not matter when scores are
    // read.
    assertEquals("GOLD", quality("HPA1", "supportive", "Supportive", "supportivesupportive"));
    assertEquals("SILVER", quality("HPA1", "supportive", "uncertain", "supportive"));
    // An uncertain part in the IHC score gives BRONZE whether the other validations are absent or,
    // as in the next line, supportive.
    assertEquals("BRONZE", quality("HPA1", "supportiveuncertain", null, null));
    assertEquals("BRONZE", quality("HPA1", "uncertainsupportive", "supportive", "supportive"));
    // With no validation a CAB antibody gets BRONZE, while the same input for an HPA accession
    // throws below, so the accession prefix chooses the rule.
    assertEquals("BRONZE", quality("CAB1", null, null, null));
    assertEquals("SILVER", quality("CAB1", "supportive", "supportive", null));
    try {
      quality("HPA1", null, null, null);
      fail();
    } catch (IllegalArgumentException e) {
      assertEquals("Validations missing", e.getMessage());
    }
    try {
      quality("HPA1", "good", null, null);
      fail();
    } catch (LoaderException e) {
      assertEquals("HPA validation score unknown: good", e.getMessage());
    }
  }

  /** All antibodies of an entry must map to one and the same master. */
  @Test
  public void theMasterOfAnHpaEntryIsTheOneOfAllItsAntibodies() {
    MasterIdentifier m1 = new MasterIdentifier("NX_P1");
    MasterIdentifier m2 = new MasterIdentifier("NX_P2");
    HPAAnnotationsLoaderImpl loader = new HPAAnnotationsLoaderImpl();
    final AntibodyIdentifier[] antibodies = { antibody("HPA1", m1), antibody("HPA2", m1), antibody("HPA3", m2),
        antibody("HPA4", m1, m2), antibody("HPA5") };
    // The instance initializer fills the inherited hSequenceIdentifier map by unique name, so
    // retrieveMappedMaster finds each antibody id of an entry among these five antibodies.
    loader.identifierFactory = new SequenceIdentifierFactory() {
      {
        for (AntibodyIdentifier antibody : antibodies) {
          hSequenceIdentifier.put(antibody.getUniqueName(), antibody);
        }
      }
    };
    assertEquals(m1, loader.retrieveMappedMaster(entry("HPA1", "HPA2")));
    // Each row pairs with the message at its index: two antibodies with different masters, one
    // antibody with two masters, one antibody with none, and an entry with no antibodies at all.
    String[][] errors = { { "HPA1", "HPA3" }, { "HPA4" }, { "HPA5" }, {} };
    String[] messages = { "More than one master found [NX_P1, NX_P2] [HPA1, HPA3]", "non specific antibody [HPA4]",
        "antibody not mapped [HPA5]", "No master found []" };
    for (int i = 0; i < errors.length; i++) {
      try {
        loader.retrieveMappedMaster(entry(errors[i]));
        fail();
      } catch (LoaderException e) {
        // Swapping the pair makes the check independent of the order in which the two masters are
        // listed in the message.
        assertEquals("GET MASTER FROM HPA: " + messages[i], e.getMessage().replace("[NX_P2, NX_P1]", "[NX_P1, NX_P2]"));
      }
    }
    // An entry that carries only antibody ids is refused, and the message names the ENSG accession
    // that entry() sets.
    try {
      loader.loadHpaEntry(entry("HPA1"));
      fail();
    } catch (IllegalArgumentException e) {
      assertEquals("No expression or subcell annotations defined for gene [ENSG1]", e.getMessage());
    }
  }

  /**
   * The accession becomes both the NX_ name and the xref accession; a null score adds no property,
   * so null means the validation is absent rather than empty.
   */
  private static String quality(String accession, String ihc, String wb, String pa) {
    AntibodyIdentifier antibody = new AntibodyIdentifier("NX_" + accession);
    antibody.setDbXref(new DbXref(accession, null));
    String[][] validations = { { "immunohistochemistry validation", ihc }, { "western blot validation", wb },
        { "protein array validation", pa } };
    for (String[] validation : validations) {
      if (validation[1] != null) {
        antibody.addProperty(new IdentifierProperty(new CvPropertyName(validation[0]), validation[1]));
      }
    }
    return new AntibodyQualityQualifierProcessor().processQualityQualifier(antibody).getQualityQualifier().name();
  }

  private static AntibodyIdentifier antibody(String name, MasterIdentifier... masters) {
    AntibodyIdentifier antibody = new AntibodyIdentifier(name);
    for (MasterIdentifier master : masters) {
      // The annotation is not kept: the lookups above depend on its constructor linking master and
      // antibody, and with no masters the antibody stays unmapped, like HPA5.
      new MappingAnnotation(master, antibody, 0);
    }
    return antibody;
  }

  private static HPAAnnotationsWrapper entry(String... antibodyIds) {
    HPAAnnotationsWrapper wrapper = new HPAAnnotationsWrapper();
    wrapper.setEnsgAccessionCode("ENSG1");
    wrapper.setAntibodyIds(Arrays.asList(antibodyIds));
    return wrapper;
  }
}
