/*
 * Contract for enums that LabelEnumReflect lists and looks up by exact label.
 */
package com.alvirio.nextprot.datamodel.type;

public interface LabelEnum<T> {

  String getLabel();
}
