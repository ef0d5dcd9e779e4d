/*
 * Contract for enums that IntegerEnumReflect looks up by integer value or label.
 */
package com.alvirio.nextprot.datamodel.type;

public interface IntegerEnum<T> {

  Integer getIntegerValue();
  
  String getLabel();  
}
