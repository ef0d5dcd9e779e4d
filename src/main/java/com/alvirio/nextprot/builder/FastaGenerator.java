/*
 * Contract for writing sequences to a FASTA file at a given path.
 */
package com.alvirio.nextprot.builder;

import java.io.File;

public interface FastaGenerator {

	File buildFastaFile(String outputPath);
}
