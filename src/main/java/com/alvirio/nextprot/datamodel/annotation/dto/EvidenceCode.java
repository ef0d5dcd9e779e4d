/*
 * Ranks a fixed set of ECO evidence codes by level, where a lower level is the better code, and
 * picks the best one from a list of accession strings.
 */
package com.alvirio.nextprot.datamodel.annotation.dto;

import java.util.List;

public enum EvidenceCode {
	
	ECO_0000006("ECO:0000006", 1), 
	ECO_0000041("ECO:0000041", 2),
	ECO_0000311("ECO:0000311", 3),
	ECO_0000177("ECO:0000177", 4),
	ECO_0000205("ECO:0000205", 5),
	ECO_0000204("ECO:0000204", 6),
	ECO_0000212("ECO:0000212", 7),
	ECO_0000352("ECO:0000352", 8),
	ECO_0000501("ECO:0000501", 9),
	ECO_0000088("ECO:0000088", 10);
	
	private final String label;
	private final Integer level;
	
	EvidenceCode(String label, Integer level) {
		this.label = label;
		this.level = level;
	}
	
	public String getLabel() {
		return label;
	}

	public Integer getLevel() {
		return level;
	}

	/**
	 * Skips labels that match no constant and keeps the lowest level, e.g. ECO:0000352 (8) and
	 * ECO:0000041 (2) give ECO_0000041; an empty list, or one with no known label, returns null.
	 */
	public static EvidenceCode findBestEvidenceCode(List<String> ecoAccessions) {
		EvidenceCode bestEvidenceCode = null;
		for (String eco : ecoAccessions) {
			EvidenceCode evidenceCode = findByLabel(eco);
			if (evidenceCode != null && (bestEvidenceCode == null || evidenceCode.getLevel()<bestEvidenceCode.getLevel())) {
				bestEvidenceCode = evidenceCode;
			}
		}
		return bestEvidenceCode;
	}
	
	public static EvidenceCode findByLabel(String label) {
		// Only the exact string ECO:0000091 is mapped to ECO:0000006, and this happens before
		// trimming; other input is trimmed and compared ignoring case.
		if (label.equals("ECO:0000091")) {
			label = "ECO:0000006";
		}
		for(EvidenceCode result : values()) {
			if (result.getLabel().equalsIgnoreCase(label.trim())) {
				return result;
			}
		}
		return null;
	}
	
}
