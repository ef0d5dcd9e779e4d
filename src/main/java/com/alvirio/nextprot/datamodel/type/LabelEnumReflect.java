package com.alvirio.nextprot.datamodel.type;

public class LabelEnumReflect {

  /**
   * Static helpers only; the throw also blocks instantiation through reflection.
   */
  private LabelEnumReflect() {
    throw new UnsupportedOperationException("This class must not be instanciated.");
  }
  
  /* Get the values of an enum as an array (so the order is kept) */
  @SuppressWarnings("rawtypes")
  private static <T extends Enum> T[] getValues(Class<T> enumClass) {
    return enumClass.getEnumConstants();
  }
  
  /* Get the string labels from the enum as an array (so the order is kept the same) */
  public static <T extends Enum & LabelEnum> String[] getLabels(Class<T> enumClass) {
    T[] values = getValues(enumClass);
    String[] result = new String[values.length];
    for(int i = 0; i < values.length; i++) {
      result[i] = (String) values[i].getLabel();
    }
    return result;
  }
  
  public static <T extends Enum & LabelEnum> T getEnumFromLabel(Class<T> enumClass, String label) {
    if(label == null){
      return null;
    }
    T[] enums = getValues(enumClass);
    for(int i = 0; i < enums.length; i++) {
      // Exact, case-sensitive match; if labels repeat, the first declared constant is returned.
      if(enums[i].getLabel().compareTo(label) == 0) {
        return enums[i];
      }
    }
    return null;
  }
  
  /**
   * Unlike getEnumFromLabel, a null label throws NullPointerException here, and no match returns
   * an empty string.
   */
  public static <T extends Enum & LabelEnum> String getEnumNameFromLabel(Class<T> enumClass, String label){
    T[] enums = getValues(enumClass);
    for(int i = 0; i < enums.length; i++) {
      if(enums[i].getLabel().compareTo(label) == 0) {
        return enums[i].name();
      }
    }
    return "";
  }
}
