/*
 * Maps expression result levels to a coarser display label; several levels share one label, such
 * as Weak for WEAK and LOW.
 */
package com.alvirio.nextprot.datamodel.annotation.dto;

public enum Result {
	NEGATIVE("Not detected","Negative"),
	NONE("Not detected","None"),
	POSITIVE("Positive","Positive"),
	WEAK("Weak","Weak"),
	LOW("Weak","Low"),
	MODERATE("Moderate","Moderate"),
	MEDIUM("Moderate","Medium"),
	STRONG("Strong","Strong"),
	HIGH("Strong","High"),
	NOT_DETERMINED("Not detected","Not determined"),
	NOT_DETECTED("Not detected","Not detected");
	
	private final String label;
	private final String level;
	
	Result(String label, String level) {
		this.label = label;
		this.level = level;
	}
	
	public String getLabel() {
		return label;
	}

	public String getLevel() {
		return level;
	}

	/**
	 * Matches the trimmed level ignoring case, e.g. " medium" gives MEDIUM.
	 */
	public static Result findByLevel(String level) {
		for(Result result : values()) {
			if (result.getLevel().equalsIgnoreCase(level.trim())) {
				return result;
			}
		}
		return null;
	}	
	
	/**
	 * Because labels repeat, the first declared constant wins: "Not detected" returns NEGATIVE and
	 * "Strong" returns STRONG, never HIGH.
	 */
	public static Result findByLabel(String label) {
		for(Result result : values()) {
			if (result.getLabel().equalsIgnoreCase(label.trim())) {
				return result;
			}
		}
		return null;
	}	
}
