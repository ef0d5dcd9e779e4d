package com.alvirio.nextprot.datamodel;

/**
 * Marker interface for the objects that can have comments.
 */

public interface Commentable {

}
