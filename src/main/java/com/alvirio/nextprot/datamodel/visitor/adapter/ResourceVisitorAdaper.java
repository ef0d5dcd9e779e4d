/*
 * Gives empty bodies to the three ResourceVisitor methods, for DbXref, Publication and Program, so
 * a subclass overrides only the resource types it needs. An instance on its own keeps no state and
 * does nothing.
 */
package com.alvirio.nextprot.datamodel.visitor.adapter;

import com.alvirio.nextprot.datamodel.resource.DbXref;
import com.alvirio.nextprot.datamodel.resource.Program;
import com.alvirio.nextprot.datamodel.resource.Publication;
import com.alvirio.nextprot.datamodel.visitor.ResourceVisitor;

public class ResourceVisitorAdaper implements ResourceVisitor
{

    @Override
    public void visit( DbXref dbXref )
    {
        
    }

    @Override
    public void visit( Publication publication )
    {
        
    }

    @Override
    public void visit( Program program )
    {
        
    }

    

}
