/*
 * Contract for objects whose internal date information can be read and replaced.
 */
package com.alvirio.nextprot.datamodel;

public interface Trackable {
    InternalDateInfo getInternalDateInfo();
    void setInternalDateInfo(InternalDateInfo info);
}
