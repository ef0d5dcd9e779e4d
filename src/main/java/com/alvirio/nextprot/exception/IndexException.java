package com.alvirio.nextprot.exception;

/**
 * Unchecked failure while building or querying the full-text indexes.
 */
public class IndexException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public IndexException(String message) {
		super(message);
	}

	public IndexException(Throwable cause) {
		super(cause);
	}

	public IndexException(String message, Throwable cause) {
		super(message, cause);
	}
}
