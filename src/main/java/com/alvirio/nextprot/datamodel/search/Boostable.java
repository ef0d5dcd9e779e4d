package com.alvirio.nextprot.datamodel.search;

/**
 * An indexed bean carrying a document boost, set before indexing and read by EntityBoostClassBridge.
 */
public interface Boostable {

	public float getBoost();

	public void setBoost(float boost);
}
