/*
 * Enumerates property kinds, each pairing a stored integer code with a text label. Lookups run
 * both ways: getTypeByInteger and getTypeByLabel pass this class to IntegerEnumReflect, one keyed
 * by code and one by label. getCvPropertyName wraps the label in a controlled-vocabulary property
 * name object.
 */
package com.alvirio.nextprot.datamodel.type.property;

import com.alvirio.nextprot.datamodel.cv.CvPropertyName;
import com.alvirio.nextprot.datamodel.type.IntegerEnum;
import com.alvirio.nextprot.datamodel.type.IntegerEnumReflect;

public enum PropertyName implements IntegerEnum<PropertyName> {

  /**
   * Codes run 1 to 54 without gaps or repeats; labels mix camelCase and space-separated forms, and
   * a lookup by label must use the label text, not the constant name.
   */
  TISSUE(1, "tissue"),
  CELL_LINE(2, "cellLine"),
  FRACTION_POSITIVE_CELL(3, "fractionPositiveCell"),
  PATIENT_ID(4, "patientId"),
  NUMBER_OF_EXPERIMENTS(5, "numberOfExperiments"),
  SIGNAL_INTENSITY(6, "signalIntensity"),
  NUMBER_OF_CELLS(7, "numberOfCells"),
  EXPRESSION_LEVEL(8, "expressionLevel"),
  PRECURSOR_STATUS(9, "precursorStatus"),
  PROTEIN_EXISTENCE(10, "proteinExistence"),
  SWISSPROT_DISPLAYED_ISOFORM(11, "swissprot displayed isoform"),
  WESTERN_BLOT_VALIDATION(12, "western blot validation"),
  PROTEIN_ARRAY_VALIDATION(13, "protein array validation"),
  IMMUNOHISTOCHEMISTRY_VALIDATION(14, "immunohistochemistry validation"),
  IMMUNOFLUORESCENCE_VALIDATION(15, "immunofluorescence validation"),
  ABSORPTION_MAX(16, "absorption max"),
  ABSORPTION_NOTE(17, "absorption note"),
  KINETIC_KM(18, "kinetic KM"),
  KINETIC_VMAX(19, "kinetic Vmax"),
  KINETIC_NOTE(20, "kinetic note"),
  PH_DEPENDENCE(21, "phDependence"),
  REDOX_POTENTIAL(22, "redoxPotential"),
  TEMPERATURE_DEPENDENCE(23, "temperatureDependence"),
  STAGE(24, "stage"),
  IS_EXPRESSED(25, "is expressed"),
  LOW_QUALITY_EST_COUNT(26, "low quality EST count"),
  HIGH_QUALITY_EST_COUNT(27, "high quality EST count"),
  LOW_QUALITY_EST_LIB_COUNT(28, "low quality EST lib count"),
  HIGH_QUALITY_EST_LIB_COUNT(29, "high quality EST lib count"),
  LOW_QUALITY_PROBESET_COUNT(30, "low quality probeset count"),
  HIGH_QUALITY_PROBESET_COUNT(31, "high quality probeset count"),
  LOW_QUALITY_CHIP_COUNT(32, "low quality chip count"),
  HIGH_QUALITY_CHIP_COUNT(33, "high quality chip count"),
  LOW_QUALITY_EXP_COUNT(34, "low quality exp count"),
  HIGH_QUALITY_EXP_COUNT(35, "high quality exp count"),
  DIFFERENTIAL_DIRECTION(36, "differential direction"),
  LOW_QUALITY_ANALYSIS_COUNT(37, "low quality analysis count"),
  HIGH_QUALITY_ANALYSIS_COUNT(38, "high quality analysis count"),
  LOW_QUALITY_CONDITION_MIN_NB(39, "low quality condition min nb"),
  /**
   * The label ends in "min nb" although the constant name ends in COUNT, so code that looks this
   * up by label needs the label form.
   */
  HIGH_QUALITY_CONDITION_MIN_COUNT(40, "high quality condition min nb"),
  LOW_QUALITY_CONDITION_MAX_NB(41, "low quality condition max nb"),
  HIGH_QUALITY_CONDITION_MAX_NB(42, "high quality condition max nb"),
  SEQUENCE_VERSION(43, "sequence version"),
  SEQUENCE_UPDATE(44, "sequence update"),
  PROTEIN_EXISTENCE_INFO(45, "proteinExistenceInfo"),
  ANTIBODY_ACC(46, "antibody acc"),
  INTEGRATION_LEVEL(47, "integrationLevel"),
  TRANSCRIPT_BIOTYPE(48, "transcriptBiotype"),
  REFERENCE_IDENTIFIER_ACC(49, "reference identifier acc"),
  KIND_OF_PARTNERSHIP(50, "kind of partnership"),
  IS_PROTEOTYPIC(51, "is proteotypic"),
  IS_NATURAL(52, "is natural"),
  IS_SYNTHETIC(53, "is synthetic"),
  IS_UNCONFIRMED_PE1_NP(54, "is unconfirmed PE1"),

  /**
   * The lone semicolon closes the constant list, letting the last constant keep its trailing comma
   * so a new constant is added with a single line.
   */
  ;

  private final Integer integerValue;
  private final String label;

  PropertyName(Integer integerValue, String label) {
    this.integerValue = integerValue;
    this.label = label;
  }

  public String getLabel() {
    return label;
  }

  public Integer getIntegerValue() {
    return integerValue;
  }

  /**
   * Builds a fresh CvPropertyName from the label on each call, so two calls return distinct
   * objects.
   */
  public CvPropertyName getCvPropertyName(){
      return new CvPropertyName(label);
  }

  public static PropertyName getTypeByInteger(Integer integerValue) {
    return IntegerEnumReflect.getEnumFromIntegerValue(PropertyName.class, integerValue);
  }

  /**
   * Matching is by label, e.g. "kinetic KM" resolves to KINETIC_KM; the constant name itself is
   * not a label.
   */
  public static PropertyName getTypeByLabel(String label) {
    return IntegerEnumReflect.getEnumFromLabel(PropertyName.class, label);
  }
}
