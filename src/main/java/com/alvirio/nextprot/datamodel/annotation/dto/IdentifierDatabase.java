/*
 * Lists the databases that variant identifiers can come from, each with a display name and the
 * prefix that marks its identifiers.
 */
package com.alvirio.nextprot.datamodel.annotation.dto;

import org.apache.commons.lang.StringUtils;

public enum IdentifierDatabase {
	DB_SNP("dbSNP", "rs"), 
	UNIPROT("UniProtKB", "VAR"),
	COSMIC("COSMIC", "cosmic");

	private final String dbName;
	private final String identifierPrefix;

	IdentifierDatabase(String dbName, String identifierPrefix) {
		this.dbName = dbName;
		this.identifierPrefix = identifierPrefix;
	}

	public String getDbName() {
		return dbName;
	}

	public String getIdentifierPrefix() {
		return identifierPrefix;
	}

	public static IdentifierDatabase findByIdentifierPrefix(String name) {
		
		if (StringUtils.isBlank(name)) {
			return null;
		}
		
		for (IdentifierDatabase idDb : values()) {
			// The match is case-sensitive and the first match in declaration order wins, e.g.
			// "VAR_0123" gives UNIPROT, while "COSMIC:1" matches nothing and returns null.
			if (name.startsWith(idDb.getIdentifierPrefix())) {
				return idDb;
			}
		}
		return null;
	}
	
	public static IdentifierDatabase findByDbName(String dbName) {
		for (IdentifierDatabase idDb : values()) {
			if (idDb.getDbName().equalsIgnoreCase(dbName)) {
				return idDb;
			}
		}
		return null;
	}
}
