package com.alvirio.nextprot;

/**
 * Unchecked failure while generating an output file (e.g. the BLAST database).
 */
public class GeneratorException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public GeneratorException(String message, Throwable cause) {
		super(message, cause);
	}
}
