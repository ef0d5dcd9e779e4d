/*
 * Contract for building a named BLAST database from a FASTA file, and for deleting it.
 */
package com.alvirio.nextprot.builder;

import java.io.File;

public interface BlastDbGenerator {

	void generateBlastDb(File fastaFile, String blastDbName);
	void cleanBlastDb(String blastDbName);
}
