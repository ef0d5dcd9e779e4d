package com.alvirio.nextprot.datamodel.visitor;

/**
 * Visits a visitable object
 * 
 */
public interface Visitor {

}
