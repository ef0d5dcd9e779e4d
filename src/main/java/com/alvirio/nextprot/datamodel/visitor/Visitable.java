package com.alvirio.nextprot.datamodel.visitor;

/**
 * Allows an object to be visited by a visitor
 * 
 */
public interface Visitable<T extends Visitor> {
    /**
     * Accepts a visitor which visits this object
     * 
     * @param visitor
     *            visitor
     */
    void accept(T visitor);

}
