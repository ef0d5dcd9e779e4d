package com.alvirio.nextprot.datamodel.type;

public class IntegerEnumReflect {

  /**
   * Static helpers only; the throw also blocks instantiation through reflection.
   */
  private IntegerEnumReflect() {
    throw new UnsupportedOperationException("This class must not be instanciated.");
  }
  
  /* Get the values of an enum as an array (so the order is kept) */
  @SuppressWarnings("rawtypes")
  private static <T extends Enum> T[] getValues(Class<T> enumClass) {
    return enumClass.getEnumConstants();
  }
  
  /* Get the integer values corresponding to the enum as an array (so the order is kept the same) */
  public static <T extends Enum & IntegerEnum> Integer[] getIntegerValues(Class<T> enumClass) {
    T[] values = getValues(enumClass);
    Integer[] result = new Integer[values.length];
    for(int i = 0; i < values.length; i++) {
      result[i] = (Integer) values[i].getIntegerValue();
    }
    return result;
  }

  /* Get the enum from the integer value */
  public static <T extends Enum & IntegerEnum> T getEnumFromIntegerValue(Class<T> enumClass, Integer integerValue) {
    T[] enums = getValues(enumClass);
    for(int i = 0; i < enums.length; i++) {
      // The first declared constant with a matching value wins; a null integerValue throws
      // NullPointerException.
      if(enums[i].getIntegerValue().compareTo(integerValue) == 0) {
        return enums[i];
      }
    }
    // No match gives null, unlike getEnumNameFromIntegerValue, which gives an empty string.
    return null;
  }
  
  /* Get the enum from the label */
  public static <T extends Enum & IntegerEnum> T getEnumFromLabel(Class<T> enumClass, String label) {
    if(label == null){
      return null;
    }
    T[] enums = getValues(enumClass);
    for(int i = 0; i < enums.length; i++) {
      // Exact, case-sensitive match; the first declared constant wins.
      if(enums[i].getLabel().compareTo(label) == 0) {
        return enums[i];
      }
    }
    return null;
  }
  
  /**
   * Returns the constant's name(), not its label, or an empty string when no value matches.
   */
  public static <T extends Enum & IntegerEnum> String getEnumNameFromIntegerValue(Class<T> enumClass, Integer integerValue){
    T[] enums = getValues(enumClass);
    for(int i = 0; i < enums.length; i++) {
      if(enums[i].getIntegerValue().compareTo(integerValue) == 0) {
        return enums[i].name();
      }
    }
    return "";
  }
}
