package com.alvirio.nextprot.dataloader.swissprot;

import java.io.Serializable;

/**
 * Base of the wrappers of one entry or one part of an entry: holds the entry accession.
 */
public abstract class AbstractSwissProtEntryWrapper implements Serializable {

	private static final long serialVersionUID = 2748176039315243301L;

	private String ac;

	public String getAc() {
		return ac;
	}

	public void setAc(String ac) {
		this.ac = ac;
	}
}
