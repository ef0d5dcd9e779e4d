/*
 * Kinds of database outcome for a load step: insert, update, delete or skip.
 */
package com.alvirio.nextprot.dataloader;

public enum DbAction {
	INSERT, UPDATE, DELETE, IGNORE;
}
