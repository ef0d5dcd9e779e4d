/*
 * Fixed matching options for propagating a peptide onto a master; each constant turns exactMatch,
 * multipleMatch and leuEqualsIle on or off. Only PROTEOMICS_IL_AMBIGUITY enables leuEqualsIle, and
 * PREST disables all three.
 */
package com.alvirio.nextprot.dataloader.processor;

public enum PeptidePropagatorMode {
	PROTEOMICS_IL_AMBIGUITY(true, true, true),
	PROTEOMICS(true, true, false),
	PREST(false, false, false),
	PREST_EXACT(true, false, false);

	private final boolean exactMatch;
	private final boolean multipleMatch;
	private final boolean leuEqualsIle;
	
	/**
	 * Argument order is exactMatch, multipleMatch, leuEqualsIle, so PREST_EXACT(true, false,
	 * false) enables exactMatch only.
	 */
	private PeptidePropagatorMode(boolean exactMatch, boolean multipleMatch, boolean leuEqualsIle){
		this.exactMatch = exactMatch;
		this.multipleMatch = multipleMatch;
		this.leuEqualsIle = leuEqualsIle;
	}
	
	public boolean isExactMatch() {
		return exactMatch;
	}
	
	public boolean isMultipleMatch() {
		return multipleMatch;
	}

	public boolean isLeuEqualsIle() {
		return leuEqualsIle;
	}
	
}
