/*
 * Unchecked input-reading failure that carries a message, a cause or both, so readers need no
 * throws clause.
 */
package com.alvirio.nextprot.exception;

/**
 * Unchecked failure while reading an input file.
 */
public class ReaderException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ReaderException(String message) {
		super(message);
	}

	/**
	 * The cause's toString serves as the message.
	 */
	public ReaderException(Throwable cause) {
		super(cause);
	}

	public ReaderException(String message, Throwable cause) {
		super(message, cause);
	}
}
