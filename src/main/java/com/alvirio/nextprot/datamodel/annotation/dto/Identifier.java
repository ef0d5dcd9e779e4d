/*
 * Splits a variant identifier string into its source database, found by prefix, and the accession
 * after the first colon; equality and hashing ignore the case of the accession.
 */
package com.alvirio.nextprot.datamodel.annotation.dto;

public class Identifier {
	private IdentifierDatabase database;
	private String accession;

	public Identifier(String name) {
		// The database is looked up on the full name before stripping, e.g. "rs123" gives DB_SNP
		// with accession "rs123" and "cosmic:COSM1" gives COSMIC with "COSM1"; a name starting
		// with ":" keeps its colon.
		this.database = IdentifierDatabase.findByIdentifierPrefix(name);
		if (name.indexOf(":") > 0) {
			name = name.substring(name.indexOf(":") + 1);
		}
		this.accession = name;
	}

	public IdentifierDatabase getDatabase() {
		return database;
	}

	public String getAccession() {
		return accession;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || !Identifier.class.isAssignableFrom(this.getClass()) || !Identifier.class.isAssignableFrom(o.getClass())) {
			return false;
		}
		Identifier identifier = (Identifier) o;
		if (!this.getAccession().equalsIgnoreCase(identifier.getAccession())) {
			return false;
		}
		if ((this.getDatabase() == null ? true : false) != (identifier.getDatabase() == null ? true : false)) {
			return false;
		}
		if (this.getDatabase() != null) {
			if (!this.getDatabase().equals(identifier.getDatabase())) {
				return false;
			}
		}
		return true;
	}

	@Override
	public int hashCode() {
		int result = 17;
		int accessionHash = 0;
		for (char c : this.getAccession().toCharArray()) {
			// Folds the case of each character so that accessions equal under equalsIgnoreCase
			// also hash alike.
			accessionHash = 31 * accessionHash + Character.toLowerCase(Character.toUpperCase(c));
		}
		result = 37 * result + accessionHash;
		if (this.getDatabase() != null) {
			result = 37 * result + (this.getDatabase().hashCode());
		}
		return result;
	}
}
