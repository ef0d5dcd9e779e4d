package com.alvirio.nextprot.dataloader.expression;

import com.alvirio.nextprot.datamodel.identifier.AntibodyIdentifier;

/**
 * Loads one parsed antibody entry at a time.
 */
public interface AntibodyEntryLoader {

	/**
	 * Load an antibody from a parsed antibody description
	 */
	public AntibodyIdentifier load(AntibodyEntryWrapper antibodyEntry);
}
