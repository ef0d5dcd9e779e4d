/*
 * Fixed set of five experimental data kinds, each tied to an integer code, a full label and a
 * short display label. The code is the stored form: getTypeByIntegerValue passes it with this
 * class to the shared IntegerEnumReflect helper, the same way the other IntegerEnum types do.
 */
package com.alvirio.nextprot.datamodel.type.experiment;

import com.alvirio.nextprot.datamodel.type.IntegerEnum;
import com.alvirio.nextprot.datamodel.type.IntegerEnumReflect;

public enum ExperimentalDataType implements IntegerEnum<ExperimentalDataType> {

  /**
   * Codes run 1 to 5 in declaration order, but lookup goes by code, so reordering constants keeps
   * stored codes valid while renumbering changes which constant a stored code resolves to.
   */
  TISSUE_EXPRESSION_PROFILE(1, "Tissue expression profile", "Tissue"),
  CANCER_TISSUE_EXPRESSION_PROFILE(2, "Cancer tissue expression profile", "Cancer tissue"),
  CELL_LINE_EXPRESSION_PROFILE(3, "Cell line expresion profile", "Cell line"),
  PEPTIDE_IDENTIFICATION(4, "Peptide identification", "Peptide"),
  DIFFERENTIAL_TISSUE_EXPRESSION_PROFILE(5, "Differential tissue expression profile", "Differential");

  private final Integer integerValue;
  private final String label;
  private final String displayLabel;

  ExperimentalDataType(Integer integerValue, String label, String displayLabel) {
    this.integerValue = integerValue;
    this.label = label;
    this.displayLabel = displayLabel;
  }

  public Integer getIntegerValue() {
    return integerValue;
  }

  public String getLabel() {
    return label;
  }

  public String getDisplayLabel() {
    return displayLabel;
  }

  public static ExperimentalDataType getTypeByIntegerValue(Integer integerValue) {
    return IntegerEnumReflect.getEnumFromIntegerValue(ExperimentalDataType.class, integerValue);
  }
}
