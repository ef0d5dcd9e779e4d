/*
 * Wraps one Resource and finds its concrete type by passing itself to the resource's accept method
 * in the constructor. Whichever of the three visit overloads accept calls stores its argument in
 * the matching field. isDbXref, isPublication and isProgram then test that field for null, and
 * each getter returns the typed object or null.
 */
package com.alvirio.nextprot.datamodel.visitor.helper;

import com.alvirio.nextprot.datamodel.resource.DbXref;
import com.alvirio.nextprot.datamodel.resource.Program;
import com.alvirio.nextprot.datamodel.resource.Publication;
import com.alvirio.nextprot.datamodel.resource.Resource;
import com.alvirio.nextprot.datamodel.visitor.ResourceVisitor;

public class ResourceVisitorHelper implements ResourceVisitor
{
    private DbXref dbXref;
    
    private Publication publication;
    
    private Program program;
    
    /**
     * A null resource throws NullPointerException, and every field is set before the constructor
     * returns.
     */
    public ResourceVisitorHelper( Resource resource )
    {
        resource.accept( this );
    }

    @Override
    public void visit( DbXref dbXref )
    {
        this.dbXref = dbXref;
    }
    
    public DbXref getDbXref()
    {
        return dbXref;
    }
    
    public boolean isDbXref()
    {
        return dbXref != null;
    }

    @Override
    public void visit( Publication publication )
    {
        this.publication = publication;
    }
    
    public Publication getPublication()
    {
        return publication;
    }
    
    public boolean isPublication()
    {
        return publication != null;
    }

    @Override
    public void visit( Program program )
    {
        this.program = program;
    }
    
    public Program getProgram()
    {
        return program;
    }
    
    public boolean isProgram()
    {
        return program != null;
    }

}
