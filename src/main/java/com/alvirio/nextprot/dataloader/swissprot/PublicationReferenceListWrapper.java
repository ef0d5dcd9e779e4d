/*
 * Gives publication reference lists their own type, adding nothing to DbReferenceListWrapper.
 */
package com.alvirio.nextprot.dataloader.swissprot;

import com.alvirio.nextprot.dataloader.dbxref.DbReferenceListWrapper;

public class PublicationReferenceListWrapper extends DbReferenceListWrapper {
}
