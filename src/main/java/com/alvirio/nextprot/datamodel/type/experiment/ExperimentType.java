/*
 * Fixed set of four experiment kinds, each holding an integer code, a long label, a short display
 * label and an evidence text. Callers turn a stored code back into a constant through the shared
 * IntegerEnumReflect helper. They turn an evidence text into a constant with getTypeByEco, a
 * case-insensitive scan over all constants.
 */
package com.alvirio.nextprot.datamodel.type.experiment;

import com.alvirio.nextprot.datamodel.type.IntegerEnum;
import com.alvirio.nextprot.datamodel.type.IntegerEnumReflect;

public enum ExperimentType implements IntegerEnum<ExperimentType> {

  EXPRESSION_BASED_ON_AB(1, "Expression based on IHC", "IHC", "immunolocalization evidence"),
  IDENTIFICATION_BY_MASS_SPEC(2, "Identification by mass spectrometry", "MS", ""),
  EXPRESSION_BASED_ON_EST(3, "Expression based on EST", "EST", "transcript expression evidence"),
  EXPRESSION_BASED_ON_CHIPS(4, "Expression based on microarray", "microarray", "microarray RNA expression level evidence");

  private final Integer integerValue;
  private final String label;
  private final String displayLabel;
  private final String eco;

  ExperimentType(Integer integerValue, String label, String displayLabel, String eco) {
    this.integerValue = integerValue;
    this.label = label;
    this.displayLabel = displayLabel;
    this.eco = eco;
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

  public String getEco() {
    return eco;
  }

  public static ExperimentType getTypeByIntegerValue(Integer integerValue) {
    return IntegerEnumReflect.getEnumFromIntegerValue(ExperimentType.class, integerValue);
  }

  public static ExperimentType getTypeByEco(String eco) {

    // Returns the first constant whose evidence text equals the argument ignoring case, else null;
    // a null argument matches nothing because equalsIgnoreCase(null) is false, so it also yields
    // null.
    for (ExperimentType type : values()) {
      if (type.getEco().equalsIgnoreCase(eco)) {
        return type;
      }
    }
    return null;
  }
}
