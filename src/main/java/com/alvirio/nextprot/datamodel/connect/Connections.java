/*
 * Record of one entity, given by its type and id, together with the ids of entities of a second
 * type connected to it directly and indirectly. All five values are fixed by the constructor, and
 * there are no setters.
 */
package com.alvirio.nextprot.datamodel.connect;

import com.alvirio.nextprot.datamodel.type.tag.EntityType;

import java.io.Serializable;
import java.util.List;

public class Connections implements Serializable {

    private static final long serialVersionUID = 6066768872957317801L;

    private final EntityType entityType;
    private final EntityType connectedEntityType;
    private final Long entityId;
    private final List<Long> directlyConnectedEntityIds;
    private final List<Long> indirectlyConnectedEntityIds;

    /**
     * Arguments are stored as given, with no null checks; entityId comes before
     * connectedEntityType here, unlike the field order.
     */
    public Connections(EntityType entityType, Long entityId, EntityType connectedEntityType, List<Long> directlyConnectedEntityIds, List<Long> indirectlyConnectedEntityIds) {
        this.entityType = entityType;
        this.entityId = entityId;
        this.connectedEntityType = connectedEntityType;
        // The lists are not copied, so later changes through the caller's reference or a getter's
        // result show up here.
        this.directlyConnectedEntityIds = directlyConnectedEntityIds;
        this.indirectlyConnectedEntityIds = indirectlyConnectedEntityIds;
    }

    public EntityType getEntityType() {
        return entityType;
    }

    public EntityType getConnectedEntityType() {
        return connectedEntityType;
    }

    public Long getEntityId() {
        return entityId;
    }

    public List<Long> getDirectlyConnectedEntityIds() {
        return directlyConnectedEntityIds;
    }

    public List<Long> getIndirectlyConnectedEntityIds() {
        return indirectlyConnectedEntityIds;
    }
}
