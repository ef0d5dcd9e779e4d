/*
 * Declares the bulk delete and per-mapping insert that rebuild HPA antibody links.
 */
package com.alvirio.nextprot.patch.HPA;

import com.alvirio.nextprot.datamodel.identifier.IdentifierResourceAssoc;

public interface HPALinkUpdater {
    Integer deleteLinkBetweenMasterAndAntiBody();

    IdentifierResourceAssoc insertLink(MappingSPToHPA m);
}
