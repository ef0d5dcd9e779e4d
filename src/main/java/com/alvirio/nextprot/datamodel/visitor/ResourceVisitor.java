package com.alvirio.nextprot.datamodel.visitor;

import com.alvirio.nextprot.datamodel.resource.DbXref;
import com.alvirio.nextprot.datamodel.resource.Program;
import com.alvirio.nextprot.datamodel.resource.Publication;

/**
 * Allows to visit resources.
 * 
 */
public interface ResourceVisitor extends Visitor {

    /**
     * Visits a database cross reference
     * 
     * @param dbXref
     *            db cross reference
     */
    void visit(DbXref dbXref);

    /**
     * Visits a publication
     * 
     * @param publication
     *            publication
     */
    void visit(Publication publication);

    /**
     * Visits a program
     * 
     * @param program
     *            program
     */
    void visit(Program program);

}
