package com.alvirio.nextprot.exception;

/**
 * Unchecked failure of a sequence alignment (callers catch it around the aligners).
 */
public class AlignementException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public AlignementException(String message) {
		super(message);
	}
}
